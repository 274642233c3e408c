/*
 * Pairs a place description with its latitude and longitude as doubles, all fixed at construction;
 * only the coordinates have getters, so the description is stored but not handed out.
 */
package com.apps.dtidc.Model;

/**
 * One place the trip planner suggests, with its coordinates.
 */
public class PredictionModel {
    private final String description;
    private final double latitude;
    private final double longitude;

    public PredictionModel(String description, double latitude, double longitude) {
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
