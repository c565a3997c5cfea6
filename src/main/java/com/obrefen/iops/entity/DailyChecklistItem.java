/*
 * Holds one checklist item row as string fields, a linked Contact for its person in charge and an
 * integer count of remarks. DailyChecklist reads each item's parent checklist item id and status
 * to count sub-items and progress. It reads the item's update time and person in charge to build
 * its last-modified text.
 */
package com.obrefen.iops.entity;

import android.text.TextUtils;

public class DailyChecklistItem {
	
	/**
	 * All of these, including number, status and actual_datetime, are plain strings with no
	 * parsing on set; DailyChecklist compares status, ignoring case, with "Completed" and "NA".
	 */
	private String id,aws_id,checklist_id,checklist_master_item_id,condition,daily_checklist_id,description,issue_types,item_type,last_updated_from,number,
    parent_checklist_item_id,person_in_charge_id,remarks,sn,status,unit,flag,actual_datetime;
	
	/**
	 * Defaults to "0", so a new item reads as time zero.
	 */
	private String last_update_datetime="0";
    /**
     * Kept separate from remarks and never derived from it here; it changes only through
     * setCountRemarks.
     */
    private int countRemarks = 0;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAws_id() {
        return aws_id;
    }

    public void setAws_id(String aws_id) {
        this.aws_id = aws_id;
    }

    public String getChecklist_master_item_id() {
        return checklist_master_item_id;
    }

    public void setChecklist_master_item_id(String checklist_master_item_id) {
        this.checklist_master_item_id = checklist_master_item_id;
    }

    public String getActual_datetime() {
        return actual_datetime;
    }

    public void setActual_datetime(String actual_datetime) {
        this.actual_datetime = actual_datetime;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDaily_checklist_id() {
        return daily_checklist_id;
    }

    public void setDaily_checklist_id(String daily_checklist_id) {
        this.daily_checklist_id = daily_checklist_id;
    }

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIssue_types() {
        return issue_types;
    }

    public void setIssue_types(String issue_types) {
        this.issue_types = issue_types;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    /**
     * Maps both null and "" to "0", so DailyChecklist.getLastModified can pass the result to
     * Long.valueOf even after an empty value was set; such items rank below any positive
     * timestamp.
     */
    public String getLast_update_datetime() {
        return TextUtils.isEmpty(last_update_datetime) ? "0" : last_update_datetime;
    }

    public void setLast_update_datetime(String last_update_datetime) {
        this.last_update_datetime = last_update_datetime;
    }

    public String getLast_updated_from() {
        return last_updated_from;
    }

    public void setLast_updated_from(String last_updated_from) {
        this.last_updated_from = last_updated_from;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * A non-empty value marks this item as a sub-item, and only sub-items count in
     * DailyChecklist's completion figures.
     */
    public String getParent_checklist_item_id() {
        return parent_checklist_item_id;
    }

    public void setParent_checklist_item_id(String parent_checklist_item_id) {
        this.parent_checklist_item_id = parent_checklist_item_id;
    }

    public String getPerson_in_charge_id() {
        return person_in_charge_id;
    }

    public void setPerson_in_charge_id(String person_in_charge_id) {
        this.person_in_charge_id = person_in_charge_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

	public Contact getPersonInCharge() {
		return personInCharge;
	}

	public void setPersonInCharge(Contact personInCharge) {
		this.personInCharge = personInCharge;
	}

    public int getCountRemarks() {
        return countRemarks;
    }

    public void setCountRemarks(int countRemarks) {
        this.countRemarks = countRemarks;
    }

    /**
     * Declared after the accessors but works like any other field; when it is null,
     * DailyChecklist.getLastModified adds no name for this item.
     */
    private Contact personInCharge;
}
