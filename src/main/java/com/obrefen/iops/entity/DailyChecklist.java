/*
 * Holds one daily checklist record as plain string fields, plus linked objects for equipment,
 * location, contacts, unit and lease unit, and a list of DailyChecklistItem entries. Three derived
 * methods read only that item list. getCompleted and getProgress count sub-items, which are items
 * with a non-empty parent checklist item id, and report how many are done. getLastModified scans
 * every item for the latest update time and the person in charge of that item. The code here only
 * stores what setters give it, so callers must fill the item list and linked objects before the
 * derived methods give useful output.
 */
package com.obrefen.iops.entity;

import android.text.TextUtils;

import com.obrefen.iops.util.Function;

import java.util.ArrayList;
import java.util.List;

public class DailyChecklist {

	/**
	 * Every scalar value, including dates, ids and percentage_completed, is kept as a String, with
	 * no parsing or checking on set.
	 */
	private String id,aws_id,checklist_master_id,description,equipment_id,last_updated_by,last_updated_from,lease_unit_id,location_id,mobile_display,mobile_module_id,
	        percentage_completed,person_in_charge_id,remarks,session,status,type,unit_id,start_date,end_date;

	/**
	 * These two start at "0" instead of null, so a record never given a value still holds a
	 * numeric string until a setter replaces it.
	 */
	private String last_update_datetime="0",target_date ="0";
	
	/**
	 * The linked objects are stored apart from their matching *_id strings, and setting one never
	 * updates the other, so callers must keep each pair consistent.
	 */
	private Equipment equipment;
	private Location location;
	private Contact personInCharge,lastUpdateByContact;
	private Unit unit;
	private LeaseUnit leaseUnit;
	
	/**
	 * Starts as an empty list so the derived methods can loop without a null check; on an empty
	 * list getCompleted returns "0%", getProgress "0 / 0" and getLastModified "".
	 */
	private List<DailyChecklistItem> itemList = new ArrayList<DailyChecklistItem>(); 

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAws_id() {
        return aws_id;
    }

    public void setAws_id(String aws_id) {
        this.aws_id = aws_id;
    }

    public String getChecklist_master_id() {
        return checklist_master_id;
    }

