package com.apps.dtidc.Model;

/**
 * One row of the feedback form's option table (complaint or suggestion).
 */
public class OptionModel {
    private final int id;
    private final String selectionName;

    public OptionModel(int id, String selectionName) {
        this.id = id;
        this.selectionName = selectionName;
    }

    public int getId() {
        return this.id;
    }

    public String getSelectionName() {
        return this.selectionName;
    }
}
