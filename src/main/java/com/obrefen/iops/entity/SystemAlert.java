package com.obrefen.iops.entity;

/**
 * One system alert of a property (table SYSTEM_ALERT). Fields are named like the JSON keys and
 * the lower-cased columns.
 */
public class SystemAlert {

    private String id, alert_name, app_setting_id, description, property_id, url_image_alert;

    /**
     * Epoch milliseconds as text. Values of 100 or less mark an emergency alert that staff switch
     * on and off by hand; larger values are a scheduled window.
     */
    private String start_datetime, end_datetime;

    /**
     * "Running" or "Stop".
     */
    private String status;

    /**
     * The contact id of whoever last switched the alert, and when (epoch milliseconds as text).
     */
    private String last_triggered_by, last_triggered_datetime;

    /**
     * The contact behind last_triggered_by, held separately; neither setter updates the other.
     * Deliberately not annotated with "last_triggered_by", which would give Gson two fields of the
     * same name.
     */
    private Contact lastTriggeredBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStart_datetime() {
        return start_datetime;
    }

    public void setStart_datetime(String start_datetime) {
        this.start_datetime = start_datetime;
    }

    public String getEnd_datetime() {
        return end_datetime;
    }

    public void setEnd_datetime(String end_datetime) {
        this.end_datetime = end_datetime;
    }

    public String getAlert_name() {
        return alert_name;
    }

    public void setAlert_name(String alert_name) {
        this.alert_name = alert_name;
    }

    public void setApp_setting_id(String app_setting_id) {
        this.app_setting_id = app_setting_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProperty_id() {
        return property_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLast_triggered_by(String last_triggered_by) {
        this.last_triggered_by = last_triggered_by;
    }

    public void setLast_triggered_datetime(String last_triggered_datetime) {
        this.last_triggered_datetime = last_triggered_datetime;
    }

    public void setUrl_image_alert(String url_image_alert) {
        this.url_image_alert = url_image_alert;
    }

    public Contact getLastTriggeredBy() {
        return lastTriggeredBy;
    }

    public void setLastTriggeredBy(Contact lastTriggeredBy) {
        this.lastTriggeredBy = lastTriggeredBy;
    }
}
