package com.apps.dtidc.Model;

/**
 * One departure time slot of the filter screen; timeSecond is its label.
 */
public class BusTimeDAO {
    private final String id;
    private final String timeFirst;
    private final String timeSecond;

    public BusTimeDAO(String id, String timeFirst, String timeSecond) {
        this.id = id;
        this.timeFirst = timeFirst;
        this.timeSecond = timeSecond;
    }

    public String getId() {
        return this.id;
    }

    public String getTimeSecond() {
        return this.timeSecond;
    }
}
