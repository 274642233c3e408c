/*
 * Holds one bus as nineteen immutable values set by a single constructor. Only seven have getters
 * (source, bus type, arrival and departure times, roadways, bay and fare), and those are the
 * values BussAdapter prints in each row. The ids, the dates, lastPoint and roadWayURL are stored
 * but not exposed.
 */
package com.apps.dtidc.Model;

/**
 * One bus of the bus list, with the nineteen values the server sends for it.
 */
public class BussDetailDAO {
    /**
     * id is the only numeric value. Every other value, times and fare included, stays the string
     * it was given, so nothing here parses or checks a format.
     */
    private final int id;
    private final String source;
    private final String destination;
    private final String busType;
    private final String arrivalTime;
    private final String roadways;
    private final String bayAllot;
    private final String currentDate;
    private final String departureTime;
    private final String arrivalDate;
    private final String departureDate;
    private final String timeSecond;
    /**
     * The fare as text; BussAdapter prints it after "Fare Rs" exactly as stored.
     */
    private final String fair;
    private final String sourceId;
    private final String destinationId;
    private final String busTypeId;
    private final String roardWaysId;
    private final String lastPoint;
    private final String roadWayURL;

    /**
     * The arguments are positional and all but the first are Strings, so the compiler cannot catch
     * two swapped values. Note that arrivalTime comes before roadways, while departureTime comes
     * only after currentDate.
     */
    public BussDetailDAO(int id, String source, String destination, String busType, String arrivalTime,
                         String roadways, String bayAllot, String currentDate, String departureTime,
                         String arrivalDate, String departureDate, String timeSecond, String fair,
                         String sourceId, String destinationId, String busTypeId, String roardWaysId,
                         String lastPoint, String roadWayURL) {
        this.id = id;
        this.source = source;
        this.destination = destination;
        this.busType = busType;
        this.arrivalTime = arrivalTime;
        this.roadways = roadways;
        this.bayAllot = bayAllot;
        this.currentDate = currentDate;
        this.departureTime = departureTime;
        this.arrivalDate = arrivalDate;
        this.departureDate = departureDate;
        this.timeSecond = timeSecond;
        this.fair = fair;
        this.sourceId = sourceId;
        this.destinationId = destinationId;
        this.busTypeId = busTypeId;
        this.roardWaysId = roardWaysId;
        this.lastPoint = lastPoint;
        this.roadWayURL = roadWayURL;
    }

    public String getSource() {
        return this.source;
    }

    public String getBusType() {
        return this.busType;
    }

    public String getArrivalTime() {
        return this.arrivalTime;
    }

    public String getRoadways() {
        return this.roadways;
    }

    public String getBayAllot() {
        return this.bayAllot;
    }

    public String getDepartureTime() {
        return this.departureTime;
    }

    public String getFair() {
        return this.fair;
    }
}
