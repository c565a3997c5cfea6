/*
 * Holds one selectable feedback option as plain accessor fields: descriptive strings, a status,
 * two counters and an optional linked ToiletFeedback. ToiletFeedbackLocation.getProgress reads the
 * status of each option in its list and counts it only when the status equals issued, ignoring
 * case.
 */
package com.obrefen.iops.entity;

public class ToiletFeedbackOption {



    private String id;
    private String feedback_description;
    private String feedback_option;
    private String feedback_name;
    private String app_setting_id;
    private String property_id;
    private String url_image_option;
    private String created_at;
    private String updated_at;
    private String sn;
    /**
     * Starts as new, so a freshly built option is not counted as issued. getProgress calls
     * equalsIgnoreCase on this value, so it must stay non-null while the option is in a location's
     * list.
     */
    private String status = "new";
    /**
     * Both counters default to zero and change only through their setters; nothing in this class
     * counts history or unresolved items itself.
     */
    private int historyCount = 0;
    private int unresolvedCount = 0;
    /**
     * Holds a ToiletFeedback object, read and written through getGetFeedbackFromOptionId and
     * setGetFeedbackFromOptionId; this class never fills it from its id fields.
     */
    private ToiletFeedback getFeedbackFromOptionId;

    public int getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    public int getUnresolvedCount() {
        return unresolvedCount;
    }

    public void setUnresolvedCount(int unresolvedCount) {
        this.unresolvedCount = unresolvedCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedback_description() {
        return feedback_description;
    }

    public void setFeedback_description(String feedback_description) {
        this.feedback_description = feedback_description;
    }

    public String getFeedback_name() {
        return feedback_name;
    }

    public void setFeedback_name(String feedback_name) {
        this.feedback_name = feedback_name;
    }

    public String getApp_setting_id() {
        return app_setting_id;
    }

    public void setApp_setting_id(String app_setting_id) {
        this.app_setting_id = app_setting_id;
    }

    public String getFeedback_option() {
        return feedback_option;
    }

    public void setFeedback_option(String feedback_option) {
        this.feedback_option = feedback_option;
    }

    public String getProperty_id() {
        return property_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUrl_image_option() {
        return url_image_option;
    }

    public void setUrl_image_option(String url_image_option) {
        this.url_image_option = url_image_option;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ToiletFeedback getGetFeedbackFromOptionId() {
        return getFeedbackFromOptionId;
    }

    public void setGetFeedbackFromOptionId(ToiletFeedback getFeedbackFromOptionId) {
        this.getFeedbackFromOptionId = getFeedbackFromOptionId;
    }

}
