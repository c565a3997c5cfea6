package com.obrefen.iops.entity;

/**
 * The shift that a mobile module runs in a property during a time of day (table
 * ASSIGNED_SHIFT). Daily checklists of the current shift are those whose session equals shift.
 */
public class AssignedShift {

    private String id, shift, status;

    /**
     * Seconds since midnight, as text.
     */
    private String from_time, to_time;

    /**
     * The JSON key is "mobile_module"; the column is MOBILE_MODULE_ID.
     */
    private String mobile_module;

    /**
     * The JSON key is "property"; the column is PROPERTY_ID.
     */
    private String property_id;

    public void setId(String id) {
        this.id = id;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public void setMobile_module(String mobile_module) {
        this.mobile_module = mobile_module;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }
}
