/*
 * Holds text fields (short label, description and conditions) tagged with a language and linked to
 * a checklist item id or a daily checklist item id. Gson's SerializedName maps the snake_case JSON
 * keys onto camelCase fields.
 */
package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

public class Translations {
    private String id;

    @SerializedName("checklist_item_id")
    private String checklistItemId;

    @SerializedName("short_label")
    private String shortLabel;

    /**
     * Not annotated, so Gson uses the field names description, conditions and language, and
     * likewise id, as the JSON keys.
     */
    private String description;
    private String conditions;
    private String language;

    /**
     * Sits beside checklistItemId; the class neither requires one of the two nor checks that only
     * one is set.
     */
    @SerializedName("daily_checklist_item_id")
    private String dailyChecklistItemId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChecklistItemId() {
        return checklistItemId;
    }

    public void setChecklistItemId(String checklistItemId) {
        this.checklistItemId = checklistItemId;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDailyChecklistItemId() {
        return dailyChecklistItemId;
    }

    public void setDailyChecklistItemId(String dailyChecklistItemId) {
        this.dailyChecklistItemId = dailyChecklistItemId;
    }

}
