/*
 * Holds one task as a flat set of text values, two linked Contact objects and a remark count, with
 * no logic beyond getters and setters. Each setter assigns only its own field, so the three ids
 * (id, aws_id, task_id), the contact ids (name, created_by) and their Contact objects stay
 * independent and must each be set by whoever builds the object. Any field never set stays null,
 * apart from countRemarks, which stays 0.
 */
package com.obrefen.iops.entity;

/**
 * A task raised under a request (table TASK). Besides the database, Gson fills it from the "task"
 * list of an archived request, so every field is named exactly like its JSON key and column.
 */
public class Task {

    /**
     * All String and null until set, so a key missing from the JSON or a column left unread stays
     * null. Dates, costs and counts such as due_date, estimated_cost and estimated_work_days are
     * kept as text and never parsed here. Many of these fields have only a setter, so other code
     * can write them but read them back only by reflection, as Gson does.
     */
    private String id, aws_id, task_id, assigned_to, call_duration, call_object_identifier, call_result, call_type,
    comments, create_recurring_series_of_tasks, due_date, email, equipment, estimated_completion, estimated_cost,
    estimated_work_days, instructions, location, name, phone, pic_email, priority, property, recurrence_interval,
    related_id, related_to, reminder_date, repeat_this_task, request_id, status, subject, task_subtype, type,
    last_update_datetime, last_updated_by, last_updated_from, action_remarks, description, created_by;

    /**
     * The contacts behind name and created_by, set apart from those ids. Null when not looked up.
     */
    private Contact action_taker;
    private Contact creator;

    /**
     * Starts at 0 and changes only through setCountRemarks.
     */
    private int countRemarks = 0;

    /**
     * Returns id, which is separate from task_id; changing one never changes the other.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * aws_id has no getter, so after this call it can be read back only through reflection.
     */
    public void setAws_id(String aws_id) {
        this.aws_id = aws_id;
    }

    /**
     * The id tasks are looked up and updated by, and the one remarks refer to.
     */
    public String getTask_id() {
        return task_id;
    }

    /**
     * Sets only task_id, leaving id and aws_id as they were.
     */
    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    public void setCall_duration(String call_duration) {
        this.call_duration = call_duration;
    }

    public void setCall_object_identifier(String call_object_identifier) {
        this.call_object_identifier = call_object_identifier;
    }

    public void setCall_result(String call_result) {
        this.call_result = call_result;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCreate_recurring_series_of_tasks(String create_recurring_series_of_tasks) {
        this.create_recurring_series_of_tasks = create_recurring_series_of_tasks;
    }

    /**
     * Epoch milliseconds as text.
     */
    public String getDue_date() {
        // Returns the raw text, or null if never set; any caller that needs a time must parse it.
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setEstimated_completion(String estimated_completion) {
        this.estimated_completion = estimated_completion;
    }

    public void setEstimated_cost(String estimated_cost) {
        this.estimated_cost = estimated_cost;
    }

    public void setEstimated_work_days(String estimated_work_days) {
        this.estimated_work_days = estimated_work_days;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The action taker's contact id, not a display name.
     */
    public String getName() {
        return name;
    }

    /**
     * Does not touch action_taker, so after a change the Contact may still describe the previous
     * person until setAction_taker is called as well.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic_email(String pic_email) {
        this.pic_email = pic_email;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * A property id, or "" for a task shown in every property.
     */
    public String getProperty() {
        return property;
    }

    /**
     * Stores the value as given, so null (never set) and "" stay distinct.
     */
    public void setProperty(String property) {
        this.property = property;
    }

    public void setRecurrence_interval(String recurrence_interval) {
        this.recurrence_interval = recurrence_interval;
    }

    public void setRelated_id(String related_id) {
        this.related_id = related_id;
    }

    public void setRelated_to(String related_to) {
        this.related_to = related_to;
    }

    public void setReminder_date(String reminder_date) {
        this.reminder_date = reminder_date;
    }

    public void setRepeat_this_task(String repeat_this_task) {
        this.repeat_this_task = repeat_this_task;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    /**
     * "New", "In Progress", "Completed" or "Closed".
     */
    public String getStatus() {
        return status;
    }

    /**
     * Accepts any string; nothing here checks it against the four status values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTask_subtype(String task_subtype) {
        this.task_subtype = task_subtype;
    }

    public void setType(String type) {
        this.type = type;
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

    public void setLast_updated_from(String last_updated_from) {
        this.last_updated_from = last_updated_from;
    }

    public String getAction_remarks() {
        return action_remarks;
    }

    public void setAction_remarks(String action_remarks) {
        this.action_remarks = action_remarks;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The creator's contact id.
     */
    public String getCreated_by() {
        return created_by;
    }

    /**
     * Like setName, this leaves creator unchanged; keep the two in step by hand.
     */
    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public Contact getAction_taker() {
        return action_taker;
    }

    public void setAction_taker(Contact action_taker) {
        this.action_taker = action_taker;
    }

    public Contact getCreator() {
        return creator;
    }

    public void setCreator(Contact creator) {
        this.creator = creator;
    }

    /**
     * Because Task has only the implicit no-argument constructor, the 0 initializer holds whenever
     * no count was set or deserialized.
     */
    public int getCountRemarks() {
        return countRemarks;
    }

    /**
     * No bound is checked, so a negative count is stored as given.
     */
    public void setCountRemarks(int countRemarks) {
        this.countRemarks = countRemarks;
    }
}
