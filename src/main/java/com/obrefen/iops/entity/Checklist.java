/*
 * Models one checklist record as mostly String fields whose JSON keys are mapped through Gson's
 * @SerializedName. Alongside those fields it holds a list of items, linked location, unit, lease
 * unit and equipment objects, and Contact objects for the people who sign it. Besides plain
 * accessors, two methods derive display text from the item list: getLastModified finds the latest
 * item action date and its person in charge, and getCompleted turns the share of completed items
 * into a whole percentage. Both read itemList directly, so it must be set before either is called.
 * Most contact getters hand back an empty Contact instead of null.
 */
package com.obrefen.iops.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obrefen.iops.util.Function;

import java.util.List;

public class Checklist {

    /**
     * PDF number and URL are plain strings taken from pdf_document_no and pdf_url; nothing here
     * builds or checks the URL.
     */
    @SerializedName("pdf_document_no")
    private String pdfDocumentNo;

    @SerializedName("pdf_url")
    private String pdfURL;

    @SerializedName("last_updated_by")
    private String lastUpdatedBy;

    /**
     * Starts as "0" rather than null, so a record whose JSON omits last_updated_datetime still
     * holds a numeric string.
     */
    @SerializedName("last_updated_datetime")
    private String lastUpdatedDateTime = "0";

    private String id;
    private String session;
    private String status;

    @SerializedName("location_id")
    private String locationId;

    @SerializedName("unit_id")
    private String unitId;
    @SerializedName("lease_unit_id")
    private String leaseUnitId;
    @SerializedName("equipment_id")
    private String equipmentId;

    @SerializedName("mobile_module_id")
    private String mobileModuleId;

    @SerializedName("record_type")
    private String recordType;

    @SerializedName("pic_id")
    private String picId;

    @SerializedName("pic_name")
    private String picName;

    @SerializedName("pic_email")
    private String picEmail;

    @SerializedName("pic_phone")
    private String picPhone;

    @SerializedName("pic_title")
    private String picTitle;

    @SerializedName("authorised_person_id")
    private String authorisedPersonId;

    @SerializedName("authorised_person_name")
    private String authorisedPersonName;

    @SerializedName("authorised_person_email")
    private String authorisedPersonEmail;

    @SerializedName("authorised_person_phone")
    private String authorisedPersonPhone;

    @SerializedName("authorised_person_title")
    private String authorisedPersonTitle;

    /**
     * Nested objects map from the keys location, unit, equipment and leaseUnit. They are separate
     * from the locationId, unitId, leaseUnitId and equipmentId strings, and nothing here keeps the
     * two in step.
     */
    private Location location;
    private Unit unit;
    private Equipment equipment;
    private LeaseUnit leaseUnit;

    @SerializedName("acceptance_of_unit")
    private String acceptanceOfUnit;

    @SerializedName("company_stamp_img")
    private String companyStampImg;

    @SerializedName("pic_signature_img")
    private String picSignatureImg;

    @SerializedName("authorised_person_signature_img")
    private String authorisedPersonSignatureImg;

    @SerializedName("signed_off_date")
    private String signedOffDate;

    /**
     * The Contact objects start out as new empty instances, so the getters normally return a
     * non-null object. They sit beside the flat pic_*, authorised_person_* and *_2_* strings, and
     * no method here copies values between the objects and the strings.
     */
    private Contact PIC = new Contact();
    private Contact authorisedPerson = new Contact();
    private Contact PIC2 = new Contact();
    private Contact authorisedPerson2 = new Contact();

    @SerializedName("expected_date")
    private String expectedDate;

    @SerializedName("target_date")
    private String targetDate;

    @SerializedName("mobile_display")
    private String mobileDisplay;

    @SerializedName("authorised_person_2_id")
    private String authorisedPerson2Id;

    @SerializedName("authorised_person_2_name")
    private String authorisedPerson2Name;

    @SerializedName("authorised_person_2_email")
    private String authorisedPerson2Email;

    @SerializedName("authorised_person_2_phone")
    private String authorisedPerson2Phone;

    @SerializedName("authorised_person_2_position")
    private String authorisedPerson2Position;

    /**
     * The JSON key ends in signature_image while the field and its accessors say SignatureUrl;
     * renaming either side changes which key Gson reads.
     */
    @SerializedName("authorised_person_2_signature_image")
    private String authorisedPerson2SignatureUrl;

    /**
     * A percentage supplied with the record as text; getCompleted does not read it and computes
     * its own value from itemList.
     */
    @SerializedName("percentage_completed")
    private String percentageCompleted;

