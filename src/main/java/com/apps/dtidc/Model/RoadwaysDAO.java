/*
 * Holds one roadways entry as five strings fixed at construction: the id, the full and short
 * names, a URL and a status. Only the id and the full name have getters; the short name, the URL
 * and the status are stored but not exposed, and status is a plain string whose values are never
 * checked.
 */
package com.apps.dtidc.Model;

/**
 * One roadways (bus operator) of the filter screen.
 */
public class RoadwaysDAO {
    private final String id;
    private final String roadWaysFullName;
    private final String roadWaysShotName;
    private final String roadWaysUrl;
    private final String status;

    public RoadwaysDAO(String id, String roadWaysFullName, String roadWaysShotName, String roadWaysUrl, String status) {
        this.id = id;
        this.roadWaysFullName = roadWaysFullName;
        this.roadWaysShotName = roadWaysShotName;
        this.roadWaysUrl = roadWaysUrl;
        this.status = status;
    }

    public String getId() {
        return this.id;
    }

    public String getRoadWaysFullName() {
        return this.roadWaysFullName;
    }
}
