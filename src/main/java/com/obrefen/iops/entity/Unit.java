/*
 * Holds one unit record with plain accessors. Gson's SerializedName maps the keys property_id,
 * level_id, unit_number and floor_plan_img onto camelCase fields. Level and Property objects sit
 * beside their id strings and are set separately.
 */
package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

public class Unit {
    private String id;

    @SerializedName("property_id")
    private String propertyId;

    @SerializedName("level_id")
    private String levelId;

    @SerializedName("unit_number")
    private String unitNumber;

    @SerializedName("floor_plan_img")
    private String floorPlanImg;

    /**
     * Nothing links level to levelId or property to propertyId, so changing an id leaves the
     * object as it was.
     */
    private Level level;

    private Property property;

    /**
     * Not annotated, so Gson uses mobile_module as the key, the same as the field name.
     */
    private String mobile_module;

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

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getFloorPlanImg() {
        return floorPlanImg;
    }

    public void setFloorPlanImg(String floorPlanImg) {
        this.floorPlanImg = floorPlanImg;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public String getMobile_module() {
        return mobile_module;
    }

    public void setMobile_module(String mobile_module) {
        this.mobile_module = mobile_module;
    }
}
