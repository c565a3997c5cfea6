package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One message in a log thread. It belongs to a checklist item, a daily checklist item, a request
 * or a task, through whichever of those ids is set.
 */
public class Remarks {

    /**
     * Built on the phone as pic id + action date + three random digits; the row's upsert key.
     */
    @SerializedName("aws_id")
    private String awsId;

    @SerializedName("checklist_item_id")
    private String checklistItemId;

    @SerializedName("pic_id")
    private String picId;

    /**
     * Empty, a base64 image or an image URL. Stored in IMAGE_IMG.
     */
    @SerializedName("image_img")
    private String image;

    private String remarks, type, id;

    /**
     * Epoch milliseconds as text; callers parse it with Long.valueOf.
     */
    @SerializedName("action_date")
    private String actionDate;

    @SerializedName("daily_checklist_item_id")
    private String dailyChecklistItemId;

    @SerializedName("request_id")
    private String requestId;

    @SerializedName("task_id")
    private String taskId;

    /**
     * object_type is "" or "Request"; object_id is then the request or task id.
     */
    private String object_id, object_type;

    /**
     * The sender, set apart from picId.
     */
    private Contact PIC;

    public String getAwsId() {
        return awsId;
    }

    public void setAwsId(String awsId) {
        this.awsId = awsId;
    }

    public String getChecklistItemId() {
        return checklistItemId;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDailyChecklistItemId() {
        return dailyChecklistItemId;
    }

    public void setDailyChecklistItemId(String dailyChecklistItemId) {
        this.dailyChecklistItemId = dailyChecklistItemId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public Contact getPIC() {
        return PIC;
    }

    public void setPIC(Contact PIC) {
        this.PIC = PIC;
    }
}
