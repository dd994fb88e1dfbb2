/*
 * One province row: its name, code and the label that groups it into a list section.
 */
package com.jallavik.niems.models;

public class Province {
    private int id;
    private String name;
    private int provCode;
    private String label;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProvCode() {
        return provCode;
    }

    public void setProvCode(int provCode) {
        this.provCode = provCode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
