/*
 * Holds one account record as a set of String properties, each with a getter and setter that
 * stores or returns the value unchanged. Nothing is checked or converted on the way in, so every
 * property stays null until its setter is called, and callers must do any parsing or validation.
 * The accessor names keep the snake_case spelling of the fields they wrap.
 */
package com.obrefen.iops.entity;

public class Account {
    /**
     * Identifier kept as text; nothing here ties it to another field or checks that it is unique.
     */
    private String id;
    private String account_name;
    private String account_short_name;
    private String account_type;
    /**
     * Turnover is held as a String, so sorting or summing it needs parsing by the caller; a value
     * such as "1,200,000" is kept exactly as given.
     */
    private String annual_turnover;
    private String brand;
    private String business_registration_no;
    private String country_of_origin;
    private String customer_code;
    private String description;
    private String entertainment_edutainment;
    private String home_lifestyle_services;
    /**
     * Refers to another account only as text; no Account object is linked or resolved here.
     */
    private String parent_account;
    /**
     * Phone and website are stored verbatim, with no format check.
     */
    private String phone;
    private String shop_name_print;
    /**
     * Trade category and sub trade category are independent strings, and this class does not
     * require the sub category to belong to the category.
     */
    private String trade_category;
    private String sub_trade_category;
    private String website;

    /**
     * Each accessor below reads or writes its field directly, with no copy, default or null
     * handling.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_short_name() {
        return account_short_name;
    }

    public void setAccount_short_name(String account_short_name) {
        this.account_short_name = account_short_name;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getAnnual_turnover() {
        return annual_turnover;
    }

    public void setAnnual_turnover(String annual_turnover) {
        this.annual_turnover = annual_turnover;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBusiness_registration_no() {
        return business_registration_no;
    }

    public void setBusiness_registration_no(String business_registration_no) {
        this.business_registration_no = business_registration_no;
    }

    public String getCountry_of_origin() {
        return country_of_origin;
    }

    public void setCountry_of_origin(String country_of_origin) {
        this.country_of_origin = country_of_origin;
    }

    public String getCustomer_code() {
        return customer_code;
    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEntertainment_edutainment() {
        return entertainment_edutainment;
    }

    public void setEntertainment_edutainment(String entertainment_edutainment) {
        this.entertainment_edutainment = entertainment_edutainment;
    }

    public String getHome_lifestyle_services() {
        return home_lifestyle_services;
    }

    public void setHome_lifestyle_services(String home_lifestyle_services) {
        this.home_lifestyle_services = home_lifestyle_services;
    }

    public String getParent_account() {
        return parent_account;
    }

    public void setParent_account(String parent_account) {
        this.parent_account = parent_account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShop_name_print() {
        return shop_name_print;
    }

    public void setShop_name_print(String shop_name_print) {
        this.shop_name_print = shop_name_print;
    }

    public String getTrade_category() {
        return trade_category;
    }

    public void setTrade_category(String trade_category) {
        this.trade_category = trade_category;
    }

    public String getSub_trade_category() {
        return sub_trade_category;
    }

    public void setSub_trade_category(String sub_trade_category) {
        this.sub_trade_category = sub_trade_category;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
