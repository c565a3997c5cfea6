package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A named place in a property (table LOCATION), such as a toilet or a plant room. The same rows
 * are read as ToiletFeedbackLocation by the toilet screens.
 */
public class Location {

    private String id, name, description;

    /**
     * Stored apart from property. Each setter updates only its own field.
     */
    @SerializedName("property_id")
    private String propertyId;

    @SerializedName("level_id")
    private String levelId;

    /**
     * "Toilet" marks the locations of the toilet feedback screens.
     */
    @SerializedName("location_type")
    private String locationType;

    @SerializedName("servicing_start_date")
    private String servicingStartDate;

    @SerializedName("service_intervals_months")
    private String serviceIntervalsMonths;

    @SerializedName("service_intervals_days")
    private String serviceIntervalsDays;

    /**
     * The key and column say "servicing"; the accessors say "service".
     */
    @SerializedName("servicing_description")
    private String serviceDescription;

    @SerializedName("checklist_id")
    private String checklistId;

    /**
     * Not annotated, so its JSON key is "mobile_module", exactly the field name.
     */
    private String mobile_module;

    @SerializedName("daily_checklist_id")
    private String dailyChecklistId;

    private Property property;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setServicingStartDate(String servicingStartDate) {
        this.servicingStartDate = servicingStartDate;
    }

    public void setServiceIntervalsMonths(String serviceIntervalsMonths) {
        this.serviceIntervalsMonths = serviceIntervalsMonths;
    }

    public void setServiceIntervalsDays(String serviceIntervalsDays) {
        this.serviceIntervalsDays = serviceIntervalsDays;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public void setMobile_module(String mobile_module) {
        this.mobile_module = mobile_module;
    }

    public void setDailyChecklistId(String dailyChecklistId) {
        this.dailyChecklistId = dailyChecklistId;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }
}
