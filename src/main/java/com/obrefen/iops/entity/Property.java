package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One property (mall or building). Filled from PROPERTY rows; only id and name are set when it is
 * read as part of a location or equipment join.
 */
public class Property {

    private String id, name;

    /**
     * The server sends "short_code"; the column is SHORTCODE. Used in PDF file names.
     */
    @SerializedName(value = "shortcode", alternate = {"short_code"})
    private String shortcode;

    @SerializedName("logo_url")
    private String logoURL;

    /**
     * The company name printed on the company stamp.
     */
    @SerializedName("project_company_name")
    private String projectCompanyName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getProjectCompanyName() {
        return projectCompanyName;
    }

    public void setProjectCompanyName(String projectCompanyName) {
        this.projectCompanyName = projectCompanyName;
    }
}