    /**
     * The second person in charge uses person_in_charge_2_* keys, unlike the pic_* keys of the
     * first.
     */
    @SerializedName("person_in_charge_2_id")
    private String pic2Id;

    @SerializedName("person_in_charge_2_name")
    private String pic2Name;

    @SerializedName("person_in_charge_2_email")
    private String pic2Email;

    @SerializedName("person_in_charge_2_position")
    private String pic2Position;

    @SerializedName("person_in_charge_2_phone")
    private String pic2Phone;

    @SerializedName("person_in_charge_2_signature_image_url")
    private String pic2SignatureUrl;

    /**
     * Unlike PIC and the authorised person contacts, its getter returns the field as is, so it
     * returns null if the field has been set to null.
     */
    private Contact lastUpdatedByContact = new Contact();

    @SerializedName("created")
    private String created;

    /**
     * Holds the items that getLastModified and getCompleted read; it has no default, so it is null
     * until it is set or deserialized.
     */
    @SerializedName("itemList")
    private List<ChecklistItem> itemList;

    /**
     * NRIC values are stored as plain strings, with no format check.
     */
    @SerializedName("pic_nric")
    private String picNRIC;

    @SerializedName("authorised_person_nric")
    private String authorisedPersonNRIC;

    @SerializedName("person_in_charge_2_nric")
    private String pic2NRIC;

    @SerializedName("authorised_person_2_nric")
    private String authorisedPerson2NRIC;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLeaseUnitId() {
        return leaseUnitId;
    }

