/*
 * Holds one equipment record as a flat set of string fields plus a linked Property object, with a
 * getter and setter for each and no other logic. Numeric-looking values such as capacities, motor
 * rating, quantity, value and life span are stored as text, so any arithmetic or comparison means
 * the caller must parse them first. DailyChecklist keeps one of these as its linked equipment.
 */
package com.obrefen.iops.entity;

public class Equipment {
	
	/**
	 * id and equipment_id are separate fields with separate accessors, and nothing here links
	 * them. Dates such as date_of_purchase and installation_date are strings with no format
	 * enforced. person_in_charge is a plain string here, unlike the Contact objects used by
	 * DailyChecklist and DailyChecklistItem.
	 */
	private String id, aei_work_update, capacity_kw, capacity_litres, capacity_rt, date_of_purchase, discharge_location, equipment_category, 
	equipment_id, equipment_level, equipment_location, equipment_mode, equipment_name, equipment_quantity, equipment_type, 
	equipment_unit, equipment_value, fixed_asset_id, installation_date, life_span_years, manufacturer,mobile_module, model, motor_kw, person_in_charge, 
	picture_rich_text, property_id, remarks, replacement_parts, serial_no, serving_description, serving_level, serving_location, serving_unit, voltage_phase;

	/**
	 * Linked property object kept beside property_id; their setters are independent, so one can
	 * change without the other.
	 */
	private Property property;
	
	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAei_work_update() {
        return aei_work_update;
    }

    public void setAei_work_update(String aei_work_update) {
        this.aei_work_update = aei_work_update;
    }

    public String getCapacity_kw() {
        return capacity_kw;
    }

    public void setCapacity_kw(String capacity_kw) {
        this.capacity_kw = capacity_kw;
    }

    public String getCapacity_litres() {
        return capacity_litres;
    }

    public void setCapacity_litres(String capacity_litres) {
        this.capacity_litres = capacity_litres;
    }

    public String getCapacity_rt() {
        return capacity_rt;
    }

    public void setCapacity_rt(String capacity_rt) {
        this.capacity_rt = capacity_rt;
    }

    public String getDate_of_purchase() {
        return date_of_purchase;
    }

    public void setDate_of_purchase(String date_of_purchase) {
        this.date_of_purchase = date_of_purchase;
    }

    public String getDischarge_location() {
        return discharge_location;
    }

    public void setDischarge_location(String discharge_location) {
        this.discharge_location = discharge_location;
    }

    public String getEquipment_category() {
        return equipment_category;
    }

    public void setEquipment_category(String equipment_category) {
        this.equipment_category = equipment_category;
    }

    public String getEquipment_id() {
        return equipment_id;
    }

    public void setEquipment_id(String equipment_id) {
        this.equipment_id = equipment_id;
    }

    public String getEquipment_level() {
        return equipment_level;
    }

    public void setEquipment_level(String equipment_level) {
        this.equipment_level = equipment_level;
    }

    public String getEquipment_location() {
        return equipment_location;
    }

    public void setEquipment_location(String equipment_location) {
        this.equipment_location = equipment_location;
    }

    public String getEquipment_mode() {
        return equipment_mode;
    }

    public void setEquipment_mode(String equipment_mode) {
        this.equipment_mode = equipment_mode;
    }

    public String getEquipment_name() {
        return equipment_name;
    }

    public void setEquipment_name(String equipment_name) {
        this.equipment_name = equipment_name;
    }

    public String getEquipment_quantity() {
        return equipment_quantity;
    }

    public void setEquipment_quantity(String equipment_quantity) {
        this.equipment_quantity = equipment_quantity;
    }

    public String getEquipment_type() {
        return equipment_type;
    }

    public void setEquipment_type(String equipment_type) {
        this.equipment_type = equipment_type;
    }

    public String getEquipment_unit() {
        return equipment_unit;
    }

    public void setEquipment_unit(String equipment_unit) {
        this.equipment_unit = equipment_unit;
    }

    public String getEquipment_value() {
        return equipment_value;
    }

    public void setEquipment_value(String equipment_value) {
        this.equipment_value = equipment_value;
    }

    public String getFixed_asset_id() {
        return fixed_asset_id;
    }

    public void setFixed_asset_id(String fixed_asset_id) {
        this.fixed_asset_id = fixed_asset_id;
    }

    public String getInstallation_date() {
        return installation_date;
    }

    public void setInstallation_date(String installation_date) {
        this.installation_date = installation_date;
    }

    public String getLife_span_years() {
        return life_span_years;
    }

    public void setLife_span_years(String life_span_years) {
        this.life_span_years = life_span_years;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMobile_module() {
        return mobile_module;
    }

    public void setMobile_module(String mobile_module) {
        this.mobile_module = mobile_module;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMotor_kw() {
        return motor_kw;
    }

    public void setMotor_kw(String motor_kw) {
        this.motor_kw = motor_kw;
    }

    /**
     * Returns the stored string as is, with no lookup to a Contact.
     */
    public String getPerson_in_charge() {
        return person_in_charge;
    }

    public void setPerson_in_charge(String person_in_charge) {
        this.person_in_charge = person_in_charge;
    }

    /**
     * Holds whatever text was set; nothing here renders or parses it.
     */
    public String getPicture_rich_text() {
        return picture_rich_text;
    }

    public void setPicture_rich_text(String picture_rich_text) {
        this.picture_rich_text = picture_rich_text;
    }

    /**
     * Changing this id leaves the property reference unchanged.
     */
    public String getProperty_id() {
        return property_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getReplacement_parts() {
        return replacement_parts;
    }

    public void setReplacement_parts(String replacement_parts) {
        this.replacement_parts = replacement_parts;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getServing_description() {
        return serving_description;
    }

    public void setServing_description(String serving_description) {
        this.serving_description = serving_description;
    }

    public String getServing_level() {
        return serving_level;
    }

    public void setServing_level(String serving_level) {
        this.serving_level = serving_level;
    }

    public String getServing_location() {
        return serving_location;
    }

    public void setServing_location(String serving_location) {
        this.serving_location = serving_location;
    }

    public String getServing_unit() {
        return serving_unit;
    }

    public void setServing_unit(String serving_unit) {
        this.serving_unit = serving_unit;
    }

    public String getVoltage_phase() {
        return voltage_phase;
    }

    public void setVoltage_phase(String voltage_phase) {
        this.voltage_phase = voltage_phase;
    }

	/**
	 * Stays null until a caller sets it; nothing here loads it from property_id.
	 */
	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}
}
