package com.obrefen.iops.entity;

/**
 * One member of a request team (table TEAM_MEMBER). Gson also fills it from the "teamMember"
 * list of an archived request, so the fields are named like the JSON keys.
 */
public class TeamMember {

    private String id, in_charge, member_no, status;

    /**
     * The member's contact id.
     */
    private String member;

    /**
     * Epoch value as text.
     */
    private String start_date;

    /**
     * The id of the team this member belongs to.
     */
    private String team;

    public void setId(String id) {
        this.id = id;
    }

    public void setIn_charge(String in_charge) {
        this.in_charge = in_charge;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeam(String team) {
        this.team = team;
    }
}
