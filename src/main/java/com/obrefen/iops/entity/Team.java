/*
 * Holds one team as nine text fields that have setters only, so code outside the class fills them
 * but can read them back only by reflection, as Gson does. Each setter assigns just its own field,
 * and any field never set stays null.
 */
package com.obrefen.iops.entity;

/**
 * A request team of a property (table TEAM). Fields are named like the JSON keys.
 */
public class Team {

    private String admin_team, department, description, job_request, job_type, id, property, status, team_no;

    public void setAdmin_team(String admin_team) {
        this.admin_team = admin_team;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJob_request(String job_request) {
        this.job_request = job_request;
    }

    public void setJob_type(String job_type) {
        this.job_type = job_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeam_no(String team_no) {
        this.team_no = team_no;
    }
}
