package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a handover or takeover checklist (table CHECKLIST_ITEM). Not the same as
 * DailyChecklistItem, which belongs to a daily checklist and uses snake_case accessors.
 */
public class ChecklistItem {

    private String id, sn, status, description, number, type, remark;

    @SerializedName("checklist_id")
    private String checklistId;

    @SerializedName("checklist_item_id")
    private String checklistItemId;

    @SerializedName("pic_id")
    private String picId;

    /**
     * The key and column are "condition"; the accessors say Conditions.
     */
    @SerializedName("condition")
    private String conditions;

    /**
     * Epoch values as text. action_date is parsed with Long.valueOf by Checklist.getLastModified
     * and by the upload job.
     */
    private String actual_date, action_date;

    /**
     * The person in charge, set apart from picId.
     */
    private Contact PIC;

    /**
     * Starts at 0 and changes only through setCountRemarks.
     */
    private int countRemarks = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public void setChecklistItemId(String checklistItemId) {
        this.checklistItemId = checklistItemId;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setActual_date(String actual_date) {
        this.actual_date = actual_date;
    }

    public String getAction_date() {
        return action_date;
    }

    public void setAction_date(String action_date) {
        this.action_date = action_date;
    }

    /**
     * Issue labels separated by ";".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Contact getPIC() {
        return PIC;
    }

    public void setPIC(Contact PIC) {
        this.PIC = PIC;
    }

    public int getCountRemarks() {
        return countRemarks;
    }

    public void setCountRemarks(int countRemarks) {
        this.countRemarks = countRemarks;
    }
}
