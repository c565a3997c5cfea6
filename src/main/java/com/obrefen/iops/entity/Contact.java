package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A person: staff member, person in charge, action taker or the logged-in user. Gson fills it
 * from the login reply's "data" object, and the same object is stored in CONTACT, so the JSON
 * keys here are the CONTACT keys. Fields without SerializedName use their own name as the key.
 */
public class Contact {

    private String id, name, fax, mobile, username, password, title, department;

    /**
     * Empty rather than null when unset: the checklist detail screens show a person that is not
     * set (Checklist's getters then return a new Contact) as underlined, tappable text.
     */
    private String email = "", phone = "";

    @SerializedName("manager_id")
    private String managerId;

    @SerializedName("nric")
    private String NRIC;

    @SerializedName("profile_picture_url")
    private String profilePictureUrl;

    private String recordtype_name;

    /**
     * "true" or "false" as text. The staff directory shows email and mobile only for "true".
     */
    private String public_contact_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getNRIC() {
        return NRIC;
    }

    public void setNRIC(String NRIC) {
        this.NRIC = NRIC;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public void setRecordtype_name(String recordtype_name) {
        this.recordtype_name = recordtype_name;
    }

    public String getPublic_contact_info() {
        return public_contact_info;
    }

    public void setPublic_contact_info(String public_contact_info) {
        this.public_contact_info = public_contact_info;
    }
}
