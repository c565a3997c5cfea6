/*
 * Describes one feedback location, mostly as id and schedule strings, plus counters and a list of
 * ToiletFeedbackOption entries that callers fill in through setters. getProgress counts the
 * options in that list whose status is issued and reports that number against the list size.
 * setOptionFeedback therefore has to be given a list before getProgress is called. The counters
 * are only stored, and none is computed from the option list.
 */
package com.obrefen.iops.entity;

import java.util.List;

public class ToiletFeedbackLocation {

    private String id;
    private String device_id;
    private String property_id;
    private String level_id;
    private String name;
    private String location_type;
    /**
     * The start date and both intervals are strings, and nothing here adds the months or days to
     * the start date, so any schedule arithmetic happens in callers.
     */
    private String servicing_start_date;
    private String service_intervals_months;
    private String service_intervals_days;
    private String servicing_description;
    private String description;
    private String checklist_id;
    private String daily_checklist_id;
    private String mobile_module_id;
    private String created_at;
    private String updated_at;

    /**
     * Plain counters that default to zero; getProgress never reads them, so they can disagree with
     * the option list.
     */
    private int countSatisfied = 0;
    /**
     * Backs two accessor pairs, getOptionCount/setOptionCount and getCountOption/setCountOption; a
     * write through either pair is seen by both getters.
     */
    private int optionCount = 0;
    private int countUnresolved = 0;

    public List<ToiletFeedbackOption> getOptionFeedback() {
        return optionFeedback;
    }

    public void setOptionFeedback(List<ToiletFeedbackOption> optionFeedback) {
        this.optionFeedback = optionFeedback;
    }

    /**
     * Null until setOptionFeedback is called. getProgress iterates it directly, so it needs a
     * non-null list; an empty list is allowed and gives "0/0".
     */
    private List<ToiletFeedbackOption> optionFeedback;

    public int getOptionCount() {
        return optionCount;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    public int getCountSatisfied() {
        return countSatisfied;
    }

    public void setCountSatisfied(int countSatisfied) {
        this.countSatisfied = countSatisfied;
    }

    public int getCountUnresolved() {
        return countUnresolved;
    }

    public void setCountUnresolved(int countUnresolved) {
        this.countUnresolved = countUnresolved;
    }

    public int getCountOption() {
        return optionCount;
    }

    public void setCountOption(int optionCount) {
        this.optionCount = optionCount;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getProperty_id() {
        return property_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation_type() {
        return location_type;
    }

    public void setLocation_type(String location_type) {
        this.location_type = location_type;
    }

    public String getServicing_start_date() {
        return servicing_start_date;
    }

    public void setServicing_start_date(String servicing_start_date) {
        this.servicing_start_date = servicing_start_date;
    }

    public String getService_intervals_months() {
        return service_intervals_months;
    }

    public void setService_intervals_months(String service_intervals_months) {
        this.service_intervals_months = service_intervals_months;
    }

    public String getService_intervals_days() {
        return service_intervals_days;
    }

    public void setService_intervals_days(String service_intervals_days) {
        this.service_intervals_days = service_intervals_days;
    }

    public String getServicing_description() {
        return servicing_description;
    }

    public void setServicing_description(String servicing_description) {
        this.servicing_description = servicing_description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    public String getDaily_checklist_id() {
        return daily_checklist_id;
    }

    public void setDaily_checklist_id(String daily_checklist_id) {
        this.daily_checklist_id = daily_checklist_id;
    }

    public String getMobile_module_id() {
        return mobile_module_id;
    }

    public void setMobile_module_id(String mobile_module_id) {
        this.mobile_module_id = mobile_module_id;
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

    // Returns "<issued options>/<total options>"
    public String getProgress() {
        int total = 0;
        int issued = 0;
        // getStatus() is called on each option, so every status in the list must be non-null;
        // ToiletFeedbackOption starts its status as new, which counts as not issued.
        for (ToiletFeedbackOption f : optionFeedback) {
            // Matching ignores case, so "ISSUED" and "issued" both count.
            if (f.getStatus().equalsIgnoreCase("issued")){
                issued++;
            }
        }
        // The total is the size of the whole list, not optionCount. For example, statuses issued,
        // new and Issued give issued = 2 and total = 3.
        total = optionFeedback.size();

        // String concatenation builds the result, so that example returns "2/3".
        return issued +"/"+total;
    }

}
