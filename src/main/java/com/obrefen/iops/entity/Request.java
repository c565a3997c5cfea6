/*
 * Holds one request record as plain fields with getters and setters. Almost every value is a
 * string, dates included, and no method parses or checks it. Several references are stored twice,
 * once as an id string and once as an object: equipment and equipment_o, location and location_o,
 * requested_by and requested_by_o, tenant and tenant_o, team and team_o, and person_in_charge and
 * PIC. Nothing in the class keeps those pairs in step. The only behaviour is toString, which turns
 * the person_in_charge id into a contact name through DatabaseHelper, using the context field.
 */
package com.obrefen.iops.entity;

import android.content.Context;

import com.obrefen.iops.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Request {

    /**
     * Package-visible and with no setter here, so only code in the same package can assign it
     * directly; toString passes it unchanged to DatabaseHelper.getInstance.
     */
    Context context;
    private String aws_id;
    private String type;
    private String id;
    /**
     * Kept apart from id; the class never compares the two or copies one into the other.
     */
    private String request_id;
    /**
     * Contact id string that toString looks up with getContactById; the PIC field holds a Contact
     * object that is set on its own and is not derived from this id.
     */
    private String person_in_charge;
    private String request_type;
    private String status;
    private String equipment;
    /**
     * Object counterpart of the equipment id string. Setting either one leaves the other
     * unchanged, so a caller that changes one must update the other itself if both are read later.
     */
    private Equipment equipment_o;
    private Location location_o;
    private Contact requested_by_o;
    private Account tenant_o;
    private String description;
    private String shopper_name;
    private String shopper_email;
    private String shopper_phone;
    private Team team_o;
    private String request_origin;
    private String tenant_contact;
    private String planned_maintenance;
    private String last_updated_by;
    private String property;

    /**
     * Stored as the text received; no format is checked or parsed here, so ordering or comparing
     * these values is up to the caller.
     */
    private String datetime_opened;
    private String datetime_closed;
    private String location;
    private String requested_by;

    private String action_remarks;
    private String serving_description;
    private String dept_in_charge;
    private String mobile_display;
    private String notifed;
    private String checklist;

    private String tenant;
    private String last_update_datetime;
    private String reason;
    private String severity;
    private String team;
    private String last_updated_from;


    /**
     * Contact object for the person in charge, separate from the person_in_charge id; toString
     * never reads it and queries the database instead.
     */
    private Contact PIC;

    /**
     * These counters start at zero and change only through their setters; nothing here derives
     * them from task or the remarks, so countTasks can differ from task.size().
     */
    private int countRemarks = 0;
    private int countTasks =0;
    private int countOutstandingTask =0;

    /**
     * Starts as an empty list rather than null, so it can be iterated before any setter runs,
     * unless setTeamMember is later given null.
     */
    private ArrayList<TeamMember> teamMember = new ArrayList<>();
    /**
     * Unlike teamMember, this is null until setTask is called, so readers must check for null.
     */
    private List<Task> task;
    private String requested_completion_date;

    public String getAction_remarks() {
        return action_remarks;
    }

    public void setAction_remarks(String action_remarks) {
        this.action_remarks = action_remarks;
    }

    public String getAws_id() {
        return aws_id;
    }

    public void setAws_id(String aws_id) {
        this.aws_id = aws_id;
    }

    public String getChecklist() {
        return checklist;
    }

    public void setChecklist(String checklist) {
        this.checklist = checklist;
    }

    public String getDatetime_closed() {
        return datetime_closed;
    }

    public void setDatetime_closed(String datetime_closed) {
        this.datetime_closed = datetime_closed;
    }

    public String getDatetime_opened() {
        return datetime_opened;
    }

    public void setDatetime_opened(String datetime_opened) {
        this.datetime_opened = datetime_opened;
    }

    public String getDept_in_charge() {
        return dept_in_charge;
    }

    public void setDept_in_charge(String dept_in_charge) {
        this.dept_in_charge = dept_in_charge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLast_update_datetime() {
        return last_update_datetime;
    }

    public void setLast_update_datetime(String last_update_datetime) {
        this.last_update_datetime = last_update_datetime;
    }

    public String getLast_updated_by() {
        return last_updated_by;
    }

    public void setLast_updated_by(String last_updated_by) {
        this.last_updated_by = last_updated_by;
    }

    public String getLast_updated_from() {
        return last_updated_from;
    }

    public void setLast_updated_from(String last_updated_from) {
        this.last_updated_from = last_updated_from;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMobile_display() {
        return mobile_display;
    }

    public void setMobile_display(String mobile_display) {
        this.mobile_display = mobile_display;
    }

    public String getNotifed() {
        return notifed;
    }

    public void setNotifed(String notifed) {
        this.notifed = notifed;
    }

    public String getPerson_in_charge() {
        return person_in_charge;
    }

    public void setPerson_in_charge(String person_in_charge) {
        this.person_in_charge = person_in_charge;
    }

    public String getPlanned_maintenance() {
        return planned_maintenance;
    }

    public void setPlanned_maintenance(String planned_maintenance) {
        this.planned_maintenance = planned_maintenance;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRequested_by() {
        return requested_by;
    }

    public void setRequested_by(String requested_by) {
        this.requested_by = requested_by;
    }

    public String getRequested_completion_date() {
        return requested_completion_date;
    }

    public void setRequested_completion_date(String requested_completion_date) {
        this.requested_completion_date = requested_completion_date;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getRequest_origin() {
        return request_origin;
    }

    public void setRequest_origin(String request_origin) {
        this.request_origin = request_origin;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }

    public String getServing_description() {
        return serving_description;
    }

    public void setServing_description(String serving_description) {
        this.serving_description = serving_description;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getShopper_email() {
        return shopper_email;
    }

    public void setShopper_email(String shopper_email) {
        this.shopper_email = shopper_email;
    }

    public String getShopper_name() {
        return shopper_name;
    }

    public void setShopper_name(String shopper_name) {
        this.shopper_name = shopper_name;
    }

    public String getShopper_phone() {
        return shopper_phone;
    }

    public void setShopper_phone(String shopper_phone) {
        this.shopper_phone = shopper_phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getTenant_contact() {
        return tenant_contact;
    }

    public void setTenant_contact(String tenant_contact) {
        this.tenant_contact = tenant_contact;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Contact getPIC() {
        return PIC;
    }

    public void setPIC(Contact PIC) {
        this.PIC = PIC;
    }

    public Account getTenant_o() {
        return tenant_o;
    }

    public void setTenant_o(Account tenant_o) {
        this.tenant_o = tenant_o;
    }

    public Team getTeam_o() {
        return team_o;
    }

    public void setTeam_o(Team team_o) {
        this.team_o = team_o;
    }

    public int getCountRemarks() {
        return countRemarks;
    }

    public void setCountRemarks(int countRemarks) {
        this.countRemarks = countRemarks;
    }

    public Equipment getEquipment_o() {
        return equipment_o;
    }

    public void setEquipment_o(Equipment equipment_o) {
        this.equipment_o = equipment_o;
    }

    public Location getLocation_o() {
        return location_o;
    }

    public void setLocation_o(Location location_o) {
        this.location_o = location_o;
    }

    public Contact getRequested_by_o() {
        return requested_by_o;
    }

    public void setRequested_by_o(Contact requested_by_o) {
        this.requested_by_o = requested_by_o;
    }

    public int getCountTasks() {
        return countTasks;
    }

    public void setCountTasks(int countTasks) {
        this.countTasks = countTasks;
    }

    public int getCountOutstandingTask() {
        return countOutstandingTask;
    }

    public void setCountOutstandingTask(int countOutstandingTask) {
        this.countOutstandingTask = countOutstandingTask;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * request.
     */
    public ArrayList<TeamMember> getTeamMember() {
        return teamMember;
    }

    /**
     * Stores the caller's list reference, not a copy; later changes the caller makes to that list
     * show through getTeamMember.
     */
    public void setTeamMember(ArrayList<TeamMember> teamMember) {
        this.teamMember = teamMember;
    }

    public List<Task> getTask() {
        return task;
    }

    /**
     * Keeps the given reference as it is; passing null puts the field back to its starting state.
     */
    public void setTask(List<Task> task) {
        this.task = task;
    }

    /**
     * Every call runs a database lookup, so string concatenation or String.valueOf on a Request
     * also reaches the database.
     */
    @Override
    public String toString() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        Contact c = dbHelper.getContactById(getPerson_in_charge());
        // If getContactById returns null the result is the empty string, not the id and not the
        // text "null".
        return c != null ? c.getName() : "";
    }
}
