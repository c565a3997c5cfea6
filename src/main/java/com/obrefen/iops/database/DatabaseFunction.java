/*
 * Turns server JSON records and plain Java objects into Android ContentValues, and re-derives the
 * status of a checklist or daily checklist from its completion figures. Most JSONto mappers follow
 * one pattern. They read fixed snake_case keys with getString, pass each value through
 * getStringNullBecomeEmpty, and put the result under an upper-case column name. The two status
 * checks read a row through the DatabaseHelper singleton and write a corrected status back through
 * it. Only then do they queue a background job from the application's JobManager, handing it the
 * row's id. Every method is static and keeps no state of its own; the only shared objects are the
 * two singletons reached inside the status checks.
 */
package com.obrefen.iops.database;

import android.content.ContentValues;
import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.DailyChecklist;
import com.obrefen.iops.iOPS;
import com.obrefen.iops.job.UpdateChecklistJob;
import com.obrefen.iops.job.UpdateDailyChecklistJob;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so each method's result depends only on its arguments and, for the status checks,
 * on what the two singletons return.
 */
public class DatabaseFunction {


    /**
     * Recomputes a checklist's status from its completed percentage and sign-off date, and returns
     * true only when the result differs, ignoring case, from the stored status. Completed needs
     * exactly 100% plus a positive sign-off date. New needs exactly 0% with an empty or
     * non-positive date. Anything else is In-Progress. For example, completed "100%" with an empty
     * date gives In-Progress, and "0%" with date "1500000000" also gives In-Progress, because
     * neither outer branch matches.
     */
    public static boolean checkIfChecklistStatusShouldBeChanged(Context context, String checklist_id) {
        // The application singleton must already be set up, because its job manager is reached
        // before the checklist is even read, whether or not a job ends up queued.
        JobManager jobManager = iOPS.getInstance().getJobManager();
        boolean isChange = false;
        // The checklist must already exist locally, and its completed, status and signed-off
        // values must be non-null. Each is dereferenced below with no null check. An empty
        // sign-off date counts as not signed off.
        Checklist c = DatabaseHelper.getInstance(context)
                .getChecklistById(checklist_id);
        String status;
        // The completed text must be exactly "100%" or "0%" apart from letter case, so "100" or "
        // 100%" falls through to In-Progress. The isEmpty test runs first so Long.valueOf never
        // sees an empty string. Any other non-numeric date, such as "abc", makes Long.valueOf
        // throw NumberFormatException out of this method before anything is written.
        if (c.getCompleted().equalsIgnoreCase("100%")
                && !c.getSignedOffDate().isEmpty() && Long.valueOf(c.getSignedOffDate()) > 0) {
            status = "Completed";
        } else if (c.getCompleted().equalsIgnoreCase("0%")
                && (c.getSignedOffDate().isEmpty() || Long.valueOf(c.getSignedOffDate()) <= 0)) {
            status = "New";
        } else {
            status = "In-Progress";
        }
        // The comparison ignores case. A stored "completed" against a derived "Completed" counts
        // as unchanged: nothing is written, no job is queued and false is returned.
        if (!c.getStatus().equalsIgnoreCase(status)) {
            isChange = true;
            // The local row gets the new status first. The job queued on the next line is handed
            // only the checklist id, not the status string.
            DatabaseHelper.getInstance(context)
                    .updateChecklistStatus(checklist_id, status);
            // addJobInBackground hands the job to the queue without blocking this thread, so this
            // method returns before the job has run. A true result means a job was queued, not
            // that it has finished.
            jobManager.addJobInBackground(new UpdateChecklistJob(checklist_id));
        }
        return isChange;
    }

    /**
     * Daily variant of the check above, with the status taken from the completed percentage alone;
     * no sign-off date is involved. "100%" gives Completed, "0%" gives New, and any other text,
     * such as "45%" or an empty string, gives In-Progress. Returns true only when a differing
     * status was written locally and an update job queued.
     */
    public static boolean checkIfDailyChecklistStatusShouldBeChanged(Context context, String checklist_id) {
        JobManager jobManager = iOPS.getInstance().getJobManager();

        boolean isChange = false;

        // Its completed and status values must be non-null. Both are dereferenced without a
        // check. A daily checklist that is not stored or not displayed is left as it is.
        DailyChecklist c = DatabaseHelper.getInstance(context)
                .getDailyChecklistById(checklist_id);
        if (c == null) {
            return false;
        }
        String status;

        if (c.getCompleted().equalsIgnoreCase("100%")) {
            status = "Completed";
        } else if (c.getCompleted().equalsIgnoreCase("0%")) {
            status = "New";
        } else {
            status = "In-Progress";
        }
        // Same case-insensitive comparison as in the checklist check, so a stored "new" matching a
        // derived "New" leaves isChange false and skips both the write and the job.
        if (!c.getStatus().equalsIgnoreCase(status)) {
            isChange = true;
            DatabaseHelper.getInstance(context)
                    .updateDailyChecklistStatus(checklist_id, status);
            // Queued only after the local write succeeds without throwing, and given only the
            // daily checklist id.
            jobManager.addJobInBackground(new UpdateDailyChecklistJob(checklist_id));
        }
        return isChange;
    }

    /**
     * Copies the public fields of obj into ContentValues under their exact Java field names, not
     * upper-cased as the JSON mappers do. getFields returns public fields only, inherited and
     * static ones included; private, protected and package fields are skipped. A null obj throws
     * NullPointerException at getClass. The order of getFields is not specified, so if two
     * returned fields share a name, which value survives the overwriting put is not fixed.
     */
    public static ContentValues objectToContentValues(Object obj) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        // getClass gives the runtime class, so a subclass instance also contributes the public
        // fields its own class declares.
        Class<?> dataClass = obj.getClass();

        Field fields[] = dataClass.getFields();

