/*
 * Pairs a numeric service id with its display text, both fixed at construction and read back
 * through plain getters.
 */
package com.apps.dtidc.Model;

/**
 * One row of the feedback form's service table.
 */
public class ServiceTypeModel {
    private final int id;
    private final String serviceType;

    public ServiceTypeModel(int id, String serviceType) {
        this.id = id;
        this.serviceType = serviceType;
    }

    public int getId() {
        return this.id;
    }

    public String getServiceType() {
        return this.serviceType;
    }
}
