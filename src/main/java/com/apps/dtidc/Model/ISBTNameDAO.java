/*
 * Holds one ISBT entry as three strings fixed at construction; only the id and the short name have
 * getters, so the full name is stored but never handed out.
 */
package com.apps.dtidc.Model;

/**
 * One ISBT (bus terminal) of the filter screen.
 */
public class ISBTNameDAO {
    private final String id;
    private final String isbtFullName;
    private final String isbtShortName;

    public ISBTNameDAO(String id, String isbtFullName, String isbtShortName) {
        this.id = id;
        this.isbtFullName = isbtFullName;
        this.isbtShortName = isbtShortName;
    }

    public String getId() {
        return this.id;
    }

    public String getIsbtShortName() {
        return this.isbtShortName;
    }
}