    public void setLeaseUnitId(String leaseUnitId) {
        this.leaseUnitId = leaseUnitId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getMobileModuleId() {
        return mobileModuleId;
    }

    public void setMobileModuleId(String mobileModuleId) {
        this.mobileModuleId = mobileModuleId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getAcceptanceOfUnit() {
        return acceptanceOfUnit;
    }

    public void setAcceptanceOfUnit(String acceptanceOfUnit) {
        this.acceptanceOfUnit = acceptanceOfUnit;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpectedDate() {
        return expectedDate;
    }

    public void setExpectedDate(String expectedDate) {
        this.expectedDate = expectedDate;
    }

    public String getSignedOffDate() {
        return signedOffDate;
    }

    public void setSignedOffDate(String signedOffDate) {
        this.signedOffDate = signedOffDate;
    }

    public String getAuthorisedPersonSignatureImg() {
        return authorisedPersonSignatureImg;
    }

    public void setAuthorisedPersonSignatureImg(String authorisedPersonSignatureImg) {
        this.authorisedPersonSignatureImg = authorisedPersonSignatureImg;
    }

    public String getPicSignatureImg() {
        return picSignatureImg;
    }

    public void setPicSignatureImg(String picSignatureImg) {
        this.picSignatureImg = picSignatureImg;
    }

    public String getCompanyStampImg() {
        return companyStampImg;
    }

    public void setCompanyStampImg(String companyStampImg) {
        this.companyStampImg = companyStampImg;
    }

    public String getAuthorisedPersonId() {
        return authorisedPersonId;
    }

    public void setAuthorisedPersonId(String authorisedPersonId) {
        this.authorisedPersonId = authorisedPersonId;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public LeaseUnit getLeaseUnit() {
        return leaseUnit;
    }

    public void setLeaseUnit(LeaseUnit leaseUnit) {
        this.leaseUnit = leaseUnit;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns a fresh Contact when the field is null but does not store it, so changes made to
     * that returned object are not kept on this checklist; getAuthorisedPerson,
     * getAuthorisedPerson2 and getPIC2 behave the same way.
     */
    public Contact getPIC() {
        if(PIC == null)
            return new Contact();
        return PIC;
    }

    public void setPIC(Contact PIC) {
        this.PIC = PIC;
    }

    public String getAuthorisedPersonEmail() {
        return authorisedPersonEmail;
    }

    public void setAuthorisedPersonEmail(String authorisedPersonEmail) {
        this.authorisedPersonEmail = authorisedPersonEmail;
    }

    public String getAuthorisedPersonName() {
        return authorisedPersonName;
    }

    public void setAuthorisedPersonName(String authorisedPersonName) {
        this.authorisedPersonName = authorisedPersonName;
    }

    public String getAuthorisedPersonPhone() {
        return authorisedPersonPhone;
    }

    public void setAuthorisedPersonPhone(String authorisedPersonPhone) {
        this.authorisedPersonPhone = authorisedPersonPhone;
    }

    public String getAuthorisedPersonTitle() {
        return authorisedPersonTitle;
    }

    public void setAuthorisedPersonTitle(String authorisedPersonTitle) {
        this.authorisedPersonTitle = authorisedPersonTitle;
    }

    public String getPicEmail() {
        return picEmail;
    }

    public void setPicEmail(String picEmail) {
        this.picEmail = picEmail;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicPhone() {
        return picPhone;
    }

    public void setPicPhone(String picPhone) {
        this.picPhone = picPhone;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public Contact getAuthorisedPerson() {
        if(authorisedPerson == null)
            return new Contact();
        return authorisedPerson;
    }

    public void setAuthorisedPerson(Contact authorisedPerson) {
        this.authorisedPerson = authorisedPerson;
    }

    /**
     * Returns the live list rather than a copy, so edits by the caller change what getLastModified
     * and getCompleted see.
     */
    public List<ChecklistItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ChecklistItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Builds text of the form dd-MM-yyyy at kk:mm by name from the item with the greatest action
     * date, or returns "" when itemList is empty.
     */
    public String getLastModified(){
        String result = "";

        // The search is seeded with the first item so the loop starts from a valid maximum; an
        // empty list skips all of it and leaves result as "".
        if(itemList.size() > 0){
            // Action dates must be decimal millisecond strings, because Long.valueOf throws
            // NumberFormatException on anything else, including null.
            Long timestamp = Long.valueOf(itemList.get(0).getAction_date());
            // A missing PIC becomes an empty name, which later drops the " by " part.
            String pic = itemList.get(0).getPIC() == null ? "" : itemList.get(0).getPIC().getName();
            for (ChecklistItem ci: itemList){
                // The strict > keeps the earliest item among equal timestamps: with action dates
                // 1000, 3000 and 3000, the second item's PIC is reported. The first item is
                // compared against itself once, which changes nothing.
                if(Long.valueOf(ci.getAction_date()) > timestamp){
                    timestamp = Long.valueOf(ci.getAction_date());
                    pic = ci.getPIC() == null ? "" : ci.getPIC().getName();
                }
            }

            // TextUtils.isEmpty treats null and "" alike, so a PIC whose name is null also leaves
            // out " by ".
            if(TextUtils.isEmpty(pic))
                result = Function.convertMilliSecondToAnyFormat(timestamp, "dd-MM-yyyy") + " at " + Function.convertMilliSecondToAnyFormat(timestamp, "kk:mm");
            else
                result = Function.convertMilliSecondToAnyFormat(timestamp, "dd-MM-yyyy") + " at " + Function.convertMilliSecondToAnyFormat(timestamp, "kk:mm") + " by " + pic;
        }

        return result;

    }

    /**
     * Counts the items whose status equals "Completed", ignoring case, and returns the rounded
     * share as text; for example, 2 of 3 gives 66.67 and then "67%".
     */
    public String getCompleted(){
        String result = "";
        // itemList must be non-null here; there is no size check before the loop, but an empty
        // list simply skips it.
        int total = itemList.size();
        int progress = 0;
        for(ChecklistItem ci: itemList){
            // equalsIgnoreCase is called on the status, so an item with a null status throws
            // NullPointerException; any other text, such as "Complete", is not counted.
            if(ci.getStatus().equalsIgnoreCase("Completed"))
                progress++;
        }

        // Zero items would mean dividing by zero, so that case returns "0%" directly.
        if(total > 0){
            // Multiplying by 1.0 forces floating-point division; integer division would give 0 for
            // any partial progress, such as 1 of 8.
            double percent = (progress * 1.0 / total) * 100;
            // Math.round rounds halves up, so 1 of 8 is 12.5 and becomes 13; results run from "0%"
            // to "100%".
            long rounded = Math.round(percent);
            result = String.valueOf(rounded) + "%";
        }else{
            result = "0%";
        }

        return result;
    }

    public String getAuthorisedPerson2Email() {
        return authorisedPerson2Email;
    }

    public void setAuthorisedPerson2Email(String authorisedPerson2Email) {
        this.authorisedPerson2Email = authorisedPerson2Email;
    }

    public String getAuthorisedPerson2Id() {
        return authorisedPerson2Id;
    }

    public void setAuthorisedPerson2Id(String authorisedPerson2Id) {
        this.authorisedPerson2Id = authorisedPerson2Id;
    }

    public String getAuthorisedPerson2Name() {
        return authorisedPerson2Name;
    }

    public void setAuthorisedPerson2Name(String authorisedPerson2Name) {
        this.authorisedPerson2Name = authorisedPerson2Name;
    }

    public String getAuthorisedPerson2Phone() {
        return authorisedPerson2Phone;
    }

    public void setAuthorisedPerson2Phone(String authorisedPerson2Phone) {
        this.authorisedPerson2Phone = authorisedPerson2Phone;
    }

    public String getAuthorisedPerson2Position() {
        return authorisedPerson2Position;
    }

    public void setAuthorisedPerson2Position(String authorisedPerson2Position) {
        this.authorisedPerson2Position = authorisedPerson2Position;
    }

    public String getAuthorisedPerson2SignatureUrl() {
        return authorisedPerson2SignatureUrl;
    }

    public void setAuthorisedPerson2SignatureUrl(String authorisedPerson2SignatureUrl) {
        this.authorisedPerson2SignatureUrl = authorisedPerson2SignatureUrl;
    }

    public String getPercentageCompleted() {
        return percentageCompleted;
    }

    public void setPercentageCompleted(String percentageCompleted) {
        this.percentageCompleted = percentageCompleted;
    }

    public String getPic2Email() {
        return pic2Email;
    }

    public void setPic2Email(String pic2Email) {
        this.pic2Email = pic2Email;
    }

    public String getPic2Id() {
        return pic2Id;
    }

    public void setPic2Id(String pic2Id) {
        this.pic2Id = pic2Id;
    }

    public String getPic2Name() {
        return pic2Name;
    }

    public void setPic2Name(String pic2Name) {
        this.pic2Name = pic2Name;
    }

    public String getPic2Phone() {
        return pic2Phone;
    }

    public void setPic2Phone(String pic2Phone) {
        this.pic2Phone = pic2Phone;
    }

    public String getPic2Position() {
        return pic2Position;
    }

    public void setPic2Position(String pic2Position) {
        this.pic2Position = pic2Position;
    }

    public String getPic2SignatureUrl() {
        return pic2SignatureUrl;
    }

    public void setPic2SignatureUrl(String pic2SignatureUrl) {
        this.pic2SignatureUrl = pic2SignatureUrl;
    }

    public Contact getAuthorisedPerson2() {
        if(authorisedPerson2 == null)
            return new Contact();
        return authorisedPerson2;
    }

    public void setAuthorisedPerson2(Contact authorisedPerson2) {
        this.authorisedPerson2 = authorisedPerson2;
    }

    public Contact getPIC2() {
        if(PIC2 == null)
            return new Contact();
        return PIC2;
    }

    public void setPIC2(Contact PIC2) {
        this.PIC2 = PIC2;
    }

    public String getAuthorisedPerson2NRIC() {
        return authorisedPerson2NRIC;
    }

    public void setAuthorisedPerson2NRIC(String authorisedPerson2NRIC) {
        this.authorisedPerson2NRIC = authorisedPerson2NRIC;
    }

    public String getAuthorisedPersonNRIC() {
        return authorisedPersonNRIC;
    }

    public void setAuthorisedPersonNRIC(String authorisedPersonNRIC) {
        this.authorisedPersonNRIC = authorisedPersonNRIC;
    }

    public String getPic2NRIC() {
        return pic2NRIC;
    }

    public void setPic2NRIC(String pic2NRIC) {
        this.pic2NRIC = pic2NRIC;
    }

    public String getPicNRIC() {
        return picNRIC;
    }

    public void setPicNRIC(String picNRIC) {
        this.picNRIC = picNRIC;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * Returns "0" unless a value was set or supplied by JSON, because of the field default.
     */
    public String getLastUpdatedDateTime() {
        return lastUpdatedDateTime;
    }

    public void setLastUpdatedDateTime(String lastUpdatedDateTime) {
        this.lastUpdatedDateTime = lastUpdatedDateTime;
    }

    public String getMobileDisplay() {
        return mobileDisplay;
    }

    public void setMobileDisplay(String mobileDisplay) {
        this.mobileDisplay = mobileDisplay;
    }

    public String getPdfDocumentNo() {
        return pdfDocumentNo;
    }

    public void setPdfDocumentNo(String pdfDocumentNo) {
        this.pdfDocumentNo = pdfDocumentNo;
    }

    public String getPdfURL() {
        return pdfURL;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }

    /**
     * Has no null fallback, unlike getPIC.
     */
    public Contact getLastUpdatedByContact() {
        return lastUpdatedByContact;
    }

    public void setLastUpdatedByContact(Contact lastUpdatedByContact) {
        this.lastUpdatedByContact = lastUpdatedByContact;
    }
}
