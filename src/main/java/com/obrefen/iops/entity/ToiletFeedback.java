/*
 * Carries one feedback record as string fields with plain accessors. Gson's SerializedName maps
 * the JSON key resolved_by_id onto the picid field. Beside that id the class can hold a Contact in
 * personInCharge, which is set separately and never derived from picid here.
 */
package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

public class ToiletFeedback {
    private String aws_id;
    private String id;
    /**
     * feedback_id, feedback_option_id and location_id are kept only as id strings; the class holds
     * no objects for them and never checks that they refer to anything.
     */
    private String feedback_id;
    private String feedback_option_id;
    private String feedback_type;
    private String location_id;
    /**
     * Timestamps stay as the strings received with no parsing, so an unset one is null rather than
     * a default time.
     */
    private String reported_datetime;

    /**
     * Gson reads and writes this field under the key resolved_by_id instead of picid; the
     * accessors getpicid and setpicid keep the field's lower-case spelling.
     */
    @SerializedName("resolved_by_id")
    private String picid;
    private String mobile_display;
    private String resolved_datetime;

    /**
     * Has no default, unlike ToiletFeedbackOption whose status starts as new, so it is null until
     * JSON or setStatus fills it.
     */
    private String status;
    private String created_at;
    private String updated_at;

    /**
     * Not annotated, so Gson would use personInCharge as its key. Setting it does not change
     * picid, and setting picid does not change it.
     */
    private Contact personInCharge;

    public String getAws_id() {
        return aws_id;
    }

    public void setAws_id(String aws_id) {
        this.aws_id = aws_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedback_id() {
        return feedback_id;
    }

    public void setFeedback_id(String feedback_id) {
        this.feedback_id = feedback_id;
    }

    public String getFeedback_option_id() {
        return feedback_option_id;
    }

    public void setFeedback_option_id(String feedback_option_id) {
        this.feedback_option_id = feedback_option_id;
    }

    public String getFeedback_type() {
        return feedback_type;
    }

    public void setFeedback_type(String feedback_type) {
        this.feedback_type = feedback_type;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getReported_datetime() {
        return reported_datetime;
    }

    public void setReported_datetime(String reported_datetime) {
        this.reported_datetime = reported_datetime;
    }

    public String getpicid() {
        return picid;
    }

    public void setpicid(String picid) {
        this.picid = picid;
    }

    public String getMobile_display() {
        return mobile_display;
    }

    public void setMobile_display(String mobile_display) {
        this.mobile_display = mobile_display;
    }

    public String getResolved_datetime() {
        return resolved_datetime;
    }

    public void setResolved_datetime(String resolved_datetime) {
        this.resolved_datetime = resolved_datetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Contact getPersonInCharge() {
        return personInCharge;
    }

    public void setPersonInCharge(Contact personInCharge) {
        this.personInCharge = personInCharge;
    }

}
