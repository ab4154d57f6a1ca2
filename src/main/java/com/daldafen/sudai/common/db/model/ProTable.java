package com.daldafen.sudai.common.db.model;

/**
 * A province (provincial-level unit) in the local DB; id is its GB/T 2260 code, e.g. 440000.
 */
public class ProTable {

    private int id;

    private String name;

    public ProTable() {
    }

    public ProTable(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