        for (Field field : fields) {
            // For a static field, obj is ignored and the shared value is read. A field holding
            // null matches none of the type tests below, so its column is left out entirely rather
            // than set to SQL NULL.
            Object value = field.get(obj);
            // Numbers, booleans and strings are stored as text, not typed values. For example,
            // Integer 5 becomes "5", Boolean true becomes "true" and Double 2.5 becomes "2.5".
            // Types not listed here are not copied by this method.
            if (value instanceof Double
                    || value instanceof Integer
                    || value instanceof String
                    || value instanceof Boolean
                    || value instanceof Long
                    || value instanceof Float
                    || value instanceof Short) {
                // toString uses Java's own formatting. Long 10000000000 gives "10000000000", Float
                // 1.0f gives "1.0", and a Double of 1.0E10 keeps the exponent form "1.0E10".
                cv.put(field.getName(), value.toString());
            } else if (value instanceof Date) {
                // Dates are stored as seconds since the epoch
                cv.put(field.getName(), ((Date) value).getTime() / 1000);
            }
        }
        // Returns whatever was copied; an object with no public fields of the listed types gives
        // an empty ContentValues.
        return cv;
    }

    /**
     * Copies every top-level key of a JSON object into ContentValues, upper-casing each key to
     * form the column name. A null obj gives an empty result. Keys that differ only in case, such
     * as "id" and "ID", land on the same column, and whichever the iterator reaches last wins.
     */
    public static ContentValues JSONtoContentValues(JSONObject obj){
        ContentValues cv = new ContentValues();

        if (null != obj) {
            // keys() walks only top-level names, so nested objects are not flattened into extra
            // columns.
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                // toUpperCase with no argument uses the device's default locale, so the resulting
                // column name can depend on the locale setting.
                String key = iter.next();

                // The try sits inside the loop, so a failing key is skipped on its own and the
                // remaining keys are still copied.
                try {
                    // For JSON parsed from text on Android, whole numbers that fit in an int
                    // arrive as Integer, larger whole numbers as Long, and numbers with a fraction
                    // or exponent as Double. That type decides which branch runs below.
                    Object value = obj.get(key);

                    // Integer, String and Long keep their value and type. Doubles and booleans
                    // are kept as their text, as getString gives it: {"rate":1.5} gives
                    // RATE = "1.5" and {"flag":true} gives FLAG = "true". Nested objects, arrays
                    // and JSON null all become an empty string.
                    if (value instanceof Integer) {
                        // For example, {"count": 7} stores COUNT as the Integer 7, while {"size":
                        // 10000000000} goes to the Long branch and stores SIZE as a Long.
                        cv.put(key.toUpperCase(), (Integer) value);
                    } else if (value instanceof String) {
                        cv.put(key.toUpperCase(), (String) value);
                    } else if (value instanceof Long) {
                        cv.put(key.toUpperCase(), (Long) value);
                    } else if (value instanceof Double || value instanceof Boolean) {
                        cv.put(key.toUpperCase(), value.toString());
                    } else {
                        cv.put(key.toUpperCase(), "");
                    }
                } catch (JSONException e) {
                }
            }
        }
        // The result may be partial or empty but is never null.
        return cv;
    }

    /**
     * Reads eight fixed keys in order, each through getString and getStringNullBecomeEmpty, so
     * every column holds text. All eight puts share one try. getString throws JSONException for a
     * missing key, the catch ignores it, and the puts after it never run. For example, an object
     * lacking "job_request" yields only ID, ACTION_TAKER and DEPARTMENT. A null obj gives an empty
     * ContentValues.
     */
    public static ContentValues JSONtoActionTaker(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                // Android's getString turns non-string values into text: {"id": 12} gives "12",
                // true gives "true", and a nested object or array gives its JSON text. The same
                // holds for every getString call in the mappers below.
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("ACTION_TAKER", getStringNullBecomeEmpty(obj.getString("action_taker")));
                cv.put("DEPARTMENT", getStringNullBecomeEmpty(obj.getString("department")));
                cv.put("JOB_REQUEST", getStringNullBecomeEmpty(obj.getString("job_request")));
                cv.put("JOB_TYPE", getStringNullBecomeEmpty(obj.getString("job_type")));
                cv.put("PROPERTY", getStringNullBecomeEmpty(obj.getString("property")));
                cv.put("PUBLIC_GROUP", getStringNullBecomeEmpty(obj.getString("public_group")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Same fixed-key pattern for a shift assignment, but two keys are renamed on the way.
     * "mobile_module" becomes MOBILE_MODULE_ID and "property" becomes PROPERTY_ID, so these column
     * names are not simply the upper-cased JSON keys. Both come last, so a record missing
     * "to_time" gets neither of them.
     */
    public static ContentValues JSONtoAssignedShift(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("FROM_TIME", getStringNullBecomeEmpty(obj.getString("from_time")));
                cv.put("SHIFT", getStringNullBecomeEmpty(obj.getString("shift")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("TO_TIME", getStringNullBecomeEmpty(obj.getString("to_time")));
                cv.put("MOBILE_MODULE_ID", getStringNullBecomeEmpty(obj.getString("mobile_module")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Maps a checklist record onto fifty-one upper-case columns, every value stored as text.
     * Because one try wraps all the puts, one missing key cuts the record off at that point. For
     * example, a record without "status" keeps only the first eleven columns, ID through CREATED.
     */
    public static ContentValues JSONtoChecklist(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("UNIT_ID", getStringNullBecomeEmpty(obj.getString("unit_id")));
                cv.put("LOCATION_ID", getStringNullBecomeEmpty(obj.getString("location_id")));
                cv.put("LEASE_UNIT_ID", getStringNullBecomeEmpty(obj.getString("lease_unit_id")));
                cv.put("EQUIPMENT_ID", getStringNullBecomeEmpty(obj.getString("equipment_id")));
                cv.put("MOBILE_MODULE_ID", getStringNullBecomeEmpty(obj.getString("mobile_module_id")));
                cv.put("RECORD_TYPE", getStringNullBecomeEmpty(obj.getString("record_type")));
                cv.put("SESSION", getStringNullBecomeEmpty(obj.getString("session")));
                cv.put("ACCEPTANCE_OF_UNIT", getStringNullBecomeEmpty(obj.getString("acceptance_of_unit")));
                cv.put("TARGET_DATE", getStringNullBecomeEmpty(obj.getString("target_date")));
                cv.put("CREATED", getStringNullBecomeEmpty(obj.getString("created")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("EXPECTED_DATE", getStringNullBecomeEmpty(obj.getString("expected_date")));
                // A JSON null here is stored as "" after getStringNullBecomeEmpty, while a number
                // such as 1500000000 is stored as the text "1500000000".
                cv.put("SIGNED_OFF_DATE", getStringNullBecomeEmpty(obj.getString("signed_off_date")));
                cv.put("AUTHORISED_PERSON_SIGNATURE_IMG", getStringNullBecomeEmpty(obj.getString("authorised_person_signature_img")));
                cv.put("PIC_SIGNATURE_IMG", getStringNullBecomeEmpty(obj.getString("pic_signature_img")));
                cv.put("COMPANY_STAMP_IMG", getStringNullBecomeEmpty(obj.getString("company_stamp_img")));
                cv.put("AUTHORISED_PERSON_ID", getStringNullBecomeEmpty(obj.getString("authorised_person_id")));
                cv.put("PIC_ID", getStringNullBecomeEmpty(obj.getString("pic_id")));
                cv.put("PERCENTAGE_COMPLETED", getStringNullBecomeEmpty(obj.getString("percentage_completed")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
                cv.put("AUTHORISED_PERSON_NAME", getStringNullBecomeEmpty(obj.getString("authorised_person_name")));
                cv.put("AUTHORISED_PERSON_TITLE", getStringNullBecomeEmpty(obj.getString("authorised_person_title")));
                cv.put("AUTHORISED_PERSON_EMAIL", getStringNullBecomeEmpty(obj.getString("authorised_person_email")));
                cv.put("AUTHORISED_PERSON_PHONE", getStringNullBecomeEmpty(obj.getString("authorised_person_phone")));
                cv.put("AUTHORISED_PERSON_NRIC", getStringNullBecomeEmpty(obj.getString("authorised_person_nric")));
                cv.put("PIC_NAME", getStringNullBecomeEmpty(obj.getString("pic_name")));
                cv.put("PIC_TITLE", getStringNullBecomeEmpty(obj.getString("pic_title")));
                cv.put("PIC_EMAIL", getStringNullBecomeEmpty(obj.getString("pic_email")));
                cv.put("PIC_PHONE", getStringNullBecomeEmpty(obj.getString("pic_phone")));
                cv.put("PIC_NRIC", getStringNullBecomeEmpty(obj.getString("pic_nric")));
                cv.put("AUTHORISED_PERSON_2_ID", getStringNullBecomeEmpty(obj.getString("authorised_person_2_id")));
                cv.put("AUTHORISED_PERSON_2_NAME", getStringNullBecomeEmpty(obj.getString("authorised_person_2_name")));
                cv.put("AUTHORISED_PERSON_2_PHONE", getStringNullBecomeEmpty(obj.getString("authorised_person_2_phone")));
                cv.put("AUTHORISED_PERSON_2_POSITION", getStringNullBecomeEmpty(obj.getString("authorised_person_2_position")));
                cv.put("AUTHORISED_PERSON_2_EMAIL", getStringNullBecomeEmpty(obj.getString("authorised_person_2_email")));
                cv.put("AUTHORISED_PERSON_2_NRIC", getStringNullBecomeEmpty(obj.getString("authorised_person_2_nric")));
                cv.put("AUTHORISED_PERSON_2_SIGNATURE_IMAGE", getStringNullBecomeEmpty(obj.getString("authorised_person_2_signature_image")));
                cv.put("PERSON_IN_CHARGE_2_ID", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_id")));
                cv.put("PERSON_IN_CHARGE_2_NAME", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_name")));
                cv.put("PERSON_IN_CHARGE_2_PHONE", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_phone")));
                cv.put("PERSON_IN_CHARGE_2_EMAIL", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_email")));
                cv.put("PERSON_IN_CHARGE_2_POSITION", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_position")));
                cv.put("PERSON_IN_CHARGE_2_NRIC", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_nric")));
                cv.put("PERSON_IN_CHARGE_2_SIGNATURE_IMAGE_URL", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_signature_image_url")));
                cv.put("LAST_UPDATED_BY", getStringNullBecomeEmpty(obj.getString("last_updated_by")));
                cv.put("LAST_UPDATED_DATETIME", getStringNullBecomeEmpty(obj.getString("last_updated_datetime")));
                cv.put("PDF_URL", getStringNullBecomeEmpty(obj.getString("pdf_url")));
                cv.put("PDF_DOCUMENT_NO", getStringNullBecomeEmpty(obj.getString("pdf_document_no")));
                // MOBILE_DISPLAY is read last, so a missing key anywhere earlier in the list also
                // drops this column.
                cv.put("MOBILE_DISPLAY", getStringNullBecomeEmpty(obj.getString("mobile_display")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Fifteen columns for one checklist item. CHECKLIST_ID is copied as a plain value, and nothing
     * here checks that a matching checklist exists. A record missing "sn" keeps only ID,
     * CHECKLIST_ID, CHECKLIST_ITEM_ID and PIC_ID.
     */
    public static ContentValues JSONtoChecklistItem(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("CHECKLIST_ID", getStringNullBecomeEmpty(obj.getString("checklist_id")));
                cv.put("CHECKLIST_ITEM_ID", getStringNullBecomeEmpty(obj.getString("checklist_item_id")));
                cv.put("PIC_ID", getStringNullBecomeEmpty(obj.getString("pic_id")));
                cv.put("SN", getStringNullBecomeEmpty(obj.getString("sn")));
                cv.put("CONDITION", getStringNullBecomeEmpty(obj.getString("condition")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("TYPE", getStringNullBecomeEmpty(obj.getString("type")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("NUMBER", getStringNullBecomeEmpty(obj.getString("number")));
                cv.put("ACTUAL_DATE", getStringNullBecomeEmpty(obj.getString("actual_date")));
                cv.put("ACTION_DATE", getStringNullBecomeEmpty(obj.getString("action_date")));
                cv.put("REMARK", getStringNullBecomeEmpty(obj.getString("remark")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Seventeen contact columns, each holding text. A record missing "email" keeps only ID,
     * MANAGER_ID and NAME; every column from EMAIL onward is dropped.
     */
    public static ContentValues JSONtoContact(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("MANAGER_ID", getStringNullBecomeEmpty(obj.getString("manager_id")));
                cv.put("NAME", getStringNullBecomeEmpty(obj.getString("name")));
                cv.put("EMAIL", getStringNullBecomeEmpty(obj.getString("email")));
                cv.put("FAX", getStringNullBecomeEmpty(obj.getString("fax")));
                cv.put("MOBILE", getStringNullBecomeEmpty(obj.getString("mobile")));
                cv.put("PHONE", getStringNullBecomeEmpty(obj.getString("phone")));
                cv.put("USERNAME", getStringNullBecomeEmpty(obj.getString("username")));
                cv.put("PASSWORD", getStringNullBecomeEmpty(obj.getString("password")));
                cv.put("TITLE", getStringNullBecomeEmpty(obj.getString("title")));
                cv.put("DEPARTMENT", getStringNullBecomeEmpty(obj.getString("department")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
                cv.put("NRIC", getStringNullBecomeEmpty(obj.getString("nric")));
                cv.put("PROFILE_PICTURE_URL", getStringNullBecomeEmpty(obj.getString("profile_picture_url")));
                cv.put("RECORDTYPE_NAME", getStringNullBecomeEmpty(obj.getString("recordtype_name")));
                cv.put("PUBLIC_CONTACT_INFO", getStringNullBecomeEmpty(obj.getString("public_contact_info")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Fifty-six daily checklist columns. AWS_ID is read before ID, so a record without "aws_id"
     * gives an empty ContentValues with not even an ID. START_DATE and END_DATE come last and are
     * lost whenever any earlier key is missing.
     */
    public static ContentValues JSONtoDailyChecklist(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("AWS_ID", getStringNullBecomeEmpty(obj.getString("aws_id")));
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("ACCEPTANCE_OF_UNIT", getStringNullBecomeEmpty(obj.getString("acceptance_of_unit")));
                cv.put("AUTHORISED_PERSON_ID", getStringNullBecomeEmpty(obj.getString("authorised_person_id")));
                cv.put("AUTHORISED_PERSON_2_ID", getStringNullBecomeEmpty(obj.getString("authorised_person_2_id")));
                cv.put("AUTHORISED_PERSON_2_EMAIL", getStringNullBecomeEmpty(obj.getString("authorised_person_2_email")));
                cv.put("AUTHORISED_PERSON_2_NAME", getStringNullBecomeEmpty(obj.getString("authorised_person_2_name")));
                cv.put("AUTHORISED_PERSON_2_NRIC", getStringNullBecomeEmpty(obj.getString("authorised_person_2_nric")));
                cv.put("AUTHORISED_PERSON_2_PHONE", getStringNullBecomeEmpty(obj.getString("authorised_person_2_phone")));
                cv.put("AUTHORISED_PERSON_2_POSITION", getStringNullBecomeEmpty(obj.getString("authorised_person_2_position")));
                cv.put("AUTHORISED_PERSON_2_SIGNATURE_IMAGE_URL", getStringNullBecomeEmpty(obj.getString("authorised_person_2_signature_image_url")));
                cv.put("AUTHORISED_PERSON_EMAIL", getStringNullBecomeEmpty(obj.getString("authorised_person_email")));
                cv.put("AUTHORISED_PERSON_NAME", getStringNullBecomeEmpty(obj.getString("authorised_person_name")));
                cv.put("AUTHORISED_PERSON_NRIC", getStringNullBecomeEmpty(obj.getString("authorised_person_nric")));
                cv.put("AUTHORISED_PERSON_PHONE", getStringNullBecomeEmpty(obj.getString("authorised_person_phone")));
                cv.put("AUTHORISED_PERSON_POSITION", getStringNullBecomeEmpty(obj.getString("authorised_person_position")));
                cv.put("AUTHORISED_PERSON_SIGNATURE_IMAGE_URL", getStringNullBecomeEmpty(obj.getString("authorised_person_signature_image_url")));
                cv.put("CHECKLIST_MASTER_ID", getStringNullBecomeEmpty(obj.getString("checklist_master_id")));
                cv.put("COMPANY_STAMP_IMAGE_URL", getStringNullBecomeEmpty(obj.getString("company_stamp_image_url")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("EQUIPMENT_ID", getStringNullBecomeEmpty(obj.getString("equipment_id")));
                cv.put("EXPECTED_DATE", getStringNullBecomeEmpty(obj.getString("expected_date")));
                cv.put("LAST_UPDATE_DATETIME", getStringNullBecomeEmpty(obj.getString("last_update_datetime")));
                cv.put("LAST_UPDATED_BY", getStringNullBecomeEmpty(obj.getString("last_updated_by")));
                cv.put("LAST_UPDATED_FROM", getStringNullBecomeEmpty(obj.getString("last_updated_from")));
                cv.put("LEASE_UNIT_ID", getStringNullBecomeEmpty(obj.getString("lease_unit_id")));
                cv.put("LOCATION_ID", getStringNullBecomeEmpty(obj.getString("location_id")));
                cv.put("MOBILE_DISPLAY", getStringNullBecomeEmpty(obj.getString("mobile_display")));
                cv.put("MOBILE_MODULE_ID", getStringNullBecomeEmpty(obj.getString("mobile_module_id")));
                cv.put("PDF_DOCUMENT_NO", getStringNullBecomeEmpty(obj.getString("pdf_document_no")));
                cv.put("PDF_URL", getStringNullBecomeEmpty(obj.getString("pdf_url")));
                // Kept as the server's text, so a number such as 50 becomes "50";
                // getStringNullBecomeEmpty changes only the text "null".
                cv.put("PERCENTAGE_COMPLETED", getStringNullBecomeEmpty(obj.getString("percentage_completed")));
                cv.put("PERSON_IN_CHARGE_ID", getStringNullBecomeEmpty(obj.getString("person_in_charge_id")));
                cv.put("PERSON_IN_CHARGE_2_ID", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_id")));
                cv.put("PERSON_IN_CHARGE_2_EMAIL", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_email")));
                cv.put("PERSON_IN_CHARGE_2_NAME", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_name")));
                cv.put("PERSON_IN_CHARGE_2_NRIC", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_nric")));
                cv.put("PERSON_IN_CHARGE_2_PHONE", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_phone")));
                cv.put("PERSON_IN_CHARGE_2_POSITION", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_position")));
                cv.put("PERSON_IN_CHARGE_2_SIGNATURE_IMAGE_URL", getStringNullBecomeEmpty(obj.getString("person_in_charge_2_signature_image_url")));
                cv.put("PERSON_IN_CHARGE_EMAIL", getStringNullBecomeEmpty(obj.getString("person_in_charge_email")));
                cv.put("PERSON_IN_CHARGE_NAME", getStringNullBecomeEmpty(obj.getString("person_in_charge_name")));
                cv.put("PERSON_IN_CHARGE_NRIC", getStringNullBecomeEmpty(obj.getString("person_in_charge_nric")));
                cv.put("PERSON_IN_CHARGE_PHONE", getStringNullBecomeEmpty(obj.getString("person_in_charge_phone")));
                cv.put("PERSON_IN_CHARGE_POSITION", getStringNullBecomeEmpty(obj.getString("person_in_charge_position")));
                cv.put("PERSON_IN_CHARGE_SIGNATURE_URL", getStringNullBecomeEmpty(obj.getString("person_in_charge_signature_url")));
                cv.put("REMARKS", getStringNullBecomeEmpty(obj.getString("remarks")));
                cv.put("SESSION", getStringNullBecomeEmpty(obj.getString("session")));
                cv.put("SIGNED_OFF", getStringNullBecomeEmpty(obj.getString("signed_off")));
                cv.put("SIGNED_OFF_DATE", getStringNullBecomeEmpty(obj.getString("signed_off_date")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("TARGET_DATE", getStringNullBecomeEmpty(obj.getString("target_date")));
                cv.put("TYPE", getStringNullBecomeEmpty(obj.getString("type")));
                cv.put("UNIT_ID", getStringNullBecomeEmpty(obj.getString("unit_id")));
                cv.put("START_DATE", getStringNullBecomeEmpty(obj.getString("start_date")));
                cv.put("END_DATE", getStringNullBecomeEmpty(obj.getString("end_date")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Nineteen columns, with ID read first. Both "daily_checklist_id" and "checklist_id" must be
     * present. Missing "daily_checklist_id" drops that column and every one after it, DESCRIPTION
     * through UNIT included.
     */
    public static ContentValues JSONtoDailyChecklistItem(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("AWS_ID", getStringNullBecomeEmpty(obj.getString("aws_id")));
                cv.put("CHECKLIST_MASTER_ITEM_ID", getStringNullBecomeEmpty(obj.getString("checklist_master_item_id")));
                cv.put("ACTUAL_DATETIME", getStringNullBecomeEmpty(obj.getString("actual_datetime")));
                cv.put("LAST_UPDATE_DATETIME", getStringNullBecomeEmpty(obj.getString("last_update_datetime")));
                cv.put("CONDITION", getStringNullBecomeEmpty(obj.getString("condition")));
                cv.put("DAILY_CHECKLIST_ID", getStringNullBecomeEmpty(obj.getString("daily_checklist_id")));
                cv.put("CHECKLIST_ID", getStringNullBecomeEmpty(obj.getString("checklist_id")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("ISSUE_TYPES", getStringNullBecomeEmpty(obj.getString("issue_types")));
                cv.put("ITEM_TYPE", getStringNullBecomeEmpty(obj.getString("item_type")));
                cv.put("LAST_UPDATED_FROM", getStringNullBecomeEmpty(obj.getString("last_updated_from")));
                cv.put("NUMBER", getStringNullBecomeEmpty(obj.getString("number")));
                cv.put("PARENT_CHECKLIST_ITEM_ID", getStringNullBecomeEmpty(obj.getString("parent_checklist_item_id")));
                cv.put("PERSON_IN_CHARGE_ID", getStringNullBecomeEmpty(obj.getString("person_in_charge_id")));
                cv.put("REMARKS", getStringNullBecomeEmpty(obj.getString("remarks")));
                cv.put("SN", getStringNullBecomeEmpty(obj.getString("sn")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("UNIT", getStringNullBecomeEmpty(obj.getString("unit")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Thirty-five equipment columns. Numeric-looking fields such as CAPACITY_KW and
     * LIFE_SPAN_YEARS stay text, so {"capacity_kw": 7.5} gives "7.5". EQUIPMENT_ID comes from its
     * own key "equipment_id" and is separate from ID.
     */
    public static ContentValues JSONtoEquipment(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("AEI_WORK_UPDATE", getStringNullBecomeEmpty(obj.getString("aei_work_update")));
                cv.put("CAPACITY_KW", getStringNullBecomeEmpty(obj.getString("capacity_kw")));
                cv.put("CAPACITY_LITRES", getStringNullBecomeEmpty(obj.getString("capacity_litres")));
                cv.put("CAPACITY_RT", getStringNullBecomeEmpty(obj.getString("capacity_rt")));
                cv.put("DATE_OF_PURCHASE", getStringNullBecomeEmpty(obj.getString("date_of_purchase")));
                cv.put("DISCHARGE_LOCATION", getStringNullBecomeEmpty(obj.getString("discharge_location")));
                cv.put("EQUIPMENT_CATEGORY", getStringNullBecomeEmpty(obj.getString("equipment_category")));
                cv.put("EQUIPMENT_NAME", getStringNullBecomeEmpty(obj.getString("equipment_name")));
                cv.put("EQUIPMENT_ID", getStringNullBecomeEmpty(obj.getString("equipment_id")));
                cv.put("EQUIPMENT_LEVEL", getStringNullBecomeEmpty(obj.getString("equipment_level")));
                cv.put("EQUIPMENT_LOCATION", getStringNullBecomeEmpty(obj.getString("equipment_location")));
                cv.put("EQUIPMENT_MODE", getStringNullBecomeEmpty(obj.getString("equipment_mode")));
                cv.put("EQUIPMENT_QUANTITY", getStringNullBecomeEmpty(obj.getString("equipment_quantity")));
                cv.put("EQUIPMENT_TYPE", getStringNullBecomeEmpty(obj.getString("equipment_type")));
                cv.put("EQUIPMENT_UNIT", getStringNullBecomeEmpty(obj.getString("equipment_unit")));
                cv.put("EQUIPMENT_VALUE", getStringNullBecomeEmpty(obj.getString("equipment_value")));
                cv.put("FIXED_ASSET_ID", getStringNullBecomeEmpty(obj.getString("fixed_asset_id")));
                cv.put("INSTALLATION_DATE", getStringNullBecomeEmpty(obj.getString("installation_date")));
                cv.put("LIFE_SPAN_YEARS", getStringNullBecomeEmpty(obj.getString("life_span_years")));
                cv.put("MANUFACTURER", getStringNullBecomeEmpty(obj.getString("manufacturer")));
                cv.put("MOBILE_MODULE", getStringNullBecomeEmpty(obj.getString("mobile_module")));
                cv.put("MODEL", getStringNullBecomeEmpty(obj.getString("model")));
                cv.put("MOTOR_KW", getStringNullBecomeEmpty(obj.getString("motor_kw")));
                cv.put("PERSON_IN_CHARGE", getStringNullBecomeEmpty(obj.getString("person_in_charge")));
                cv.put("PICTURE_RICH_TEXT", getStringNullBecomeEmpty(obj.getString("picture_rich_text")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("REMARKS", getStringNullBecomeEmpty(obj.getString("remarks")));
                cv.put("REPLACEMENT_PARTS", getStringNullBecomeEmpty(obj.getString("replacement_parts")));
                cv.put("SERIAL_NO", getStringNullBecomeEmpty(obj.getString("serial_no")));
                cv.put("SERVING_DESCRIPTION", getStringNullBecomeEmpty(obj.getString("serving_description")));
                cv.put("SERVING_LEVEL", getStringNullBecomeEmpty(obj.getString("serving_level")));
                cv.put("SERVING_LOCATION", getStringNullBecomeEmpty(obj.getString("serving_location")));
                cv.put("SERVING_UNIT", getStringNullBecomeEmpty(obj.getString("serving_unit")));
                cv.put("VOLTAGE_PHASE", getStringNullBecomeEmpty(obj.getString("voltage_phase")));
            } catch (JSONException e) {
            }

        }
        return cv;
    }

    /**
     * Six lease columns. TENANT and TENANT_C come from the separate keys "tenant" and "tenant_c",
     * and both must be present for the timestamps after them to be copied.
     */
    public static ContentValues JSONtoLeases(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {

                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("TENANT", getStringNullBecomeEmpty(obj.getString("tenant")));
                cv.put("TENANT_C", getStringNullBecomeEmpty(obj.getString("tenant_c")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));

            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Eight columns holding a lease id and a unit id as LEASE_ID and UNIT_ID. Here the key
     * "mobile_module" keeps its own name as MOBILE_MODULE, whereas the assigned-shift mapper
     * renames it to MOBILE_MODULE_ID.
     */
    public static ContentValues JSONtoLeaseUnit(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("LEASE_ID", getStringNullBecomeEmpty(obj.getString("lease_id")));
                cv.put("UNIT_ID", getStringNullBecomeEmpty(obj.getString("unit_id")));
                cv.put("TARGET_FIT_OUT_DATE", getStringNullBecomeEmpty(obj.getString("target_fit_out_date")));
                cv.put("TARGET_HAND_OVER_DATE", getStringNullBecomeEmpty(obj.getString("target_hand_over_date")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
                cv.put("MOBILE_MODULE", getStringNullBecomeEmpty(obj.getString("mobile_module")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Nine level columns. NLA and GFA keep the server's value as text, so {"nla": 1200} gives
     * "1200". A missing "floor_plan_img" leaves only ID, PROPERTY_ID and LEVEL_NAME.
     */
    public static ContentValues JSONtoLevel(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("LEVEL_NAME", getStringNullBecomeEmpty(obj.getString("level_name")));
                cv.put("FLOOR_PLAN_IMG", getStringNullBecomeEmpty(obj.getString("floor_plan_img")));
                cv.put("FLOOR_PLAN_DATE", getStringNullBecomeEmpty(obj.getString("floor_plan_date")));
                cv.put("NLA", getStringNullBecomeEmpty(obj.getString("nla")));
                cv.put("GFA", getStringNullBecomeEmpty(obj.getString("gfa")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Fifteen location columns. The service interval fields stay text, so
     * {"service_intervals_days": 30} gives "30". CHECKLIST_ID, MOBILE_MODULE and
     * DAILY_CHECKLIST_ID are the last three, so a record lacking an earlier key such as
     * "description" has none of them.
     */
    public static ContentValues JSONtoLocation(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("LEVEL_ID", getStringNullBecomeEmpty(obj.getString("level_id")));
                cv.put("NAME", getStringNullBecomeEmpty(obj.getString("name")));
                cv.put("LOCATION_TYPE", getStringNullBecomeEmpty(obj.getString("location_type")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
                cv.put("SERVICING_START_DATE", getStringNullBecomeEmpty(obj.getString("servicing_start_date")));
                cv.put("SERVICE_INTERVALS_MONTHS", getStringNullBecomeEmpty(obj.getString("service_intervals_months")));
                cv.put("SERVICE_INTERVALS_DAYS", getStringNullBecomeEmpty(obj.getString("service_intervals_days")));
                cv.put("SERVICING_DESCRIPTION", getStringNullBecomeEmpty(obj.getString("servicing_description")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("CHECKLIST_ID", getStringNullBecomeEmpty(obj.getString("checklist_id")));
                cv.put("MOBILE_MODULE", getStringNullBecomeEmpty(obj.getString("mobile_module")));
                cv.put("DAILY_CHECKLIST_ID", getStringNullBecomeEmpty(obj.getString("daily_checklist_id")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Ten module columns. SN keeps the server's number as text, so {"sn": 3} stores "3". A record
     * missing "status" keeps ID, MODULE_NAME, PROCESS_TYPE, SN and APP only.
     */
    public static ContentValues JSONtoMobileModule(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("MODULE_NAME", getStringNullBecomeEmpty(obj.getString("module_name")));
                cv.put("PROCESS_TYPE", getStringNullBecomeEmpty(obj.getString("process_type")));
                cv.put("SN", getStringNullBecomeEmpty(obj.getString("sn")));
                cv.put("APP", getStringNullBecomeEmpty(obj.getString("app")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("ICON_IMG", getStringNullBecomeEmpty(obj.getString("icon_img")));
                cv.put("PARENT_MOBILE_MODULE", getStringNullBecomeEmpty(obj.getString("parent_mobile_module")));
                cv.put("TYPE", getStringNullBecomeEmpty(obj.getString("type")));
                cv.put("SHIFT_ASSIGNMENT", getStringNullBecomeEmpty(obj.getString("shift_assignment")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Five property columns with ID read last, so a missing earlier key such as "logo_url" gives a
     * result with no ID. The key "short_code" is stored as SHORTCODE, without the underscore.
     */
    public static ContentValues JSONtoProperty(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("NAME", getStringNullBecomeEmpty(obj.getString("name")));
                cv.put("SHORTCODE", getStringNullBecomeEmpty(obj.getString("short_code")));
                cv.put("LOGO_URL", getStringNullBecomeEmpty(obj.getString("logo_url")));
                cv.put("PROJECT_COMPANY_NAME", getStringNullBecomeEmpty(obj.getString("project_company_name")));
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Six permission columns. ACCESSIBLE_CHECKLIST and ACCESSIBLE_DAILY_CHECKLIST store whatever
     * the server sends as text; if that is a JSON array, the column gets its JSON text, such as
     * ["a","b"].
     */
    public static ContentValues JSONtoPermissionSet(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("MOBILE_MODULE_ID", getStringNullBecomeEmpty(obj.getString("mobile_module_id")));
                cv.put("ACCESSIBLE_CHECKLIST", getStringNullBecomeEmpty(obj.getString("accessible_checklist")));
                cv.put("ACCESSIBLE_DAILY_CHECKLIST", getStringNullBecomeEmpty(obj.getString("accessible_daily_checklist")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Fourteen columns and no ID column. AWS_ID is read first, so a record without "aws_id" yields
     * an empty ContentValues. CHECKLIST_ITEM_ID and DAILY_CHECKLIST_ITEM_ID both come from
     * required keys, so the JSON must carry both.
     */
    public static ContentValues JSONtoRemarks(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("AWS_ID", getStringNullBecomeEmpty(obj.getString("aws_id")));
                cv.put("CHECKLIST_ITEM_ID", getStringNullBecomeEmpty(obj.getString("checklist_item_id")));
                cv.put("PIC_ID", getStringNullBecomeEmpty(obj.getString("pic_id")));
                cv.put("IMAGE_IMG", getStringNullBecomeEmpty(obj.getString("image_img")));
                cv.put("REMARKS", getStringNullBecomeEmpty(obj.getString("remarks")));
                cv.put("TYPE", getStringNullBecomeEmpty(obj.getString("type")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
                cv.put("ACTION_DATE", getStringNullBecomeEmpty(obj.getString("action_date")));
                cv.put("DAILY_CHECKLIST_ITEM_ID", getStringNullBecomeEmpty(obj.getString("daily_checklist_item_id")));
                cv.put("REQUEST_ID", getStringNullBecomeEmpty(obj.getString("request_id")));
                cv.put("TASK_ID", getStringNullBecomeEmpty(obj.getString("task_id")));
                cv.put("OBJECT_TYPE", getStringNullBecomeEmpty(obj.getString("object_type")));
                cv.put("OBJECT_ID", getStringNullBecomeEmpty(obj.getString("object_id")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Thirty-four request columns, with ID first. Timestamps such as DATETIME_OPENED and
     * DATETIME_CLOSED stay text, and a JSON null closing time becomes "" after
     * getStringNullBecomeEmpty. MOBILE_DISPLAY is last and depends on every earlier key being
     * present.
     */
    public static ContentValues JSONtoRequest(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("REQUEST_ID", getStringNullBecomeEmpty(obj.getString("request_id")));
                cv.put("AWS_ID", getStringNullBecomeEmpty(obj.getString("aws_id")));
                cv.put("ACTION_REMARKS", getStringNullBecomeEmpty(obj.getString("action_remarks")));
                cv.put("CHECKLIST", getStringNullBecomeEmpty(obj.getString("checklist")));
                cv.put("DATETIME_CLOSED", getStringNullBecomeEmpty(obj.getString("datetime_closed")));
                cv.put("DATETIME_OPENED", getStringNullBecomeEmpty(obj.getString("datetime_opened")));
                cv.put("DEPT_IN_CHARGE", getStringNullBecomeEmpty(obj.getString("dept_in_charge")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("EQUIPMENT", getStringNullBecomeEmpty(obj.getString("equipment")));
                cv.put("LOCATION", getStringNullBecomeEmpty(obj.getString("location")));
                cv.put("PERSON_IN_CHARGE", getStringNullBecomeEmpty(obj.getString("person_in_charge")));
                cv.put("PLANNED_MAINTENANCE", getStringNullBecomeEmpty(obj.getString("planned_maintenance")));
                cv.put("PROPERTY", getStringNullBecomeEmpty(obj.getString("property")));
                cv.put("REASON", getStringNullBecomeEmpty(obj.getString("reason")));
                cv.put("REQUESTED_BY", getStringNullBecomeEmpty(obj.getString("requested_by")));
                cv.put("REQUESTED_COMPLETION_DATE", getStringNullBecomeEmpty(obj.getString("requested_completion_date")));
                cv.put("REQUEST_ORIGIN", getStringNullBecomeEmpty(obj.getString("request_origin")));
                cv.put("REQUEST_TYPE", getStringNullBecomeEmpty(obj.getString("request_type")));
                cv.put("SEVERITY", getStringNullBecomeEmpty(obj.getString("severity")));
                cv.put("SHOPPER_EMAIL", getStringNullBecomeEmpty(obj.getString("shopper_email")));
                cv.put("SHOPPER_NAME", getStringNullBecomeEmpty(obj.getString("shopper_name")));
                cv.put("SHOPPER_PHONE", getStringNullBecomeEmpty(obj.getString("shopper_phone")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("TENANT", getStringNullBecomeEmpty(obj.getString("tenant")));
                cv.put("TENANT_CONTACT", getStringNullBecomeEmpty(obj.getString("tenant_contact")));
                cv.put("NOTIFED", getStringNullBecomeEmpty(obj.getString("notifed")));
                cv.put("SERVING_DESCRIPTION", getStringNullBecomeEmpty(obj.getString("serving_description")));
                cv.put("LAST_UPDATE_DATETIME", getStringNullBecomeEmpty(obj.getString("last_update_datetime")));
                cv.put("LAST_UPDATED_FROM", getStringNullBecomeEmpty(obj.getString("last_updated_from")));
                cv.put("LAST_UPDATED_BY", getStringNullBecomeEmpty(obj.getString("last_updated_by")));
                cv.put("TYPE", getStringNullBecomeEmpty(obj.getString("type")));
                cv.put("TEAM", getStringNullBecomeEmpty(obj.getString("team")));
                cv.put("MOBILE_DISPLAY", getStringNullBecomeEmpty(obj.getString("mobile_display")));

            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Six translation columns with ID read fifth. A record missing "language" keeps only
     * SHORT_LABEL, DESCRIPTION and CONDITIONS, with no ID.
     */
    public static ContentValues JSONtoTranslation(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("SHORT_LABEL", getStringNullBecomeEmpty(obj.getString("short_label")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("CONDITIONS", getStringNullBecomeEmpty(obj.getString("conditions")));
                cv.put("LANGUAGE", getStringNullBecomeEmpty(obj.getString("language")));
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("CHECKLIST_ITEM_ID", getStringNullBecomeEmpty(obj.getString("checklist_item_id")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Seven unit columns. A record missing "level_id" keeps only ID, PROPERTY_ID and UNIT_NUMBER,
     * so FLOOR_PLAN_IMG and both timestamps are dropped.
     */
    public static ContentValues JSONtoUnit(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("UNIT_NUMBER", getStringNullBecomeEmpty(obj.getString("unit_number")));
                cv.put("LEVEL_ID", getStringNullBecomeEmpty(obj.getString("level_id")));
                cv.put("FLOOR_PLAN_IMG", getStringNullBecomeEmpty(obj.getString("floor_plan_img")));
                cv.put("UPDATED_AT", getStringNullBecomeEmpty(obj.getString("updated_at")));
                cv.put("CREATED_AT", getStringNullBecomeEmpty(obj.getString("created_at")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Eight feedback option columns. This mapper prints the JSONException stack trace when a key
     * is missing, and then, like the others, returns the partial result.
     */
    public static ContentValues JSONtoFeedbackOption(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("FEEDBACK_DESCRIPTION", getStringNullBecomeEmpty(obj.getString("feedback_description")));
                cv.put("FEEDBACK_NAME", getStringNullBecomeEmpty(obj.getString("feedback_name")));
                cv.put("APP_SETTING_ID", getStringNullBecomeEmpty(obj.getString("app_setting_id")));
                cv.put("FEEDBACK_OPTION", getStringNullBecomeEmpty(obj.getString("feedback_option")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("SN", getStringNullBecomeEmpty(obj.getString("sn")));
                cv.put("URL_IMAGE_OPTION", getStringNullBecomeEmpty(obj.getString("url_image_option")));
            } catch (JSONException e) {
                // Printing does not rethrow, so callers still receive the columns put before the
                // failing key.
                e.printStackTrace();
            }
        }
        return cv;
    }

    /**
     * Eleven feedback columns with AWS_ID first, so no "aws_id" means an empty result. A JSON null
     * RESOLVED_DATETIME is stored as "".
     */
    public static ContentValues JSONtoFeedback(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {

                cv.put("AWS_ID", getStringNullBecomeEmpty(obj.getString("aws_id")));
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("FEEDBACK_ID", getStringNullBecomeEmpty(obj.getString("feedback_id")));
                cv.put("FEEDBACK_OPTION_ID", getStringNullBecomeEmpty(obj.getString("feedback_option_id")));
                cv.put("FEEDBACK_TYPE", getStringNullBecomeEmpty(obj.getString("feedback_type")));
                cv.put("LOCATION_ID", getStringNullBecomeEmpty(obj.getString("location_id")));
                cv.put("REPORTED_DATETIME", getStringNullBecomeEmpty(obj.getString("reported_datetime")));
                cv.put("RESOLVED_BY_ID", getStringNullBecomeEmpty(obj.getString("resolved_by_id")));
                cv.put("MOBILE_DISPLAY", getStringNullBecomeEmpty(obj.getString("mobile_display")));
                cv.put("RESOLVED_DATETIME", getStringNullBecomeEmpty(obj.getString("resolved_datetime")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Eleven alert columns. START_DATETIME and END_DATETIME keep the server's text, so a number
     * such as 123 becomes "123" and a JSON null end time becomes "". URL_IMAGE_ALERT is last and
     * is lost if any earlier key is missing.
     */
    public static ContentValues JSONtoSystemAlert(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {

                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("START_DATETIME", getStringNullBecomeEmpty(obj.getString("start_datetime")));
                cv.put("END_DATETIME", getStringNullBecomeEmpty(obj.getString("end_datetime")));
                cv.put("ALERT_NAME", getStringNullBecomeEmpty(obj.getString("alert_name")));
                cv.put("APP_SETTING_ID", getStringNullBecomeEmpty(obj.getString("app_setting_id")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("PROPERTY_ID", getStringNullBecomeEmpty(obj.getString("property_id")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("LAST_TRIGGERED_BY", getStringNullBecomeEmpty(obj.getString("last_triggered_by")));
                cv.put("LAST_TRIGGERED_DATETIME", getStringNullBecomeEmpty(obj.getString("last_triggered_datetime")));
                cv.put("URL_IMAGE_ALERT", getStringNullBecomeEmpty(obj.getString("url_image_alert")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Eighteen account columns. ANNUAL_TURNOVER keeps a number as text, so 2500000.5 gives
     * "2500000.5". A record missing "brand" keeps ID through ANNUAL_TURNOVER only.
     */
    public static ContentValues JSONtoAccount(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("ACCOUNT_NAME", getStringNullBecomeEmpty(obj.getString("account_name")));
                cv.put("ACCOUNT_SHORT_NAME", getStringNullBecomeEmpty(obj.getString("account_short_name")));
                cv.put("ACCOUNT_TYPE", getStringNullBecomeEmpty(obj.getString("account_type")));
                cv.put("ANNUAL_TURNOVER", getStringNullBecomeEmpty(obj.getString("annual_turnover")));
                cv.put("BRAND", getStringNullBecomeEmpty(obj.getString("brand")));
                cv.put("BUSINESS_REGISTRATION_NO", getStringNullBecomeEmpty(obj.getString("business_registration_no")));
                cv.put("COUNTRY_OF_ORIGIN", getStringNullBecomeEmpty(obj.getString("country_of_origin")));
                cv.put("CUSTOMER_CODE", getStringNullBecomeEmpty(obj.getString("customer_code")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("ENTERTAINMENT_EDUTAINMENT", getStringNullBecomeEmpty(obj.getString("entertainment_edutainment")));
                cv.put("HOME_LIFESTYLE_SERVICES", getStringNullBecomeEmpty(obj.getString("home_lifestyle_services")));
                cv.put("PARENT_ACCOUNT", getStringNullBecomeEmpty(obj.getString("parent_account")));
                cv.put("PHONE", getStringNullBecomeEmpty(obj.getString("phone")));
                cv.put("SHOP_NAME_PRINT", getStringNullBecomeEmpty(obj.getString("shop_name_print")));
                cv.put("TRADE_CATEGORY", getStringNullBecomeEmpty(obj.getString("trade_category")));
                cv.put("SUB_TRADE_CATEGORY", getStringNullBecomeEmpty(obj.getString("sub_trade_category")));
                cv.put("WEBSITE", getStringNullBecomeEmpty(obj.getString("website")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Nine team columns with ID read sixth. A record missing "job_type" keeps ADMIN_TEAM,
     * DEPARTMENT, DESCRIPTION and JOB_REQUEST but no ID. A JSON true or false in any field is
     * stored as "true" or "false".
     */
    public static ContentValues JSONtoTeam(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ADMIN_TEAM", getStringNullBecomeEmpty(obj.getString("admin_team")));
                cv.put("DEPARTMENT", getStringNullBecomeEmpty(obj.getString("department")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("JOB_REQUEST", getStringNullBecomeEmpty(obj.getString("job_request")));
                cv.put("JOB_TYPE", getStringNullBecomeEmpty(obj.getString("job_type")));
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("PROPERTY", getStringNullBecomeEmpty(obj.getString("property")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("TEAM_NO", getStringNullBecomeEmpty(obj.getString("team_no")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Seven team member columns. A record missing "member" keeps only ID, IN_CHARGE and MEMBER_NO,
     * so START_DATE, STATUS and TEAM are dropped.
     */
    public static ContentValues JSONtoTeamMember(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("IN_CHARGE", getStringNullBecomeEmpty(obj.getString("in_charge")));
                cv.put("MEMBER_NO", getStringNullBecomeEmpty(obj.getString("member_no")));
                cv.put("MEMBER", getStringNullBecomeEmpty(obj.getString("member")));
                cv.put("START_DATE", getStringNullBecomeEmpty(obj.getString("start_date")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("TEAM", getStringNullBecomeEmpty(obj.getString("team")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Thirty-seven task columns, read in the order ID, AWS_ID, TASK_ID and then the rest. Flags
     * such as REPEAT_THIS_TASK store a JSON true or false as "true" or "false", and ESTIMATED_COST
     * keeps a number as text. The three LAST_UPDATE columns come last and depend on every earlier
     * key.
     */
    public static ContentValues JSONtoTask(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {

                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("AWS_ID", getStringNullBecomeEmpty(obj.getString("aws_id")));
                cv.put("TASK_ID", getStringNullBecomeEmpty(obj.getString("task_id")));
                cv.put("ACTION_REMARKS", getStringNullBecomeEmpty(obj.getString("action_remarks")));
                cv.put("ASSIGNED_TO", getStringNullBecomeEmpty(obj.getString("assigned_to")));
                cv.put("CALL_DURATION", getStringNullBecomeEmpty(obj.getString("call_duration")));
                cv.put("CALL_OBJECT_IDENTIFIER", getStringNullBecomeEmpty(obj.getString("call_object_identifier")));
                cv.put("CALL_RESULT", getStringNullBecomeEmpty(obj.getString("call_result")));
                cv.put("CALL_TYPE", getStringNullBecomeEmpty(obj.getString("call_type")));
                cv.put("COMMENTS", getStringNullBecomeEmpty(obj.getString("comments")));
                cv.put("CREATE_RECURRING_SERIES_OF_TASKS", getStringNullBecomeEmpty(obj.getString("create_recurring_series_of_tasks")));
                cv.put("CREATED_BY", getStringNullBecomeEmpty(obj.getString("created_by")));
                cv.put("DESCRIPTION", getStringNullBecomeEmpty(obj.getString("description")));
                cv.put("DUE_DATE", getStringNullBecomeEmpty(obj.getString("due_date")));
                cv.put("EQUIPMENT", getStringNullBecomeEmpty(obj.getString("equipment")));
                cv.put("ESTIMATED_COMPLETION", getStringNullBecomeEmpty(obj.getString("estimated_completion")));
                cv.put("ESTIMATED_COST", getStringNullBecomeEmpty(obj.getString("estimated_cost")));
                cv.put("ESTIMATED_WORK_DAYS", getStringNullBecomeEmpty(obj.getString("estimated_work_days")));
                cv.put("INSTRUCTIONS", getStringNullBecomeEmpty(obj.getString("instructions")));
                cv.put("LOCATION", getStringNullBecomeEmpty(obj.getString("location")));
                cv.put("NAME", getStringNullBecomeEmpty(obj.getString("name")));
                cv.put("PIC_EMAIL", getStringNullBecomeEmpty(obj.getString("pic_email")));
                cv.put("PRIORITY", getStringNullBecomeEmpty(obj.getString("priority")));
                cv.put("PROPERTY", getStringNullBecomeEmpty(obj.getString("property")));
                cv.put("RECURRENCE_INTERVAL", getStringNullBecomeEmpty(obj.getString("recurrence_interval")));
                cv.put("RELATED_ID", getStringNullBecomeEmpty(obj.getString("related_id")));
                cv.put("RELATED_TO", getStringNullBecomeEmpty(obj.getString("related_to")));
                cv.put("REMINDER_DATE", getStringNullBecomeEmpty(obj.getString("reminder_date")));
                cv.put("REPEAT_THIS_TASK", getStringNullBecomeEmpty(obj.getString("repeat_this_task")));
                cv.put("REQUEST_ID", getStringNullBecomeEmpty(obj.getString("request_id")));
                cv.put("STATUS", getStringNullBecomeEmpty(obj.getString("status")));
                cv.put("SUBJECT", getStringNullBecomeEmpty(obj.getString("subject")));
                cv.put("TASK_SUBTYPE", getStringNullBecomeEmpty(obj.getString("task_subtype")));
                cv.put("TYPE", getStringNullBecomeEmpty(obj.getString("type")));
                cv.put("LAST_UPDATE_DATETIME", getStringNullBecomeEmpty(obj.getString("last_update_datetime")));
                cv.put("LAST_UPDATED_BY", getStringNullBecomeEmpty(obj.getString("last_updated_by")));
                cv.put("LAST_UPDATED_FROM", getStringNullBecomeEmpty(obj.getString("last_updated_from")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Three columns. VALUE holds the JSON value as text, so {"value": 5} stores "5" and {"value":
     * null} stores "". A missing "key" leaves only ID.
     */
    public static ContentValues JSONtoMobileKeyvalue(JSONObject obj){
        ContentValues cv = new ContentValues();

        if(obj !=null){
            try {
                cv.put("ID", getStringNullBecomeEmpty(obj.getString("id")));
                cv.put("KEY", getStringNullBecomeEmpty(obj.getString("key")));
                cv.put("VALUE", getStringNullBecomeEmpty(obj.getString("value")));
            } catch (JSONException e) {
            }
        }
        return cv;
    }

    /**
     * Pairs with getString in the mappers above. On Android, getString coerces a JSON null to the
     * text "null" and a number such as 5 to "5". This turns that "null" text into the empty string
     * the tables keep for absent values.
     */
    public static String getStringNullBecomeEmpty(String value){
        // The test ignores case, so "NULL" or "Null" also become "", and a real text value of
        // "null" is emptied too, while "nullable" is kept as is. A null argument throws
        // NullPointerException, though getString in the mappers above never returns null.
        return value.equalsIgnoreCase("null")? "":value;
    }

}
