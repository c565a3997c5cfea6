package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A lease of a property (table LEASES): who rents it.
 */
public class Leases {

    private String id;

    @SerializedName("property_id")
    private String propertyId;

    /**
     * The tenant's display name.
     */
    private String tenant;

    /**
     * The tenant's ACCOUNT id.
     */
    private String tenant_c;

    public void setId(String id) {
        this.id = id;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getTenant_c() {
        return tenant_c;
    }

    public void setTenant_c(String tenant_c) {
        this.tenant_c = tenant_c;
    }
}