    public void setChecklist_master_id(String checklist_master_id) {
        this.checklist_master_id = checklist_master_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEquipment_id() {
        return equipment_id;
    }

    public void setEquipment_id(String equipment_id) {
        this.equipment_id = equipment_id;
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

    public String getLease_unit_id() {
        return lease_unit_id;
    }

    public void setLease_unit_id(String lease_unit_id) {
        this.lease_unit_id = lease_unit_id;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getMobile_display() {
        return mobile_display;
    }

    public void setMobile_display(String mobile_display) {
        this.mobile_display = mobile_display;
    }

    public String getMobile_module_id() {
        return mobile_module_id;
    }

    public void setMobile_module_id(String mobile_module_id) {
        this.mobile_module_id = mobile_module_id;
    }

    public String getPercentage_completed() {
        return percentage_completed;
    }

    public void setPercentage_completed(String percentage_completed) {
        this.percentage_completed = percentage_completed;
    }

    public String getPerson_in_charge_id() {
        return person_in_charge_id;
    }

    public void setPerson_in_charge_id(String person_in_charge_id) {
        this.person_in_charge_id = person_in_charge_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTarget_date() {
        return target_date;
    }

    public void setTarget_date(String target_date) {
        this.target_date = target_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Contact getLastUpdateByContact() {
        return lastUpdateByContact;
    }

    public void setLastUpdateByContact(Contact lastUpdateByContact) {
        this.lastUpdateByContact = lastUpdateByContact;
    }

    /**
     * Returns the live list, so items added through it change what the derived methods compute.
     */
    public List<DailyChecklistItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the given reference without copying it, so this object and the caller share the same
     * list.
     */
    public void setItemList(List<DailyChecklistItem> itemList) {
        this.itemList = itemList;
    }

	public Contact getPersonInCharge() {
		return personInCharge;
	}

	public void setPersonInCharge(Contact personInCharge) {
		this.personInCharge = personInCharge;
	}

	public LeaseUnit getLeaseUnit() {
		return leaseUnit;
	}

	public void setLeaseUnit(LeaseUnit leaseUnit) {
		this.leaseUnit = leaseUnit;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	/**
	 * Computes the share of sub-items whose status is Completed, ignoring case, as a whole
	 * percent; it does not read the percentage_completed field.
	 */
	public String getCompleted() {
	    int total = 0, complete = 0;
	    for(DailyChecklistItem dci: itemList)
	    {
	        // Only items with a parent checklist item id are counted, so top-level rows are
	        // skipped; items marked NA still count toward the total here, unlike in getProgress.
	        if(!TextUtils.isEmpty(dci.getParent_checklist_item_id()))
            {
                total++;
                // Status is expected to be non-null for every counted item.
                if(dci.getStatus().equalsIgnoreCase("Completed"))
                {
                    complete++;
                }
            }
        }
	    if(total > 0)
        {
            // Multiplying by 1.0 forces floating-point division: 3 completed of 7 gives 42.857...,
            // Math.round turns that into 43, and the method returns "43%".
            double percent = (complete*1.0/total) * 100;
            long rounded=Math.round(percent);
            return String.valueOf(rounded) + "%";
        }
        else{
	        // With no sub-items the result is "0%", so there is never a division by zero.
	        return "0%";
        }
	}

	/**
	 * Returns completed over applicable sub-items as text; with 10 sub-items, 2 marked NA and 4
	 * Completed it gives "4 / 8", while getCompleted on the same list gives "40%".
	 */
	public String getProgress()
    {
        int total = 0, complete = 0;
        for(DailyChecklistItem dci: itemList)
        {
            // NA items are filtered out before counting, so they add to neither the completed
            // count nor the total.
            if(!TextUtils.isEmpty(dci.getParent_checklist_item_id()) && !dci.getStatus().equalsIgnoreCase("NA"))
            {
                total++;
                if(dci.getStatus().equalsIgnoreCase("Completed"))
                {
                    complete++;
                }
            }
        }
        return complete  + " / " + total;
    }

    /**
     * Finds the item with the largest last_update_datetime and formats that time, adding the name
     * of that item's person in charge when there is one.
     */
    public String getLastModified()
    {
        if(itemList.size() > 0)
        {
            String lastByName;
            Long lastUpdate;
            // The maximum is seeded from the first item; DailyChecklistItem returns "0" for an
            // empty value, but any other non-numeric text makes Long.valueOf throw
            // NumberFormatException.
            lastUpdate = Long.valueOf(itemList.get(0).getLast_update_datetime());
            if(itemList.get(0).getPersonInCharge() == null)
            {
                lastByName = "";
            }
            else
            {
                lastByName = itemList.get(0).getPersonInCharge().getName();
            }
            for(DailyChecklistItem ci : itemList)
            {
                // The strict greater-than keeps the earliest of several items with equal
                // timestamps, so a tie never changes the reported name.
                if(Long.valueOf(ci.getLast_update_datetime()) > lastUpdate)
                {
                    lastUpdate = Long.valueOf(ci.getLast_update_datetime());
                    if(ci.getPersonInCharge() == null)
                    {
                        lastByName = "";
                    }
                    else
                    {
                        lastByName = ci.getPersonInCharge().getName();
                    }

                }
            }
            String item_last_updated;
            // An empty name, whether from a missing contact or a contact with no name, drops the "
            // by ..." suffix.
            if(TextUtils.isEmpty(lastByName))
            {
                // The date and the time come from two separate calls, with patterns "dd-MM-yyyy"
                // and "kk:mm", joined by " at ".
                item_last_updated =  Function.convertMilliSecondToAnyFormat(lastUpdate,"dd-MM-yyyy") + " at " + Function.convertMilliSecondToAnyFormat(lastUpdate,"kk:mm");
            }
            else
            {
                item_last_updated =  Function.convertMilliSecondToAnyFormat(lastUpdate,"dd-MM-yyyy") + " at " + Function.convertMilliSecondToAnyFormat(lastUpdate,"kk:mm") + " by " + lastByName;
            }
            return item_last_updated;
        }
        else
            return "";
    }
}
