/*
 * Part of the stand-in for the iOPS app's REST backend (not the real one): the stored records.
 * One list of records per table, loaded from a seed file, each record a JSON object of strings
 * (or null) plus the server's modification stamp "_mtime" (epoch ms). Records are sent with
 * exactly the keys the app's DatabaseFunction.JSONtoX mappers read, in their order.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    /** Keys of each table in the order of the app's mapper (so "id" is first where the app needs it). */
    static final Map<String, String[]> KEYS = new LinkedHashMap<String, String[]>();
    /** Keys the app converts with convertStringToSecond: sent as "yyyy-MM-dd HH:mm:ss" or null. */
    static final Map<String, List<String>> TIMES = new HashMap<String, List<String>>();

    static {
        table("contact", "id,manager_id,name,email,fax,mobile,phone,username,password,title,department,created_at,updated_at,nric,profile_picture_url,recordtype_name,public_contact_info", "");
        table("property", "name,short_code,logo_url,project_company_name,id", "");
        table("mobile_module", "id,module_name,process_type,sn,app,status,icon_img,parent_mobile_module,type,shift_assignment", "");
        table("permission_set", "id,mobile_module_id,accessible_checklist,accessible_daily_checklist,property_id,status", "");
        table("checklist", "id,unit_id,location_id,lease_unit_id,equipment_id,mobile_module_id,record_type,session,acceptance_of_unit,target_date,created,status,expected_date,signed_off_date,authorised_person_signature_img,pic_signature_img,company_stamp_img,authorised_person_id,pic_id,percentage_completed,created_at,updated_at,authorised_person_name,authorised_person_title,authorised_person_email,authorised_person_phone,authorised_person_nric,pic_name,pic_title,pic_email,pic_phone,pic_nric,authorised_person_2_id,authorised_person_2_name,authorised_person_2_phone,authorised_person_2_position,authorised_person_2_email,authorised_person_2_nric,authorised_person_2_signature_image,person_in_charge_2_id,person_in_charge_2_name,person_in_charge_2_phone,person_in_charge_2_email,person_in_charge_2_position,person_in_charge_2_nric,person_in_charge_2_signature_image_url,last_updated_by,last_updated_datetime,pdf_url,pdf_document_no,mobile_display",
                "target_date,created,expected_date,signed_off_date,last_updated_datetime");
        table("checklist_item", "id,checklist_id,checklist_item_id,pic_id,sn,condition,status,type,description,number,actual_date,action_date,remark,created_at,updated_at", "actual_date,action_date");
        table("unit", "id,property_id,unit_number,level_id,floor_plan_img,updated_at,created_at", "");
        table("equipment", "id,aei_work_update,capacity_kw,capacity_litres,capacity_rt,date_of_purchase,discharge_location,equipment_category,equipment_name,equipment_id,equipment_level,equipment_location,equipment_mode,equipment_quantity,equipment_type,equipment_unit,equipment_value,fixed_asset_id,installation_date,life_span_years,manufacturer,mobile_module,model,motor_kw,person_in_charge,picture_rich_text,property_id,remarks,replacement_parts,serial_no,serving_description,serving_level,serving_location,serving_unit,voltage_phase", "");
        table("location", "id,property_id,level_id,name,location_type,created_at,updated_at,servicing_start_date,service_intervals_months,service_intervals_days,servicing_description,description,checklist_id,mobile_module,daily_checklist_id", "");
        table("level", "id,property_id,level_name,floor_plan_img,floor_plan_date,nla,gfa,created_at,updated_at", "floor_plan_date");
        table("leases", "id,property_id,tenant,tenant_c,created_at,updated_at", "");
        table("lease_unit", "id,lease_id,unit_id,target_fit_out_date,target_hand_over_date,created_at,updated_at,mobile_module", "target_fit_out_date,target_hand_over_date");
        table("translation", "short_label,description,conditions,language,id,checklist_item_id", "");
        table("remark", "aws_id,checklist_item_id,pic_id,image_img,remarks,type,created_at,updated_at,action_date,daily_checklist_item_id,request_id,task_id,object_type,object_id", "action_date");
        table("account", "id,account_name,account_short_name,account_type,annual_turnover,brand,business_registration_no,country_of_origin,customer_code,description,entertainment_edutainment,home_lifestyle_services,parent_account,phone,shop_name_print,trade_category,sub_trade_category,website", "");
        table("mobile_keyvalue", "id,key,value", "");
        table("daily_checklist", "aws_id,id,acceptance_of_unit,authorised_person_id,authorised_person_2_id,authorised_person_2_email,authorised_person_2_name,authorised_person_2_nric,authorised_person_2_phone,authorised_person_2_position,authorised_person_2_signature_image_url,authorised_person_email,authorised_person_name,authorised_person_nric,authorised_person_phone,authorised_person_position,authorised_person_signature_image_url,checklist_master_id,company_stamp_image_url,description,equipment_id,expected_date,last_update_datetime,last_updated_by,last_updated_from,lease_unit_id,location_id,mobile_display,mobile_module_id,pdf_document_no,pdf_url,percentage_completed,person_in_charge_id,person_in_charge_2_id,person_in_charge_2_email,person_in_charge_2_name,person_in_charge_2_nric,person_in_charge_2_phone,person_in_charge_2_position,person_in_charge_2_signature_image_url,person_in_charge_email,person_in_charge_name,person_in_charge_nric,person_in_charge_phone,person_in_charge_position,person_in_charge_signature_url,remarks,session,signed_off,signed_off_date,status,target_date,type,unit_id,start_date,end_date",
                "target_date,expected_date,signed_off_date,last_update_datetime,start_date,end_date");
        table("daily_checklist_item", "id,aws_id,checklist_master_item_id,actual_datetime,last_update_datetime,condition,daily_checklist_id,checklist_id,description,issue_types,item_type,last_updated_from,number,parent_checklist_item_id,person_in_charge_id,remarks,sn,status,unit", "actual_datetime,last_update_datetime");
        table("assigned_shift", "id,from_time,shift,status,to_time,mobile_module,property", "");
        table("request", "id,request_id,aws_id,action_remarks,checklist,datetime_closed,datetime_opened,dept_in_charge,description,equipment,location,person_in_charge,planned_maintenance,property,reason,requested_by,requested_completion_date,request_origin,request_type,severity,shopper_email,shopper_name,shopper_phone,status,tenant,tenant_contact,notifed,serving_description,last_update_datetime,last_updated_from,last_updated_by,type,team,mobile_display",
                "datetime_closed,datetime_opened,last_update_datetime,requested_completion_date");
        table("task", "id,aws_id,task_id,action_remarks,assigned_to,call_duration,call_object_identifier,call_result,call_type,comments,create_recurring_series_of_tasks,created_by,description,due_date,equipment,estimated_completion,estimated_cost,estimated_work_days,instructions,location,name,pic_email,priority,property,recurrence_interval,related_id,related_to,reminder_date,repeat_this_task,request_id,status,subject,task_subtype,type,last_update_datetime,last_updated_by,last_updated_from",
                "due_date,estimated_completion,reminder_date,last_update_datetime");
        table("team", "admin_team,department,description,job_request,job_type,id,property,status,team_no,created_at,updated_at", "created_at,updated_at");
        table("team_member", "id,in_charge,member_no,member,start_date,status,team,created_at,updated_at", "start_date,created_at,updated_at");
        table("feedback_option", "id,feedback_description,feedback_name,app_setting_id,feedback_option,property_id,sn,url_image_option", "");
        table("feedback", "aws_id,id,feedback_id,feedback_option_id,feedback_type,location_id,reported_datetime,resolved_by_id,mobile_display,resolved_datetime,status", "");
        table("system_alert", "id,start_datetime,end_datetime,alert_name,app_setting_id,description,property_id,status,last_triggered_by,last_triggered_datetime,url_image_alert", "last_triggered_datetime,start_datetime,end_datetime");
    }

    private static void table(String name, String keys, String times) {
        KEYS.put(name, keys.split(","));
        TIMES.put(name, times.isEmpty() ? new ArrayList<String>() : Arrays.asList(times.split(",")));
    }

    static final String MTIME = "_mtime";
    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();

    /** Loads the seed; "{today}" inside any string becomes today's yyyy-MM-dd. */
    Store(File seed) throws IOException {
        for (String t : KEYS.keySet()) {
            tables.put(t, new ArrayList<JsonObject>());
        }
        String today = LocalDate.now().toString();
        // seed records count as changed a day before the start, so that a device's incremental
        // download (from its last refresh less two hours) gets only what changed since then
        long seeded = System.currentTimeMillis() - 86400000L;
        JsonObject root;
        Reader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8);
        try {
            root = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        for (Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().startsWith("_")) {
                continue;
            }
            if (!tables.containsKey(e.getKey())) {
                throw new IOException("seed: unknown table " + e.getKey());
            }
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject rec = new JsonObject();
                for (Entry<String, JsonElement> f : el.getAsJsonObject().entrySet()) {
                    JsonElement v = f.getValue();
                    if (v.isJsonPrimitive()) {
                        v = new JsonPrimitive(v.getAsString().replace("{today}", today));
                    }
                    set(e.getKey(), rec, f.getKey(), v);
                }
                add(e.getKey(), rec);
                rec.addProperty(MTIME, seeded);
            }
        }
    }

    List<JsonObject> all(String table) {
        return tables.get(table);
    }

    /** Adds a record and stamps it. */
    JsonObject add(String table, JsonObject rec) {
        tables.get(table).add(rec);
        touch(rec);
        return rec;
    }

    /** The last record whose key equals value (as strings), or null. */
    JsonObject find(String table, String key, String value) {
        JsonObject found = null;
        if (value != null) {
            for (JsonObject r : tables.get(table)) {
                if (value.equals(str(r, key))) {
                    found = r;
                }
            }
        }
        return found;
    }

    /** Records changed at or after since (epoch ms); all of them when since is null. */
    List<JsonObject> since(String table, Long since) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : tables.get(table)) {
            if (since == null || r.get(MTIME).getAsLong() >= since) {
                list.add(r);
            }
        }
        return list;
    }

    /** Next free number for a numeric id field. */
    String nextId(String table, String key) {
        long max = 0;
        for (JsonObject r : tables.get(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(r, key)));
            } catch (NumberFormatException e) {
                // not a number: ignored
            }
        }
        return String.valueOf(max + 1);
    }

    /**
     * Sets one field: numbers and booleans become text, JSON null stays null, timefields are
     * normalised to "yyyy-MM-dd HH:mm:ss" (null when unset, unparsable or before 2000).
     */
    static void set(String table, JsonObject rec, String key, JsonElement v) {
        if (v == null || v.isJsonNull()) {
            rec.add(key, JsonNull.INSTANCE);
        } else if (v.isJsonPrimitive()) {
            String s = v.getAsString();
            if (TIMES.get(table).contains(key)) {
                s = norm(s);
            }
            rec.add(key, s == null ? JsonNull.INSTANCE : new JsonPrimitive(s));
        } else {
            rec.add(key, new JsonPrimitive(v.toString()));
        }
    }

    static void set(String table, JsonObject rec, String key, String v) {
        set(table, rec, key, v == null ? null : new JsonPrimitive(v));
    }

    /** Copies every non-null key of body that is a field of the table, except the given ones. */
    static void apply(String table, JsonObject rec, JsonObject body, String... except) {
        List<String> skip = Arrays.asList(except);
        List<String> keys = Arrays.asList(KEYS.get(table));
        for (Entry<String, JsonElement> e : body.entrySet()) {
            if (keys.contains(e.getKey()) && !skip.contains(e.getKey()) && !e.getValue().isJsonNull()) {
                set(table, rec, e.getKey(), e.getValue());
            }
        }
    }

    static void touch(JsonObject rec) {
        rec.addProperty(MTIME, System.currentTimeMillis());
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The record as the app reads it: every key of the table in order, missing ones null. */
    static JsonObject out(String table, JsonObject rec) {
        JsonObject o = new JsonObject();
        for (String k : KEYS.get(table)) {
            JsonElement v = rec.get(k);
            o.add(k, v == null ? JsonNull.INSTANCE : v);
        }
        if (table.equals("contact")) {
            o.addProperty("password", "");
        }
        return o;
    }

    static JsonArray out(String table, Collection<JsonObject> recs) {
        JsonArray a = new JsonArray();
        for (JsonObject r : recs) {
            a.add(out(table, r));
        }
        return a;
    }

    /** Parses "yyyy-MM-dd[ HH:mm[:ss]]" where hour 24 is 00 of the same day (the app's "kk"). */
    static LocalDateTime parse(String s) {
        Matcher m = s == null ? null : DATE.matcher(s.trim());
        if (m == null || !m.matches()) {
            return null;
        }
        try {
            int h = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), h == 24 ? 0 : h,
                    m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    static String norm(String s) {
        LocalDateTime t = parse(s);
        return t == null || t.getYear() < 2000 ? null : t.format(OUT);
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String now() {
        return LocalDateTime.now().format(OUT);
    }
}
