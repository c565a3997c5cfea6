package com.obrefen.iops.entity;

import android.text.TextUtils;

/**
 * One setting sent by the server (table MOBILE_KEYVALUE), looked up by key: "Request Reason",
 * "Dept in Charge", "Request Type" and "Cache Size".
 */
public class MobileKeyvalue {

    private String id, key;

    /**
     * A list kept as one string, its entries separated by ";". For example "Leak;Broken;Dirty",
     * or "Engineering:Plumbing;Cleaning:Toilet" for "Request Type", whose entries are
     * "Department:Type". A single value such as the "Cache Size" limit in MB is a list of one.
     */
    private String value;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The entries of value, in stored order. Never null: an empty or missing value gives an empty
     * array.
     */
    public String[] getValue() {
        if (TextUtils.isEmpty(value))
            return new String[0];
        return value.split(";");
    }

    public void setValue(String value) {
        this.value = value;
    }
}
