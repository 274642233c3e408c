package com.apps.dtidc.Model;

/**
 * One row of the feedback form's complaint-for table (shop or service).
 */
public class ComplaintForModel {
    private final int id;
    private final String complaintFor;

    public ComplaintForModel(int id, String complaintFor) {
        this.id = id;
        this.complaintFor = complaintFor;
    }

    public int getId() {
        return this.id;
    }

    public String getComplaintFor() {
        return this.complaintFor;
    }
}
