/*
 * Holds one bus type as three strings fixed at construction; only the id and the full name have
 * getters, so busTypeShortName is stored but never handed out.
 */
package com.apps.dtidc.Model;

/**
 * One bus type of the filter screen.
 */
public class BusTypeDAO {
    private final String id;
    private final String busTypeName;
    private final String busTypeShortName;

    public BusTypeDAO(String id, String busTypeName, String busTypeShortName) {
        this.id = id;
        this.busTypeName = busTypeName;
        this.busTypeShortName = busTypeShortName;
    }

    public String getId() {
        return this.id;
    }

    public String getBusTypeName() {
        return this.busTypeName;
    }
}
