/*
 * Holds the record linking a lease to a unit. Gson maps the camelCase fields through
 * SerializedName and uses the plain field name as the key for every other field. The ids and the
 * nested Unit and Leases objects are filled in separately and are never checked against each
 * other.
 */
package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Links a lease to the unit it covers (table LEASE_UNIT).
 */
public class LeaseUnit {

    private String id;

    /**
     * Stored apart from leases and unit. Each setter updates only its own field.
     */
    @SerializedName("lease_id")
    private String leaseId;

    @SerializedName("unit_id")
    private String unitId;

    /**
     * Epoch values as text.
     */
    @SerializedName("target_fit_out_date")
    private String targetFitOutDate;
    /**
     * This field has no annotation, so its JSON key is the field name itself. targetFitOutDate, by
     * contrast, is mapped to snake case.
     */
    private String target_hand_over_date;

    private String created_at, updated_at, mobile_module;

    /**
     * These stay null unless the JSON carries them or a setter is called.
     */
    private Unit unit;
    private Leases leases;

    public void setId(String id) {
        this.id = id;
    }

    public String getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(String leaseId) {
        this.leaseId = leaseId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setTargetFitOutDate(String targetFitOutDate) {
        this.targetFitOutDate = targetFitOutDate;
    }

    public void setTarget_hand_over_date(String target_hand_over_date) {
        this.target_hand_over_date = target_hand_over_date;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setMobile_module(String mobile_module) {
        this.mobile_module = mobile_module;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Leases getLeases() {
        return leases;
    }

    public void setLeases(Leases leases) {
        this.leases = leases;
    }
}
