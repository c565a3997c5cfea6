/*
 * Keeps the app's local SQLite store. The first construction copies a prebuilt iOPS.sqlite from
 * the assets into the databases folder, opens it, and leaves that connection in a field that the
 * query and write methods share. Server records arrive as a JSONObject or JSONArray, and the
 * insert…FromJSON methods upsert them: they update by a key column and insert only when nothing
 * matched. Readers run raw SQL, turn rows into entity objects with positional cursorTo… mappers,
 * and then attach related units, locations, equipment, leases and contacts through further by-id
 * lookups. Callers reach the class through getInstance, whose constructor must have opened the
 * connection before any other method runs.
 */
package com.obrefen.iops.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obrefen.iops.entity.Account;
import com.obrefen.iops.entity.AssignedShift;
import com.obrefen.iops.entity.Checklist;
import com.obrefen.iops.entity.ChecklistItem;
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.entity.DailyChecklist;
import com.obrefen.iops.entity.DailyChecklistItem;
import com.obrefen.iops.entity.Equipment;
import com.obrefen.iops.entity.LeaseUnit;
import com.obrefen.iops.entity.Leases;
import com.obrefen.iops.entity.Level;
import com.obrefen.iops.entity.Location;
import com.obrefen.iops.entity.MobileKeyvalue;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.entity.Property;
import com.obrefen.iops.entity.Remarks;
import com.obrefen.iops.entity.Request;
import com.obrefen.iops.entity.SystemAlert;
import com.obrefen.iops.entity.Task;
import com.obrefen.iops.entity.Team;
import com.obrefen.iops.entity.TeamMember;
import com.obrefen.iops.entity.ToiletFeedback;
import com.obrefen.iops.entity.ToiletFeedbackLocation;
import com.obrefen.iops.entity.ToiletFeedbackOption;
import com.obrefen.iops.entity.Translations;
import com.obrefen.iops.entity.Unit;
import com.obrefen.iops.entity.User;
import com.obrefen.iops.util.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its tables and seed rows come from the copied asset file, not from onCreate. The
 * SQLiteOpenHelper machinery is used to create the empty database file, for getWritableDatabase,
 * for the onOpen callback and for close.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // The Android's default system path of your application database.
    private String DBPATH;

    /**
     * Serves both as the asset name opened in copydatabase and as the file name under DBPATH, so
     * checkdatabase, openDatabase and checkDatabaseSize all look at the copied file. It is also
     * the name passed to the SQLiteOpenHelper constructor, so the empty file that
     * getWritableDatabase creates sits at the same place the copy overwrites.
     */
    private static final String DBNAME = "iOPS.sqlite";

    /**
     * Raising this number alone changes no tables, because onCreate and onUpgrade are empty and
     * the schema arrives by copying the asset.
     */
    private static final int DBVERSION = 1;

    /**
     * Table names as they appear in the bundled file; they are concatenated into SQL strings and
     * passed to update, insert and delete. Several queries further down spell table names as
     * literals instead (CHECKLIST, UNIT, daily_checklist, request), so renaming a constant does
     * not rename those. SQLite compares identifiers without regard to case, which is why the
     * lowercase spellings still resolve.
     */
    public static final String TABLE_PROPERTY = "PROPERTY";
    public static final String TABLE_MOBILE_MODULE = "MOBILE_MODULE";
    public static final String TABLE_CHECKLIST = "CHECKLIST";
    public static final String TABLE_CHECKLIST_ITEM = "CHECKLIST_ITEM";
    public static final String TABLE_CONTACT = "CONTACT";
    public static final String TABLE_EQUIPMENT = "EQUIPMENT";

    public static final String TABLE_LEASES = "LEASES";
    public static final String TABLE_LEASE_UNIT = "LEASE_UNIT";
    public static final String TABLE_LEVEL = "LEVEL";
    public static final String TABLE_UNIT = "UNIT";
    public static final String TABLE_LOCATION = "LOCATION";
    public static final String TABLE_REMARKS = "REMARKS";
    public static final String TABLE_TRANSLATIONS = "TRANSLATIONS";

    /**
     * REQUEST and TASK rows, like DAILY_CHECKLIST, DAILY_CHECKLIST_ITEM, REMARKS and FEEDBACK, are
     * matched for upserts on the aws_id field of the incoming JSON. The other tables use id or the
     * first key of the object.
     */
    public static final String TABLE_REQUEST = "REQUEST";
    public static final String TABLE_TASK = "TASK";
    public static final String TABLE_SYSTEM_ALERT = "SYSTEM_ALERT";

    /**
     * PERMISSION_SET links a mobile module to a property. The two menu queries list a module only
     * when it has a row here for the chosen property with STATUS 'Active'.
     */
    public static final String TABLE_PERMISSION_SET = "PERMISSION_SET";

    public static final String TABLE_ASSIGNED_SHIFT = "ASSIGNED_SHIFT";
    public static final String TABLE_DAILY_CHECKLIST = "DAILY_CHECKLIST";
    public static final String TABLE_DAILY_CHECKLIST_ITEM = "DAILY_CHECKLIST_ITEM";

    public static final String TABLE_ACCOUNT = "ACCOUNT";

    public static final String TABLE_ACTION_TAKER = "ACTION_TAKER";
    public static final String TABLE_TEAM = "TEAM";
    public static final String TABLE_TEAM_MEMBER = "TEAM_MEMBER";

    /**
     * Key/value rows read back by getKeyvalueById, which matches on the KEY column.
     */
    public static final String TABLE_MOBILE_KEYVALUE = "MOBILE_KEYVALUE";

    public static final String TABLE_FEEDBACK_OPTION = "FEEDBACK_OPTION";
    /**
     * FEEDBACK and FEEDBACK_OPTION rows map to ToiletFeedback and ToiletFeedbackOption. They back
     * the per-location satisfied, history and unresolved counts in the toilet section.
     */
    public static final String TABLE_FEEDBACK = "FEEDBACK";

    // Db object
    private SQLiteDatabase db;

    // Context,system
    private Context mContext;

    /**
     * Singleton created lazily by getInstance; it keeps the db connection and the application
     * context for the life of the process. Neither deleteDB nor closeDatabase clears it, so later
     * getInstance calls return this same object.
     */
    private static DatabaseHelper mInstance = null;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     *
     * @param context
     */
    private DatabaseHelper(Context context) throws IOException {
        // Registers DBNAME and DBVERSION with SQLiteOpenHelper. No database is opened yet; the
        // helper opens one only when getWritableDatabase or getReadableDatabase is called.
        super(context, DBNAME, null, DBVERSION);
        this.mContext = context;
        // dataDir plus /databases/ is Android's default database folder, the same place the helper
        // creates its file. This lets the existence check and openDatabase find the copied file.
        DBPATH = this.mContext.getApplicationInfo().dataDir + "/databases/";

        // The file's presence is the only test: an existing file is opened as it is and the asset
        // is not copied again, even if that file is empty.
        boolean dbexist = checkdatabase();
        if (dbexist) {
            System.out.println("Open Database");
            // Opens a connection straight from the path rather than through the helper. This
            // connection is the one stored in db and used by the readers.
            openDatabase();
        } else {
            System.out.println("Database doesn't exist");
            // First run: copies the asset and then opens it, ending in the same state as the
            // branch above.
            createDatabase();
        }
    }

    /**
     * Builds the helper once from the application context, so the singleton holds no Activity. If
     * the constructor throws IOException, the stack trace is printed, mInstance stays null and
     * null is returned; the next call tries again. The Error that createDatabase throws on a
     * failed copy is not an IOException, so it passes through this catch to the caller.
     */
    public static DatabaseHelper getInstance(Context c) {
        try {
            if (mInstance == null) {
                mInstance = new DatabaseHelper(c.getApplicationContext());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mInstance;
    }

    /**
     * Deletes the database file through the Context, using the full path built from DBPATH and
     * DBNAME. The db field and mInstance keep their references, so later getInstance calls still
     * return this object.
     */
    public void deleteDB(Context c) {
        String mypath = DBPATH + DBNAME;
        c.getApplicationContext().deleteDatabase(mypath);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            String query = "PRAGMA foreign_keys=ON;";
            db.execSQL(query);
        }
    }

    /**
     * Empty because the tables come from the asset. The helper calls it when getWritableDatabase
     * in createDatabase finds no file, which leaves an empty database file for copydatabase to
     * overwrite.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

    }

    /**
     * Does nothing, so a higher DBVERSION leaves an installed database's tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /*
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */

    public void createDatabase() throws IOException {

        // Makes the helper create the databases directory and an empty database file first, so the
        // FileOutputStream in copydatabase has a folder to write into. The copy then replaces the
        // file's contents.
        this.getWritableDatabase();

        try {

            copydatabase();

            openDatabase();

        } catch (IOException e) {

            // Turns the checked IOException into an unchecked Error, so a failed copy escapes
            // getInstance's IOException handler and reaches whoever called getInstance.
            throw new Error("Error copying database");

        }

    }

    /*
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */

    private boolean checkdatabase() {
        // Nothing inside the try throws SQLiteException, so the result is simply whether a file
        // exists at DBPATH + DBNAME.
        boolean checkdb = false;
        try {
            String myPath = DBPATH + DBNAME;
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return checkdb;
    }

    /**
     * Gives the database file's size in megabytes as bytes / 1024 / 1024 in double arithmetic, so
     * nothing is truncated. For example, 5,767,168 bytes gives 5632 KB and then 5.5 MB. A missing
     * file has length 0 and gives 0.0.
     */
    public double checkDatabaseSize() {
        double fileSizeInMB;
        String myPath = DBPATH + DBNAME;
        File dbfile = new File(myPath);
        double bytes = dbfile.length();
        double fileSizeInKB = bytes / 1024;
        fileSizeInMB = fileSizeInKB / 1024;

        return fileSizeInMB;
    }

    /*
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring byte stream.
     */

    private void copydatabase() throws IOException {
        // Streams the asset into the database path in 1024-byte chunks. A 2,500-byte asset, for
        // example, is written as 1024, 1024 and 452 bytes, after which read returns -1 and the
        // loop ends.
        InputStream myinput = mContext.getAssets().open(DBNAME);

        // Builds the target path from dataDir directly rather than from DBPATH; both yield dataDir
        // + /databases/ + DBNAME.
        OutputStream myoutput = new FileOutputStream(mContext
                .getApplicationInfo().dataDir
                + "/databases/" + DBNAME);

        byte[] buffer = new byte[1024];

        int length;

        while ((length = myinput.read(buffer)) > 0) {
            myoutput.write(buffer, 0, length);
        }

        myoutput.flush();

        myoutput.close();

        myinput.close();

    }

    /**
     * Opens DBPATH + DBNAME for reading and writing with no cursor factory and stores the
     * connection in db. A missing or unreadable file raises SQLiteException, which is a subtype of
     * the declared SQLException.
     */
    public void openDatabase() throws SQLException {
        String mypath = DBPATH + DBNAME;
        db = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes the connection held in db and then the helper's own connection. Both are needed
     * because the constructor opened db outside the helper. db keeps pointing at the closed
     * connection, so openDatabase has to run again before further queries.
     */
    public synchronized void closeDatabase() {
        if (db != null)
            db.close();
        super.close();
    }

    /***************************************
     * PUBLIC ACCESS
     ***************/

    public void showAllDatabase() {
        // Runs the sqlite_master query for table names and steps through every row without reading
        // a value.
        Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master "
                        + "WHERE type='table'" + "", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                c.moveToNext();
            }
        }
    }

    /**
     * Prunes rows the app no longer shows, inside one transaction: expired daily checklists, plus
     * DAILY_CHECKLIST, REQUEST, FEEDBACK and CHECKLIST rows whose MOBILE_DISPLAY is exactly the
     * text false. The = comparison is case-sensitive, so False or FALSE rows stay, whereas the
     * readers' LIKE '%true%' filters ignore ASCII case.
     */
    public void clearDatabaseMobileFlag() {
        // Replaces db with the helper's writable connection, which had foreign_keys switched on in
        // onOpen. Every method called afterwards uses this connection.
        db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            // The current time in milliseconds since the epoch, as text. END_DATE is compared
            // against it, so END_DATE has to hold milliseconds for this delete to pick out expired
            // rows.
            String dateToday = String.valueOf(Calendar.getInstance().getTimeInMillis());

            // Only DAILY_CHECKLIST rows are deleted in this step; this method itself deletes no
            // DAILY_CHECKLIST_ITEM or REMARKS rows.
            db.delete(TABLE_DAILY_CHECKLIST, "END_DATE < ? ",
                    new String[]{dateToday});
            db.delete(TABLE_DAILY_CHECKLIST, "MOBILE_DISPLAY=?",
                    new String[]{"false"});

            db.delete(TABLE_REQUEST, "MOBILE_DISPLAY=?",
                    new String[]{"false"});
            db.delete(TABLE_FEEDBACK, "MOBILE_DISPLAY=?",
                    new String[]{"false"});

            db.delete(TABLE_CHECKLIST, "MOBILE_DISPLAY=?",
                    new String[]{"false"});

            // Marks the transaction for commit. Without this, endTransaction would roll back every
            // delete above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // VACUUM cannot run inside a transaction, so it comes after endTransaction. Because it
            // sits in finally, it runs even after a failed delete has rolled the transaction back,
            // and it rebuilds the file to give back freed space.
            db.execSQL("VACUUM");
        }
    }

    /**
     * Empties every table listed in sqlite_master while keeping the tables themselves. Each delete
     * commits on its own, with no surrounding transaction, on whatever connection db currently
     * holds.
     */
    public void clearDatabaseAll() {
        Cursor c = db.rawQuery(
                "SELECT name FROM sqlite_master "
                        + "WHERE type='table'" + "", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // Column 0 is the table name; passing a null where clause deletes all rows of that
                // table.
                db.delete(c.getString(0), null, null);
                c.moveToNext();
            }
        }
    }

    /*********************************************
     * insert all table from JSON Object or Array
     *********************************************/

    public void insertActionTakerFromJSON(Object o) {
        // Upserts action-taker records keyed by the JSON field id. Each object first updates the
        // row whose id column equals that value, using the ContentValues from
        // DatabaseFunction.JSONtoActionTaker. If no row matched, the same values are inserted, and
        // CONFLICT_IGNORE skips the row quietly on a constraint clash. A JSONArray is processed
        // element by element; any other argument writes nothing but still commits an empty
        // transaction.
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                // The key value is read from the JSON field with the same name as the column;
                // getString throws JSONException when the object has no id field.
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_ACTION_TAKER,
                        DatabaseFunction
                                .JSONtoActionTaker((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                // update returns the number of rows matched, so 0 means no row had this id yet.
                // Only then is an insert attempted, which keeps repeated syncs of the same record
                // from adding rows.
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_ACTION_TAKER, null,
                            DatabaseFunction
                                    .JSONtoActionTaker((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                // Each element has to be a JSONObject itself; getJSONObject throws JSONException
                // otherwise, and processing stops at that element.
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_ACTION_TAKER,
                            DatabaseFunction.JSONtoActionTaker(jsonarray
                                    .getJSONObject(i)),
                            IDColumn + " = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_ACTION_TAKER, null,
                                DatabaseFunction.JSONtoActionTaker(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached after a JSONException as well, so records processed before the bad one
        // are committed, and the remaining array elements are skipped.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same update-then-insert pattern for ASSIGNED_SHIFT, keyed by the JSON field id, with values
     * from DatabaseFunction.JSONtoAssignedShift. As in every upsert here, the converter runs a
     * second time for the insert instead of reusing the first result.
     */
    public void insertAssignedShiftFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_ASSIGNED_SHIFT,
                        DatabaseFunction
                                .JSONtoAssignedShift((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_ASSIGNED_SHIFT,
                            null,
                            DatabaseFunction
                                    .JSONtoAssignedShift((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(
                            TABLE_ASSIGNED_SHIFT,
                            DatabaseFunction.JSONtoAssignedShift(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_ASSIGNED_SHIFT,
                                null,
                                DatabaseFunction.JSONtoAssignedShift(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts CHECKLIST rows, but the key column is whichever key the object's iterator yields
     * first, not a fixed name, so the incoming JSON must put the identifying field first. For
     * example, {"id":"C7","status":"New"} updates the row where id = 'C7' and inserts it if none
     * matched. If status came first, the update would match rows by status instead.
     */
    public void insertChecklistFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                // The first key becomes a column name in the where clause, so it must also be a
                // CHECKLIST column. An empty object has no first key: keys().next() then throws
                // NoSuchElementException, which the JSONException handler does not catch.
                String IDColumn = ((JSONObject) o).keys().next();
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(
                        TABLE_CHECKLIST,
                        DatabaseFunction.JSONtoChecklist((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_CHECKLIST,
                            null,
                            DatabaseFunction.JSONtoChecklist((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = jsonarray.getJSONObject(i).keys().next();
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db
                            .update(TABLE_CHECKLIST, DatabaseFunction
                                            .JSONtoChecklist(jsonarray.getJSONObject(i)),
                                    IDColumn + " = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_CHECKLIST,
                                null,
                                DatabaseFunction.JSONtoChecklist(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts CHECKLIST_ITEM rows, keyed like insertChecklistFromJSON by the first key of each
     * object. DatabaseFunction.JSONtoChecklistItem supplies the column values for both the update
     * and the fallback insert.
     */
    public void insertChecklistItemFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = ((JSONObject) o).keys().next();
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(
                        TABLE_CHECKLIST_ITEM,
                        DatabaseFunction
                                .JSONtoChecklistItem((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_CHECKLIST_ITEM,
                            null,
                            DatabaseFunction
                                    .JSONtoChecklistItem((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = jsonarray.getJSONObject(i).keys().next();
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_CHECKLIST_ITEM,
                            DatabaseFunction.JSONtoChecklistItem(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_CHECKLIST_ITEM,
                                null,
                                DatabaseFunction.JSONtoChecklistItem(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts CONTACT rows keyed by id. getContactById resolves every person id in the detail
     * loaders against this table, so a contact absent here leaves those person fields unresolved.
     */
    public void insertContactFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_CONTACT,
                        DatabaseFunction.JSONtoContact((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_CONTACT, null,
                            DatabaseFunction.JSONtoContact((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_CONTACT,
                            DatabaseFunction.JSONtoContact(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_CONTACT,
                                null,
                                DatabaseFunction.JSONtoContact(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts DAILY_CHECKLIST rows matched on aws_id, the same column that getDailyChecklistById
     * and updateDailyChecklistStatus use to find rows. Row values come from
     * DatabaseFunction.JSONtoDailyChecklist.
     */
    public void insertDailyChecklistFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "aws_id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(
                        TABLE_DAILY_CHECKLIST,
                        DatabaseFunction
                                .JSONtoDailyChecklist((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_DAILY_CHECKLIST,
                            null,
                            DatabaseFunction
                                    .JSONtoDailyChecklist((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "aws_id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(
                            TABLE_DAILY_CHECKLIST,
                            DatabaseFunction.JSONtoDailyChecklist(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_DAILY_CHECKLIST,
                                null,
                                DatabaseFunction.JSONtoDailyChecklist(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts DAILY_CHECKLIST_ITEM rows matched on aws_id, the key that the item readers,
     * updateDailyChecklistItemStatus and changeDailyChecklistItemStatus compare against.
     */
    public void insertDailyChecklistItemFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "aws_id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(
                        TABLE_DAILY_CHECKLIST_ITEM,
                        DatabaseFunction
                                .JSONtoDailyChecklistItem((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_DAILY_CHECKLIST_ITEM,
                            null,
                            DatabaseFunction
                                    .JSONtoDailyChecklistItem((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "aws_id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(
                            TABLE_DAILY_CHECKLIST_ITEM,
                            DatabaseFunction
                                    .JSONtoDailyChecklistItem(jsonarray
                                            .getJSONObject(i)), IDColumn
                                    + " = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_DAILY_CHECKLIST_ITEM,
                                null,
                                DatabaseFunction
                                        .JSONtoDailyChecklistItem(jsonarray
                                                .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts EQUIPMENT rows keyed by id. getEquipmentById and the daily checklist joins look
     * equipment up by SERIAL_NO instead, so those lookups find a row only when its SERIAL_NO is
     * set.
     */
    public void insertEquipmentFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_EQUIPMENT,
                        DatabaseFunction.JSONtoEquipment((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_EQUIPMENT, null,
                            DatabaseFunction.JSONtoEquipment((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db
                            .update(TABLE_EQUIPMENT, DatabaseFunction
                                            .JSONtoEquipment(jsonarray.getJSONObject(i)),
                                    IDColumn + " = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_EQUIPMENT,
                                null,
                                DatabaseFunction.JSONtoEquipment(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts LEASES rows keyed by the first key of each object, as in insertChecklistFromJSON.
     */
    public void insertLeasesFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = ((JSONObject) o).keys().next();
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_LEASES,
                        DatabaseFunction.JSONtoLeases((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_LEASES, null,
                            DatabaseFunction.JSONtoLeases((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = jsonarray.getJSONObject(i).keys().next();
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db
                            .update(TABLE_LEASES, DatabaseFunction
                                            .JSONtoLeases(jsonarray.getJSONObject(i)),
                                    IDColumn + " = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_LEASES, null,
                                DatabaseFunction.JSONtoLeases(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts LEASE_UNIT rows by first key. Handover checklists and lease-unit daily checklists
     * join through this table to UNIT and LEASES.
     */
    public void insertLeaseUnitFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = ((JSONObject) o).keys().next();
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_LEASE_UNIT,
                        DatabaseFunction.JSONtoLeaseUnit((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_LEASE_UNIT, null,
                            DatabaseFunction.JSONtoLeaseUnit((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = jsonarray.getJSONObject(i).keys().next();
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_LEASE_UNIT,
                            DatabaseFunction.JSONtoLeaseUnit(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_LEASE_UNIT, null,
                                DatabaseFunction.JSONtoLeaseUnit(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts LEVEL rows by first key; getUnitById attaches these through a unit's LEVEL_ID.
     */
    public void insertLevelFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = ((JSONObject) o).keys().next();
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_LEVEL,
                        DatabaseFunction.JSONtoLevel((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_LEVEL, null,
                            DatabaseFunction.JSONtoLevel((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = jsonarray.getJSONObject(i).keys().next();
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_LEVEL,
                            DatabaseFunction.JSONtoLevel(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_LEVEL, null,
                                DatabaseFunction.JSONtoLevel(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts LOCATION rows keyed by id. The toilet screens read this same table, filtered on
     * location_type 'Toilet'.
     */
    public void insertLocationFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_LOCATION,
                        DatabaseFunction.JSONtoLocation((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_LOCATION, null,
                            DatabaseFunction.JSONtoLocation((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_LOCATION,
                            DatabaseFunction.JSONtoLocation(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_LOCATION,
                                null,
                                DatabaseFunction.JSONtoLocation(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts FEEDBACK rows matched on aws_id. Their FEEDBACK_TYPE, REPORTED_DATETIME,
     * RESOLVED_DATETIME and STATUS drive the satisfied, history and unresolved counts further
     * down.
     */
    public void insertFeedbackFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "aws_id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db
                        .update(TABLE_FEEDBACK, DatabaseFunction
                                        .JSONtoFeedback((JSONObject) o),
                                IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_FEEDBACK, null,
                            DatabaseFunction.JSONtoFeedback((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "aws_id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db
                            .update(TABLE_FEEDBACK, DatabaseFunction
                                            .JSONtoFeedback(jsonarray.getJSONObject(i)),
                                    IDColumn + " = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_FEEDBACK, null,
                                DatabaseFunction.JSONtoFeedback(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts FEEDBACK_OPTION rows keyed by id; getToiletOption lists them per property.
     */
    public void insertFeedbackOptionFromJson(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_FEEDBACK_OPTION,
                        DatabaseFunction
                                .JSONtoFeedbackOption((JSONObject) o),
                        IDColumn + " = ? ", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_FEEDBACK_OPTION,
                            null,
                            DatabaseFunction
                                    .JSONtoFeedbackOption((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(
                            TABLE_FEEDBACK_OPTION,
                            DatabaseFunction.JSONtoFeedbackOption(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_FEEDBACK_OPTION,
                                null,
                                DatabaseFunction.JSONtoFeedbackOption(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts MOBILE_MODULE rows keyed by id. The menu queries read their PARENT_MOBILE_MODULE,
     * STATUS and SN columns.
     */
    public void insertMobileModuleFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_MOBILE_MODULE,
                        DatabaseFunction.JSONtoMobileModule((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_MOBILE_MODULE, null,
                            DatabaseFunction.JSONtoMobileModule((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_MOBILE_MODULE,
                            DatabaseFunction.JSONtoMobileModule(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_MOBILE_MODULE,
                                null,
                                DatabaseFunction.JSONtoMobileModule(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts PROPERTY rows keyed by id; getPropertyByID and the location and equipment pickers
     * join against them.
     */
    public void insertPropertyFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_PROPERTY,
                        DatabaseFunction.JSONtoProperty((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_PROPERTY, null,
                            DatabaseFunction.JSONtoProperty((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_PROPERTY,
                            DatabaseFunction.JSONtoProperty(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_PROPERTY, null,
                                DatabaseFunction.JSONtoProperty(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts PERMISSION_SET rows keyed by id. These rows decide which modules the property menus
     * show.
     */
    public void insertPermissionSetFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_PERMISSION_SET, DatabaseFunction
                                .JSONtoPermissionSet((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_PERMISSION_SET, null,
                            DatabaseFunction.JSONtoPermissionSet((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_PERMISSION_SET, DatabaseFunction
                            .JSONtoPermissionSet(jsonarray.getJSONObject(i)),
                            IDColumn + " = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_PERMISSION_SET, null,
                                DatabaseFunction.JSONtoPermissionSet(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts REMARKS rows on aws_id inside one transaction; insertRemarksToDB performs the same
     * writes without one.
     */
    public void insertRemarksFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "aws_id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db
                        .update(TABLE_REMARKS, DatabaseFunction.JSONtoRemarks((JSONObject) o),
                                IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_REMARKS, null,
                            DatabaseFunction.JSONtoRemarks((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "aws_id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_REMARKS,
                            DatabaseFunction.JSONtoRemarks(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_REMARKS, null, DatabaseFunction
                                        .JSONtoRemarks(jsonarray.getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts REQUEST rows on aws_id. The request readers and the two request updates find rows by
     * REQUEST_ID instead.
     */
    public void insertRequestFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "aws_id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_REQUEST,
                        DatabaseFunction.JSONtoRequest((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_REQUEST, null,
                            DatabaseFunction.JSONtoRequest((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "aws_id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_REQUEST,
                            DatabaseFunction.JSONtoRequest(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_REQUEST, null,
                                DatabaseFunction.JSONtoRequest(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts TRANSLATIONS rows keyed by id.
     */
    public void insertTranslationFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_TRANSLATIONS,
                        DatabaseFunction.JSONtoTranslation((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_TRANSLATIONS, null,
                            DatabaseFunction.JSONtoTranslation((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_TRANSLATIONS,
                            DatabaseFunction.JSONtoTranslation(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_TRANSLATIONS, null,
                                DatabaseFunction.JSONtoTranslation(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts UNIT rows by the first key of each object. Many checklist queries join UNIT on ID,
     * so that first key needs to be the unit id for updates to hit the intended row.
     */
    public void insertUnitFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = ((JSONObject) o).keys().next();
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_UNIT,
                        DatabaseFunction.JSONtoUnit((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_UNIT, null,
                            DatabaseFunction.JSONtoUnit((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = jsonarray.getJSONObject(i).keys().next();
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_UNIT,
                            DatabaseFunction.JSONtoUnit(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_UNIT, null,
                                DatabaseFunction.JSONtoUnit(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Same update-then-insert of remarks keyed by aws_id as insertRemarksFromJSON, but with no
     * transaction. Each statement commits on its own, so a JSONException midway leaves earlier
     * elements stored. The literal table name REMARKS equals TABLE_REMARKS.
     */
    public void insertRemarksToDB(Object o) {
        try {
            String table = "REMARKS";
            if (o instanceof JSONObject) {
                String IDColumn = "aws_id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db
                        .update(table, DatabaseFunction.JSONtoRemarks((JSONObject) o),
                                "aws_id = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(table, null,
                            DatabaseFunction.JSONtoRemarks((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "aws_id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(table, DatabaseFunction
                                    .JSONtoRemarks(jsonarray.getJSONObject(i)),
                            "aws_id = ?", new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(table, null, DatabaseFunction
                                        .JSONtoRemarks(jsonarray.getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts SYSTEM_ALERT rows keyed by id; updateSystemAlertStatus later changes the same rows
     * by ID.
     */
    public void insertSystemAlertFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_SYSTEM_ALERT,
                        DatabaseFunction.JSONtoSystemAlert((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_SYSTEM_ALERT,
                            null,
                            DatabaseFunction.JSONtoSystemAlert((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_SYSTEM_ALERT,
                            DatabaseFunction.JSONtoSystemAlert(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_SYSTEM_ALERT,
                                null,
                                DatabaseFunction.JSONtoSystemAlert(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts TASK rows on aws_id. getTaskById and the two task updates address tasks by TASK_ID.
     */
    public void insertTaskFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "aws_id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_TASK,
                        DatabaseFunction.JSONtoTask((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_TASK, null,
                            DatabaseFunction.JSONtoTask((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "aws_id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_TASK,
                            DatabaseFunction.JSONtoTask(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_TASK, null,
                                DatabaseFunction.JSONtoTask(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts ACCOUNT rows keyed by id. Requests resolve their tenant against these through
     * getAccountById's prefix match.
     */
    public void insertAccountFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_ACCOUNT,
                        DatabaseFunction.JSONtoAccount((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(
                            TABLE_ACCOUNT,
                            null,
                            DatabaseFunction.JSONtoAccount((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_ACCOUNT,
                            DatabaseFunction.JSONtoAccount(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(
                                TABLE_ACCOUNT,
                                null,
                                DatabaseFunction.JSONtoAccount(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts TEAM rows keyed by id.
     */
    public void insertTeamFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_TEAM,
                        DatabaseFunction.JSONtoTeam((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_TEAM, null,
                            DatabaseFunction.JSONtoTeam((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_TEAM,
                            DatabaseFunction.JSONtoTeam(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_TEAM, null,
                                DatabaseFunction.JSONtoTeam(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts TEAM_MEMBER rows keyed by id; getTeamMemberbyTeamId lists them by their TEAM column
     * for a request's team.
     */
    public void insertTeamMemberFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_TEAM_MEMBER,
                        DatabaseFunction.JSONtoTeamMember((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_TEAM_MEMBER, null,
                            DatabaseFunction.JSONtoTeamMember((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_TEAM_MEMBER,
                            DatabaseFunction.JSONtoTeamMember(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_TEAM_MEMBER, null,
                                DatabaseFunction.JSONtoTeamMember(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts MOBILE_KEYVALUE rows keyed by id, while getKeyvalueById reads them back by KEY.
     */
    public void insertMobileKeyvalueFromJSON(Object o) {
        db.beginTransaction();
        try {
            if (o instanceof JSONObject) {
                String IDColumn = "id";
                String IDValue = ((JSONObject) o).getString(IDColumn);
                int rowsUpdated = db.update(TABLE_MOBILE_KEYVALUE,
                        DatabaseFunction.JSONtoMobileKeyvalue((JSONObject) o),
                        IDColumn + " = ?", new String[]{IDValue});
                if (rowsUpdated <= 0) {
                    db.insertWithOnConflict(TABLE_MOBILE_KEYVALUE, null,
                            DatabaseFunction.JSONtoMobileKeyvalue((JSONObject) o),
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            } else if (o instanceof JSONArray) {
                JSONArray jsonarray = (JSONArray) o;
                for (int i = 0; i < jsonarray.length(); i++) {
                    String IDColumn = "id";
                    String IDValue = jsonarray.getJSONObject(i).getString(
                            IDColumn);
                    int rowsUpdated = db.update(TABLE_MOBILE_KEYVALUE,
                            DatabaseFunction.JSONtoMobileKeyvalue(jsonarray
                                    .getJSONObject(i)), IDColumn + " = ?",
                            new String[]{IDValue});
                    if (rowsUpdated <= 0) {
                        db.insertWithOnConflict(TABLE_MOBILE_KEYVALUE, null,
                                DatabaseFunction.JSONtoMobileKeyvalue(jsonarray
                                        .getJSONObject(i)),
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /****************************
     * insert generic to cursor *
     ****************************/
    private Object cursorToObject(String table, Cursor cursor) {
        // Generic row-to-entity conversion. It copies every column of the current row into a
        // JSONObject under the lowercased column name, then lets Gson build the entity class
        // chosen by the table name. Every value goes in as the string from getString. An
        // unrecognised table returns the initial empty Property.
        Object emp = new Property();
        Gson gson = new Gson();
        String[] columnname = cursor.getColumnNames();
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < columnname.length; i++) {
                // A NULL column yields a null value, and JSONObject.put with null removes the key,
                // so Gson leaves that field at its default.
                json.put(columnname[i].toLowerCase(), cursor.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Table names compare without regard to case. Gson fills a field only when its name
        // matches a lowercased column name.
        if (table.equalsIgnoreCase(TABLE_PROPERTY)) {
            emp = gson.fromJson(json.toString(), Property.class);
        } else if (table.equalsIgnoreCase(TABLE_MOBILE_MODULE)) {
            emp = gson.fromJson(json.toString(), MobileModule.class);
        } else if (table.equalsIgnoreCase(TABLE_CHECKLIST)) {
            emp = gson.fromJson(json.toString(), Checklist.class);
        } else if (table.equalsIgnoreCase(TABLE_CHECKLIST_ITEM)) {
            emp = gson.fromJson(json.toString(), ChecklistItem.class);
        } else if (table.equalsIgnoreCase(TABLE_CONTACT)) {
            emp = gson.fromJson(json.toString(), Contact.class);
        } else if (table.equalsIgnoreCase(TABLE_EQUIPMENT)) {
            emp = gson.fromJson(json.toString(), Equipment.class);
        } else if (table.equalsIgnoreCase(TABLE_LEASES)) {
            emp = gson.fromJson(json.toString(), Leases.class);
        } else if (table.equalsIgnoreCase(TABLE_LEASE_UNIT)) {
            emp = gson.fromJson(json.toString(), LeaseUnit.class);
        } else if (table.equalsIgnoreCase(TABLE_LEVEL)) {
            emp = gson.fromJson(json.toString(), Level.class);
        } else if (table.equalsIgnoreCase(TABLE_REMARKS)) {
            emp = gson.fromJson(json.toString(), Remarks.class);
        } else if (table.equalsIgnoreCase(TABLE_TRANSLATIONS)) {
            emp = gson.fromJson(json.toString(), Translations.class);
        } else if (table.equalsIgnoreCase(TABLE_UNIT)) {
            emp = gson.fromJson(json.toString(), Unit.class);
        } else if (table.equalsIgnoreCase(TABLE_LOCATION)) {
            emp = gson.fromJson(json.toString(), Location.class);
        }
        return emp;
    }

    /*****************************
     * insert specific to cursor *
     *****************************/

    private Property cursorToProperty(Cursor cursor) {
        // The mappers below read columns by position from the current row, so they depend on each
        // table's column order in the bundled file and on queries selecting that table's columns
        // first. Property reads columns 0, 1, 2, 5 and 6; columns 3 and 4 are not read.
        Property obj = new Property();
        obj.setId(cursor.getString(0));
        obj.setName(cursor.getString(1));
        obj.setShortcode(cursor.getString(2));
        obj.setLogoURL(cursor.getString(5));
        obj.setProjectCompanyName(cursor.getString(6));
        return obj;
    }

    /**
     * Reads MOBILE_MODULE columns 0 to 6 and 9 to 11. The menu queries select mm.* first, so these
     * positions are the module table's own.
     */
    private MobileModule cursorToMobileModule(Cursor cursor) {
        MobileModule obj = new MobileModule();
        obj.setId(cursor.getString(0));
        obj.setModuleName(cursor.getString(1));
        obj.setProcessType(cursor.getString(2));
        obj.setSn(cursor.getString(3));
        obj.setApp(cursor.getString(4));
        obj.setStatus(cursor.getString(5));
        obj.setIconImg(cursor.getString(6));
        obj.setParentMobileModule(cursor.getString(9));
        obj.setType(cursor.getString(10));
        obj.setShiftAssignment(cursor.getString(11));
        return obj;
    }

    /**
     * Reads CHECKLIST columns 0 to 27 and 30 to 50. The handover and takeover searches append
     * UNIT_NUMBER or TENANT after c.*, at positions past these, which are not read.
     */
    private Checklist cursorToChecklist(Cursor cursor) {
        Checklist obj = new Checklist();
        obj.setId(cursor.getString(0));
        obj.setUnitId(cursor.getString(1));
        obj.setLocationId(cursor.getString(2));
        obj.setLeaseUnitId(cursor.getString(3));
        obj.setEquipmentId(cursor.getString(4));
        obj.setMobileModuleId(cursor.getString(5));
        obj.setRecordType(cursor.getString(6));
        obj.setSession(cursor.getString(7));
        obj.setAcceptanceOfUnit(cursor.getString(8));
        obj.setTargetDate(cursor.getString(9));
        obj.setCreated(cursor.getString(10));
        obj.setStatus(cursor.getString(11));
        obj.setExpectedDate(cursor.getString(12));
        obj.setSignedOffDate(cursor.getString(13));
        obj.setAuthorisedPersonSignatureImg(cursor.getString(14));
        obj.setPicSignatureImg(cursor.getString(15));
        obj.setCompanyStampImg(cursor.getString(16));
        obj.setAuthorisedPersonId(cursor.getString(17));
        obj.setPicId(cursor.getString(18));
        obj.setPercentageCompleted(cursor.getString(19));
        obj.setAuthorisedPersonName(cursor.getString(20));
        obj.setAuthorisedPersonTitle(cursor.getString(21));
        obj.setAuthorisedPersonEmail(cursor.getString(22));
        obj.setAuthorisedPersonPhone(cursor.getString(23));
        obj.setPicName(cursor.getString(24));
        obj.setPicTitle(cursor.getString(25));
        obj.setPicEmail(cursor.getString(26));
        obj.setPicPhone(cursor.getString(27));

        // Columns 28 and 29 are skipped; the second authorised person and the second PIC start at
        // column 30.
        obj.setAuthorisedPerson2Id(cursor.getString(30));
        obj.setAuthorisedPerson2Name(cursor.getString(31));
        obj.setAuthorisedPerson2Phone(cursor.getString(32));
        obj.setAuthorisedPerson2Position(cursor.getString(33));
        obj.setAuthorisedPerson2Email(cursor.getString(34));
        obj.setAuthorisedPerson2SignatureUrl(cursor.getString(35));
        obj.setPic2Id(cursor.getString(36));
        obj.setPic2Name(cursor.getString(37));
        obj.setPic2Phone(cursor.getString(38));
        obj.setPic2Position(cursor.getString(39));
        obj.setPic2Email(cursor.getString(40));
        obj.setPic2SignatureUrl(cursor.getString(41));

        obj.setAuthorisedPersonNRIC(cursor.getString(42));
        obj.setPicNRIC(cursor.getString(43));

        obj.setAuthorisedPerson2NRIC(cursor.getString(44));
        obj.setPic2NRIC(cursor.getString(45));

        obj.setLastUpdatedBy(cursor.getString(46));
        obj.setLastUpdatedDateTime(cursor.getString(47));

        obj.setPdfURL(cursor.getString(48));
        obj.setPdfDocumentNo(cursor.getString(49));

        obj.setMobileDisplay(cursor.getString(50));
        return obj;
    }

    /**
     * Reads columns 0 to 11 and 14; the item's remark text comes from column 14.
     */
    private ChecklistItem cursorToChecklistItem(Cursor cursor) {
        ChecklistItem obj = new ChecklistItem();
        obj.setId(cursor.getString(0));
        obj.setChecklistId(cursor.getString(1));
        obj.setChecklistItemId(cursor.getString(2));
        obj.setPicId(cursor.getString(3));
        obj.setSn(cursor.getString(4));
        obj.setConditions(cursor.getString(5));
        obj.setStatus(cursor.getString(6));
        obj.setDescription(cursor.getString(7));
        obj.setNumber(cursor.getString(8));
        obj.setActual_date(cursor.getString(9));
        obj.setAction_date(cursor.getString(10));
        obj.setType(cursor.getString(11));
        obj.setRemark(cursor.getString(14));
        return obj;
    }

    /**
     * Reads CONTACT columns 0 to 10 and 13 to 16; columns 11 and 12 are not read.
     */
    private Contact cursorToContact(Cursor cursor) {
        Contact obj = new Contact();
        obj.setId(cursor.getString(0));
        obj.setManagerId(cursor.getString(1));
        obj.setName(cursor.getString(2));
        obj.setEmail(cursor.getString(3));
        obj.setFax(cursor.getString(4));
        obj.setMobile(cursor.getString(5));
        obj.setPhone(cursor.getString(6));
        obj.setUsername(cursor.getString(7));
        obj.setPassword(cursor.getString(8));
        obj.setTitle(cursor.getString(9));
        obj.setDepartment(cursor.getString(10));
        obj.setNRIC(cursor.getString(13));
        obj.setProfilePictureUrl(cursor.getString(14));
        obj.setRecordtype_name(cursor.getString(15));
        obj.setPublic_contact_info(cursor.getString(16));
        return obj;
    }

    /**
     * Reads EQUIPMENT columns 0 to 34 in order. SERIAL_NO, which the equipment lookups match on,
     * comes from column 29.
     */
    private Equipment cursorToEquipment(Cursor cursor) {
        Equipment obj = new Equipment();
        obj.setId(cursor.getString(0));
        obj.setAei_work_update(cursor.getString(1));
        obj.setCapacity_kw(cursor.getString(2));
        obj.setCapacity_litres(cursor.getString(3));
        obj.setCapacity_rt(cursor.getString(4));
        obj.setDate_of_purchase(cursor.getString(5));
        obj.setDischarge_location(cursor.getString(6));
        obj.setEquipment_category(cursor.getString(7));
        obj.setEquipment_name(cursor.getString(8));
        obj.setEquipment_id(cursor.getString(9));
        obj.setEquipment_level(cursor.getString(10));
        obj.setEquipment_location(cursor.getString(11));
        obj.setEquipment_mode(cursor.getString(12));
        obj.setEquipment_quantity(cursor.getString(13));
        obj.setEquipment_type(cursor.getString(14));
        obj.setEquipment_unit(cursor.getString(15));
        obj.setEquipment_value(cursor.getString(16));
        obj.setFixed_asset_id(cursor.getString(17));
        obj.setInstallation_date(cursor.getString(18));
        obj.setLife_span_years(cursor.getString(19));
        obj.setManufacturer(cursor.getString(20));
        obj.setMobile_module(cursor.getString(21));
        obj.setModel(cursor.getString(22));
        obj.setMotor_kw(cursor.getString(23));
        obj.setPerson_in_charge(cursor.getString(24));
        obj.setPicture_rich_text(cursor.getString(25));
        obj.setProperty_id(cursor.getString(26));
        obj.setRemarks(cursor.getString(27));
        obj.setReplacement_parts(cursor.getString(28));
        obj.setSerial_no(cursor.getString(29));
        obj.setServing_description(cursor.getString(30));
        obj.setServing_level(cursor.getString(31));
        obj.setServing_location(cursor.getString(32));
        obj.setServing_unit(cursor.getString(33));
        obj.setVoltage_phase(cursor.getString(34));
        return obj;
    }

    /**
     * Reads the first four LEASES columns; TENANT in column 2 is what the handover search matches
     * against.
     */
    private Leases cursorToLeases(Cursor cursor) {
        Leases obj = new Leases();
        obj.setId(cursor.getString(0));
        obj.setPropertyId(cursor.getString(1));
        obj.setTenant(cursor.getString(2));
        obj.setTenant_c(cursor.getString(3));
        return obj;
    }

    /**
     * Reads columns 0 to 7. LEASE_ID and UNIT_ID in columns 1 and 2 are what getLeaseUnitById
     * follows.
     */
    private LeaseUnit cursorToLeaseUnit(Cursor cursor) {
        LeaseUnit obj = new LeaseUnit();
        obj.setId(cursor.getString(0));
        obj.setLeaseId(cursor.getString(1));
        obj.setUnitId(cursor.getString(2));
        obj.setTargetFitOutDate(cursor.getString(3));
        obj.setTarget_hand_over_date(cursor.getString(4));
        obj.setCreated_at(cursor.getString(5));
        obj.setUpdated_at(cursor.getString(6));
        obj.setMobile_module(cursor.getString(7));
        return obj;
    }

    /**
     * Reads LEVEL columns 0 to 6.
     */
    private Level cursorToLevel(Cursor cursor) {
        Level obj = new Level();
        obj.setId(cursor.getString(0));
        obj.setPropertyId(cursor.getString(1));
        obj.setLevelName(cursor.getString(2));
        obj.setFloorPlanImg(cursor.getString(3));
        obj.setFloorPlanDate(cursor.getString(4));
        obj.setNla(cursor.getString(5));
        obj.setGfa(cursor.getString(6));
        return obj;
    }

    /**
     * Column 0 goes into the aws id and column 9 into the id; columns 6 and 7 are not read.
     */
    private Remarks cursorToRemarks(Cursor cursor) {
        Remarks obj = new Remarks();
        obj.setAwsId(cursor.getString(0));
        obj.setChecklistItemId(cursor.getString(1));
        obj.setPicId(cursor.getString(2));
        obj.setImage(cursor.getString(3));
        obj.setRemarks(cursor.getString(4));
        obj.setType(cursor.getString(5));
        obj.setActionDate(cursor.getString(8));
        obj.setId(cursor.getString(9));
        obj.setDailyChecklistItemId(cursor.getString(10));
        obj.setRequestId(cursor.getString(11));
        obj.setTaskId(cursor.getString(12));

        obj.setObject_id(cursor.getString(13));
        obj.setObject_type(cursor.getString(14));

        return obj;
    }

    /**
     * Reads TRANSLATIONS columns 0 to 5 and 8.
     */
    private Translations cursorToTranslations(Cursor cursor) {
        Translations obj = new Translations();
        obj.setId(cursor.getString(0));
        obj.setChecklistItemId(cursor.getString(1));
        obj.setShortLabel(cursor.getString(2));
        obj.setDescription(cursor.getString(3));
        obj.setConditions(cursor.getString(4));
        obj.setLanguage(cursor.getString(5));
        obj.setDailyChecklistItemId(cursor.getString(8));
        return obj;
    }

    /**
     * Reads UNIT columns 0 to 5. PROPERTY_ID in column 1 and LEVEL_ID in column 3 are what
     * getUnitById follows.
     */
    private Unit cursorToUnit(Cursor cursor) {
        Unit obj = new Unit();
        obj.setId(cursor.getString(0));
        obj.setPropertyId(cursor.getString(1));
        obj.setUnitNumber(cursor.getString(2));
        obj.setLevelId(cursor.getString(3));
        obj.setFloorPlanImg(cursor.getString(4));
        obj.setMobile_module(cursor.getString(5));
        return obj;
    }

    /**
     * Reads LOCATION columns 0 to 4 and 7 to 14. cursorToToiletLocation reads the same table
     * including columns 5 and 6.
     */
    private Location cursorToLocation(Cursor cursor) {
        Location obj = new Location();
        obj.setId(cursor.getString(0));
        obj.setPropertyId(cursor.getString(1));
        obj.setLevelId(cursor.getString(2));
        obj.setName(cursor.getString(3));
        obj.setLocationType(cursor.getString(4));
        obj.setServicingStartDate(cursor.getString(7));
        obj.setServiceIntervalsMonths(cursor.getString(8));
        obj.setServiceIntervalsDays(cursor.getString(9));
        obj.setServiceDescription(cursor.getString(10));
        obj.setDescription(cursor.getString(11));
        obj.setChecklistId(cursor.getString(12));
        obj.setMobile_module(cursor.getString(13));
        obj.setDailyChecklistId(cursor.getString(14));
        return obj;
    }

    /**
     * Column 0 goes into aws_id and column 1 into id, the reverse of CHECKLIST's layout; the rest
     * are scattered columns up to 55. The daily checklist queries select c.* first, so these
     * positions are DAILY_CHECKLIST's own, and any appended name column is not read.
     */
    private DailyChecklist cursorToDailyChecklist(Cursor cursor) {
        DailyChecklist obj = new DailyChecklist();
        obj.setId(cursor.getString(1));
        obj.setAws_id(cursor.getString(0));
        obj.setChecklist_master_id(cursor.getString(17));
        obj.setDescription(cursor.getString(19));
        obj.setEquipment_id(cursor.getString(20));
        obj.setLast_update_datetime(cursor.getString(22));
        obj.setLast_updated_by(cursor.getString(23));
        obj.setLast_updated_from(cursor.getString(24));
        obj.setLease_unit_id(cursor.getString(25));
        obj.setLocation_id(cursor.getString(26));
        obj.setMobile_display(cursor.getString(27));
        obj.setMobile_module_id(cursor.getString(28));
        obj.setPercentage_completed(cursor.getString(31));
        obj.setPerson_in_charge_id(cursor.getString(32));
        obj.setRemarks(cursor.getString(46));
        obj.setSession(cursor.getString(47));
        obj.setStatus(cursor.getString(50));
        obj.setTarget_date(cursor.getString(51));
        obj.setType(cursor.getString(52));
        obj.setUnit_id(cursor.getString(53));
        obj.setStart_date(cursor.getString(54));
        obj.setEnd_date(cursor.getString(55));
        return obj;
    }

    /**
     * Reads DAILY_CHECKLIST_ITEM columns 0 to 18, with the aws id at 0 and the id at 1.
     */
    private DailyChecklistItem cursorToDailyChecklistItem(Cursor cursor) {
        DailyChecklistItem obj = new DailyChecklistItem();
        obj.setAws_id(cursor.getString(0));
        obj.setId(cursor.getString(1));
        obj.setChecklist_master_item_id(cursor.getString(2));
        obj.setActual_datetime(cursor.getString(3));
        obj.setLast_update_datetime(cursor.getString(4));
        obj.setCondition(cursor.getString(5));
        obj.setDaily_checklist_id(cursor.getString(6));
        obj.setChecklist_id(cursor.getString(7));
        obj.setDescription(cursor.getString(8));
        obj.setIssue_types(cursor.getString(9));
        obj.setItem_type(cursor.getString(10));
        obj.setLast_updated_from(cursor.getString(11));
        obj.setNumber(cursor.getString(12));
        obj.setParent_checklist_item_id(cursor.getString(13));
        obj.setPerson_in_charge_id(cursor.getString(14));
        obj.setRemarks(cursor.getString(15));
        obj.setSn(cursor.getString(16));
        obj.setStatus(cursor.getString(17));
        obj.setUnit(cursor.getString(18));
        return obj;
    }

    /**
     * Reads ASSIGNED_SHIFT columns 0 to 6; FROM_TIME (1) and TO_TIME (5) are the bounds
     * getAssignedShiftByMobileModule filters on.
     */
    private AssignedShift cursorToAssignedShift(Cursor cursor) {
        AssignedShift obj = new AssignedShift();
        obj.setId(cursor.getString(0));
        obj.setFrom_time(cursor.getString(1));
        obj.setMobile_module(cursor.getString(2));
        obj.setShift(cursor.getString(3));
        obj.setStatus(cursor.getString(4));
        obj.setTo_time(cursor.getString(5));
        obj.setProperty_id(cursor.getString(6));
        return obj;
    }

    /**
     * Reads FEEDBACK_OPTION columns 0 to 7.
     */
    private ToiletFeedbackOption cursorToFeedbackOption(Cursor cursor) {
        ToiletFeedbackOption obj = new ToiletFeedbackOption();
        obj.setId(cursor.getString(0));
        obj.setFeedback_description(cursor.getString(1));
        obj.setFeedback_name(cursor.getString(2));
        obj.setApp_setting_id(cursor.getString(3));
        obj.setFeedback_option(cursor.getString(4));
        obj.setProperty_id(cursor.getString(5));
        obj.setSn(cursor.getString(6));
        obj.setUrl_image_option(cursor.getString(7));
        return obj;
    }

    /**
     * Reads FEEDBACK columns 0 to 10; the pic id in column 7 is what personInCharge resolves.
     */
    private ToiletFeedback cursorToFeedback(Cursor cursor) {
        ToiletFeedback obj = new ToiletFeedback();
        obj.setAws_id(cursor.getString(0));
        obj.setId(cursor.getString(1));
        obj.setFeedback_id(cursor.getString(2));
        obj.setFeedback_option_id(cursor.getString(3));
        obj.setFeedback_type(cursor.getString(4));
        obj.setLocation_id(cursor.getString(5));
        obj.setReported_datetime(cursor.getString(6));

        obj.setpicid(cursor.getString(7));
        obj.setMobile_display(cursor.getString(8));
        obj.setResolved_datetime(cursor.getString(9));
        obj.setStatus(cursor.getString(10));
        return obj;
    }

    /**
     * Builds a toilet location from LOCATION columns 0 to 14, including created and updated times
     * at 5 and 6.
     */
    private ToiletFeedbackLocation cursorToToiletLocation(Cursor cursor) {
        ToiletFeedbackLocation obj = new ToiletFeedbackLocation();
        obj.setId(cursor.getString(0));
        obj.setProperty_id(cursor.getString(1));
        obj.setLevel_id(cursor.getString(2));
        obj.setName(cursor.getString(3));
        obj.setLocation_type(cursor.getString(4));
        obj.setCreated_at(cursor.getString(5));
        obj.setUpdated_at(cursor.getString(6));
        obj.setServicing_start_date(cursor.getString(7));
        obj.setService_intervals_months(cursor.getString(8));
        obj.setService_intervals_days(cursor.getString(9));
        obj.setServicing_description(cursor.getString(10));
        obj.setDescription(cursor.getString(11));
        obj.setChecklist_id(cursor.getString(12));
        obj.setMobile_module_id(cursor.getString(13));
        obj.setDaily_checklist_id(cursor.getString(14));
        return obj;
    }

    /**
     * Reads SYSTEM_ALERT columns 0 to 10.
     */
    private SystemAlert cursorToSystemAlert(Cursor cursor) {
        SystemAlert obj = new SystemAlert();
        obj.setId(cursor.getString(0));
        obj.setStart_datetime(cursor.getString(1));
        obj.setEnd_datetime(cursor.getString(2));
        obj.setAlert_name(cursor.getString(3));
        obj.setApp_setting_id(cursor.getString(4));
        obj.setDescription(cursor.getString(5));
        obj.setProperty_id(cursor.getString(6));
        obj.setStatus(cursor.getString(7));
        obj.setLast_triggered_by(cursor.getString(8));
        obj.setLast_triggered_datetime(cursor.getString(9));
        obj.setUrl_image_alert(cursor.getString(10));
        return obj;
    }

    /**
     * Reads REQUEST columns 0 to 33. getAllRequestByMMQuery appends c.NAME after r.*, at a
     * position this mapper does not read.
     */
    private Request cursorToRequest(Cursor cursor) {
        Request obj = new Request();
        obj.setAws_id(cursor.getString(0));
        obj.setId(cursor.getString(1));
        obj.setRequest_id(cursor.getString(2));
        obj.setAction_remarks(cursor.getString(3));
        obj.setChecklist(cursor.getString(4));
        obj.setDatetime_closed(cursor.getString(5));
        obj.setDatetime_opened(cursor.getString(6));
        obj.setDept_in_charge(cursor.getString(7));
        obj.setDescription(cursor.getString(8));
        obj.setEquipment(cursor.getString(9));
        obj.setLocation(cursor.getString(10));
        obj.setPerson_in_charge(cursor.getString(11));
        obj.setPlanned_maintenance(cursor.getString(12));
        obj.setProperty(cursor.getString(13));
        obj.setReason(cursor.getString(14));
        obj.setRequested_by(cursor.getString(15));
        obj.setRequested_completion_date(cursor.getString(16));
        obj.setRequest_origin(cursor.getString(17));
        obj.setRequest_type(cursor.getString(18));
        obj.setSeverity(cursor.getString(19));
        obj.setShopper_email(cursor.getString(20));
        obj.setShopper_name(cursor.getString(21));
        obj.setShopper_phone(cursor.getString(22));
        obj.setStatus(cursor.getString(23));
        obj.setTenant(cursor.getString(24));
        obj.setTenant_contact(cursor.getString(25));
        obj.setNotifed(cursor.getString(26));
        obj.setServing_description(cursor.getString(27));
        obj.setLast_update_datetime(cursor.getString(28));
        obj.setLast_updated_from(cursor.getString(29));
        obj.setLast_updated_by(cursor.getString(30));
        obj.setType(cursor.getString(31));
        obj.setTeam(cursor.getString(32));
        obj.setMobile_display(cursor.getString(33));
        return obj;
    }

    /**
     * Reads TASK columns 0 to 38, with the id at 0 and the aws id at 1, the reverse of the request
     * and daily checklist mappers.
     */
    private Task cursorToTask(Cursor cursor) {
        Task obj = new Task();
        obj.setId(cursor.getString(0));
        obj.setAws_id(cursor.getString(1));
        obj.setTask_id(cursor.getString(2));
        obj.setAssigned_to(cursor.getString(3));
        obj.setCall_duration(cursor.getString(4));
        obj.setCall_object_identifier(cursor.getString(5));
        obj.setCall_result(cursor.getString(6));
        obj.setCall_type(cursor.getString(7));
        obj.setComments(cursor.getString(8));
        obj.setCreate_recurring_series_of_tasks(cursor.getString(9));
        obj.setDue_date(cursor.getString(10));
        obj.setEmail(cursor.getString(11));
        obj.setEquipment(cursor.getString(12));
        obj.setEstimated_completion(cursor.getString(13));
        obj.setEstimated_cost(cursor.getString(14));
        obj.setEstimated_work_days(cursor.getString(15));
        obj.setInstructions(cursor.getString(16));
        obj.setLocation(cursor.getString(17));
        obj.setName(cursor.getString(18));
        obj.setPhone(cursor.getString(19));
        obj.setPic_email(cursor.getString(20));
        obj.setPriority(cursor.getString(21));
        obj.setProperty(cursor.getString(22));
        obj.setRecurrence_interval(cursor.getString(23));
        obj.setRelated_id(cursor.getString(24));
        obj.setRelated_to(cursor.getString(25));
        obj.setReminder_date(cursor.getString(26));
        obj.setRepeat_this_task(cursor.getString(27));
        obj.setRequest_id(cursor.getString(28));
        obj.setStatus(cursor.getString(29));
        obj.setSubject(cursor.getString(30));
        obj.setTask_subtype(cursor.getString(31));
        obj.setType(cursor.getString(32));
        obj.setLast_update_datetime(cursor.getString(33));
        obj.setLast_updated_by(cursor.getString(34));
        obj.setLast_updated_from(cursor.getString(35));
        obj.setAction_remarks(cursor.getString(36));
        obj.setDescription(cursor.getString(37));
        obj.setCreated_by(cursor.getString(38));
        return obj;
    }

    /**
     * Reads ACCOUNT columns 0 to 17.
     */
    private Account cursorToAccount(Cursor cursor) {
        Account obj = new Account();
        obj.setId(cursor.getString(0));
        obj.setAccount_name(cursor.getString(1));
        obj.setAccount_short_name(cursor.getString(2));
        obj.setAccount_type(cursor.getString(3));
        obj.setAnnual_turnover(cursor.getString(4));
        obj.setBrand(cursor.getString(5));
        obj.setBusiness_registration_no(cursor.getString(6));
        obj.setCountry_of_origin(cursor.getString(7));
        obj.setCustomer_code(cursor.getString(8));
        obj.setDescription(cursor.getString(9));
        obj.setEntertainment_edutainment(cursor.getString(10));
        obj.setHome_lifestyle_services(cursor.getString(11));
        obj.setParent_account(cursor.getString(12));
        obj.setPhone(cursor.getString(13));
        obj.setShop_name_print(cursor.getString(14));
        obj.setTrade_category(cursor.getString(15));
        obj.setSub_trade_category(cursor.getString(16));
        obj.setWebsite(cursor.getString(17));
        return obj;
    }

    /**
     * TEAM begins with ADMIN_TEAM at column 0; the team's ID is at column 5.
     */
    private Team cursorToTeam(Cursor cursor) {
        Team obj = new Team();
        obj.setAdmin_team(cursor.getString(0));
        obj.setDepartment(cursor.getString(1));
        obj.setDescription(cursor.getString(2));
        obj.setJob_request(cursor.getString(3));
        obj.setJob_type(cursor.getString(4));
        obj.setId(cursor.getString(5));
        obj.setProperty(cursor.getString(6));
        obj.setStatus(cursor.getString(7));
        obj.setTeam_no(cursor.getString(8));
        return obj;
    }

    /**
     * Reads TEAM_MEMBER columns 0 to 6.
     */
    private TeamMember cursorToTeamMember(Cursor cursor) {
        TeamMember obj = new TeamMember();
        obj.setId(cursor.getString(0));
        obj.setIn_charge(cursor.getString(1));
        obj.setMember_no(cursor.getString(2));
        obj.setMember(cursor.getString(3));
        obj.setStart_date(cursor.getString(4));
        obj.setStatus(cursor.getString(5));
        obj.setTeam(cursor.getString(6));
        return obj;
    }

    /**
     * Reads the three MOBILE_KEYVALUE columns: id, key, value.
     */
    private MobileKeyvalue cursorToMobileKeyvalue(Cursor cursor) {
        MobileKeyvalue obj = new MobileKeyvalue();
        obj.setId(cursor.getString(0));
        obj.setKey(cursor.getString(1));
        obj.setValue(cursor.getString(2));
        return obj;
    }

    /***********************************************
     * PROPERTY
     *****************/

    public List<Property> getAllProperty() {
        // Every PROPERTY row in table order. On an empty result moveToFirst fails and isAfterLast
        // is already true, so this loop pattern, used throughout, returns an empty list without
        // error.
        List<Property> properties = new ArrayList<Property>();
        Cursor cursor = db.rawQuery("select * from " + TABLE_PROPERTY, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Property p = cursorToProperty(cursor);
            properties.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return properties;
    }

    /**
     * Returns a new empty Property rather than null when no row has this ID, unlike most by-id
     * lookups here. When several rows match, the last one read is kept.
     */
    public Property getPropertyByID(String id) {
        Property p = new Property();
        Cursor cursor = db.rawQuery(
                "select * from " + TABLE_PROPERTY + " where ID=?",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            p = cursorToProperty(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return p;
    }

    /**
     * count(*) always yields exactly one row, so the -1 start value is replaced by the table's row
     * count.
     */
    public int getPropertyCount() {
        int count = -1;
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE_PROPERTY,
                new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    // select permission for mobile module (select 'MOBILE_MODULE' depend on
    // properties id)
    public List<MobileModule> getAllMobileModuleAndPropertyLevel1(
            String propertyid) {

        // Top level of the module menu for a property: Active modules with an empty-string
        // PARENT_MOBILE_MODULE (a NULL parent does not match) and an Active permission row for the
        // property, ordered by SN. Each gets its checklists and its children from
        // getAllMobileModuleAndPropertyNextLevel. Daily checklists are attached at the child
        // level, not here.
        List<MobileModule> modules = new ArrayList<MobileModule>();
        Cursor cursor = db
                .rawQuery(
                        "select mm.* from MOBILE_MODULE mm, PERMISSION_SET ps where "
                                + "mm.PARENT_MOBILE_MODULE=''"
                                + " AND ps.MOBILE_MODULE_ID=mm.ID"
                                + " AND ps.PROPERTY_ID=?"
                                + " AND ps.STATUS='Active'"
                                + " AND mm.STATUS='Active'"
                                + " order by mm.SN",
                        new String[]{propertyid});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MobileModule p = cursorToMobileModule(cursor);
            modules.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        // The nested queries run after the cursor is closed, over the list already built, so each
        // top-level module adds two more queries plus those of its children.
        for (MobileModule mm : modules) {
            mm.setChecklists(getAllChecklistByMobileModuleMenuAndProperty(
                    mm.getId(), propertyid));
            mm.setChild(getAllMobileModuleAndPropertyNextLevel(propertyid,
                    mm.getId()));
        }
        return modules;
    }

    /**
     * Active children of parentMMid that the property may use, ordered by SN, each with its
     * checklists and its current daily checklists. It does not descend further, so the menu built
     * here has two levels.
     */
    public List<MobileModule> getAllMobileModuleAndPropertyNextLevel(
            String propertyID, String parentMMid) {

        List<MobileModule> modules = new ArrayList<MobileModule>();
        Cursor cursor = db
                .rawQuery(
                        "select mm.* from MOBILE_MODULE mm, PERMISSION_SET ps where "
                                + "mm.PARENT_MOBILE_MODULE=?"
                                + " AND ps.MOBILE_MODULE_ID=mm.ID"
                                + " AND ps.PROPERTY_ID=?"
                                + " AND ps.STATUS='Active'"
                                + " AND mm.STATUS='Active'"
                                + " order by mm.SN", new String[]{
                                parentMMid, propertyID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MobileModule p = cursorToMobileModule(cursor);
            modules.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        for (MobileModule mm : modules) {
            mm.setChecklists(getAllChecklistByMobileModuleMenuAndProperty(
                    mm.getId(), propertyID));
            mm.setDailyChecklists(getAllDailyChecklistByMobileModuleMenuAndProperty(
                    mm.getId(), propertyID));
        }
        return modules;
    }

    /**
     * Module by ID, or null when none matches; with several matches the last row read is kept.
     */
    public MobileModule getMobileModuleById(String id) {
        MobileModule module = null;
        Cursor cursor = db.rawQuery("select * from "
                        + TABLE_MOBILE_MODULE + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            module = cursorToMobileModule(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return module;
    }

    /**
     * Matches PROCESS_TYPE exactly. The query has no ORDER BY, so when several modules share a
     * process type, which one ends up last, and is returned, is up to SQLite.
     */
    public MobileModule getMobileModuleByProcessType(String type) {
        MobileModule module = null;
        Cursor cursor = db.rawQuery("select * from "
                        + TABLE_MOBILE_MODULE + " where PROCESS_TYPE=?",
                new String[]{type});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            module = cursorToMobileModule(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return module;
    }

    /**
     * All checklists whose MOBILE_DISPLAY contains true in any letter case, since SQLite's LIKE
     * ignores ASCII case. No related objects or items are attached.
     */
    public List<Checklist> getAllChecklist() {
        List<Checklist> checklists = new ArrayList<Checklist>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CHECKLIST + " where MOBILE_DISPLAY like '%true%'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Checklist p = cursorToChecklist(cursor);
            checklists.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return checklists;
    }

    /**
     * Visible checklists of one module, each passed through getChecklistDetail, which adds up to
     * nine lookups per checklist.
     */
    public List<Checklist> getAllChecklistByMobileModule(String mobileModuleId) {
        List<Checklist> checklists = new ArrayList<Checklist>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CHECKLIST + " where MOBILE_MODULE_ID=?"
                + " and MOBILE_DISPLAY like '%true%'",
                new String[]{mobileModuleId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Checklist c = cursorToChecklist(cursor);
            checklists.add(c);
            cursor.moveToNext();
        }
        cursor.close();

        for (Checklist c : checklists) {
            // setting down all unit,location,contact
            getChecklistDetail(c);
        }

        return checklists;
    }

    /**
     * Same rows as getAllChecklistByMobileModule, but related objects are not loaded.
     */
    public List<Checklist> getAllChecklistByMobileModuleMenu(
            String mobileModuleId) {
        List<Checklist> checklists = new ArrayList<Checklist>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CHECKLIST + " where MOBILE_MODULE_ID=?"
                + " and MOBILE_DISPLAY like '%true%'",
                new String[]{mobileModuleId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Checklist c = cursorToChecklist(cursor);
            checklists.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return checklists;
    }

    /**
     * Visible checklists of a module whose unit belongs to the property. The join on UNIT drops
     * checklists without a matching UNIT_ID. The property id is tested with LIKE '%id%', a
     * substring match: for propertyID P1, a unit whose PROPERTY_ID is P10 also matches.
     */
    public List<Checklist> getAllChecklistByMobileModuleMenuAndProperty(
            String mobileModuleId, String propertyID) {
        List<Checklist> checklists = new ArrayList<Checklist>();

        Cursor cursor = db.rawQuery(
                "select c.* from CHECKLIST c, UNIT u where "
                        + "c.MOBILE_MODULE_ID=?"
                        + " and c.UNIT_ID=u.ID"
                        + " and u.PROPERTY_ID like ?"
                        + " and c.MOBILE_DISPLAY like '%true%'",
                new String[]{mobileModuleId,
                        "%" + propertyID + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Checklist c = cursorToChecklist(cursor);
            checklists.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return checklists;
    }

    /**
     * Returns null unless a visible checklist has this ID. A found checklist gets its related
     * objects and its items, each item with its PIC contact.
     */
    public Checklist getChecklistById(String id) {
        Checklist c = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CHECKLIST + " where ID=?"
                + " and MOBILE_DISPLAY like '%true%'",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            c = cursorToChecklist(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (c != null) {
            getChecklistDetail(c);
            c.setItemList(getAllChecklistItemByChecklistId(id));
        }

        return c;
    }

    /**
     * Handover search for a module in a property. Checklists reach their unit and tenant through
     * LEASE_UNIT, so those without a lease unit are left out. query is matched as a substring of
     * tenant, status and unit number. An empty query gives '%%', which matches any non-NULL value,
     * so a row drops out only when all three are NULL.
     */
    public List<Checklist> getAllChecklistByMMQueryHandover(String propertyID,
                                                            String mobileModuleId, String sortingRule, String query) {
        List<Checklist> checklists = new ArrayList<Checklist>();

        // sortingRule is pasted after ORDER BY as SQL text, because an ordering cannot be bound as
        // a parameter. It must therefore be an ordering valid for this join, such as u.UNIT_NUMBER
        // asc.
        Cursor cursor = db
                .rawQuery(
                        "select c.*, u.UNIT_NUMBER, l.TENANT from CHECKLIST c, LEASE_UNIT lu, UNIT u, LEASES l where "
                                + "c.MOBILE_DISPLAY like '%true%' "
                                + "and u.PROPERTY_ID=?"
                                + " and c.MOBILE_MODULE_ID=?"
                                + " and c.LEASE_UNIT_ID=lu.ID"
                                + " and lu.LEASE_ID=l.ID"
                                + " and lu.UNIT_ID=u.ID"
                                + " and (l.TENANT like ? or c.status like ? or u.UNIT_NUMBER like ?) order by "
                                + sortingRule,
                        new String[]{propertyID, mobileModuleId,
                                "%" + query + "%", "%" + query + "%",
                                "%" + query + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Checklist c = cursorToChecklist(cursor);
            checklists.add(c);
            cursor.moveToNext();
        }
        cursor.close();

        for (Checklist c : checklists) {
            // setting down all unit,location,contact
            getChecklistDetail(c);
        }

        return checklists;
    }

    /**
     * Takeover search: checklists joined straight to their UNIT, matched on unit number or status
     * and ordered by sortingRule, then filled by getChecklistDetail.
     */
    public List<Checklist> getAllChecklistByMMQueryTakeoverUnit(String propertyID,
                                                                String mobileModuleId, String sortingRule, String query) {
        List<Checklist> checklists = new ArrayList<Checklist>();

        Cursor cursor = db
                .rawQuery(
                        "select c.*, u.UNIT_NUMBER from CHECKLIST c, UNIT u where "
                                + "c.MOBILE_DISPLAY like '%true%' "
                                + "and u.PROPERTY_ID=?"
                                + " and c.MOBILE_MODULE_ID=?"
                                + " and c.UNIT_ID=u.ID"
                                + " and (u.UNIT_NUMBER like ? or c.STATUS like ?)"
                                + " order by " + sortingRule,
                        new String[]{propertyID, mobileModuleId,
                                "%" + query + "%", "%" + query + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Checklist c = cursorToChecklist(cursor);
            checklists.add(c);
            cursor.moveToNext();
        }
        cursor.close();

        for (Checklist c : checklists) {
            // setting down all unit,location,contact
            getChecklistDetail(c);
        }

        return checklists;
    }

    /**
     * Writes the handover sign-off for one checklist and returns the number of rows changed, 0
     * when no CHECKLIST row has this ID. Only the first authorised person and first PIC columns
     * are written; the second-person columns keep their values.
     */
    public int updateChecklistHandover(String checklistID,
                                       String lastUpdatedDateTime, String status, String signOffDate,
                                       String authPersonName, String authPersonNRIC,
                                       String authPersonTitle, String authPersonEmail,
                                       String authPersonPhone, String picName, String picNRIC,
                                       String picTitle, String picEmail, String picPhone) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("SIGNED_OFF_DATE", signOffDate);

        cv.put("AUTHORISED_PERSON_NAME", authPersonName);
        cv.put("AUTHORISED_PERSON_NRIC", authPersonNRIC);
        cv.put("AUTHORISED_PERSON_EMAIL", authPersonEmail);
        cv.put("AUTHORISED_PERSON_PHONE", authPersonPhone);
        cv.put("AUTHORISED_PERSON_TITLE", authPersonTitle);

        cv.put("PIC_NAME", picName);
        cv.put("PIC_NRIC", picNRIC);
        cv.put("PIC_EMAIL", picEmail);
        cv.put("PIC_PHONE", picPhone);
        cv.put("PIC_TITLE", picTitle);

        cv.put("LAST_UPDATED_DATETIME", lastUpdatedDateTime);
        // The editor id is read from User.getUser().getContact().getId() at the moment of the
        // update.
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());

        return db.update(TABLE_CHECKLIST, cv, "ID = ?",
                new String[]{checklistID});
    }

    /**
     * Takeover sign-off: the same first-person and PIC columns as updateChecklistHandover, plus
     * the AUTHORISED_PERSON_2_ and PERSON_IN_CHARGE_2_ columns. For the second people, the title
     * parameters land in columns named POSITION.
     */
    public int updateChecklistTakeover(String checklistID,
                                       String lastUpdatedDateTime, String status, String signOffDate,
                                       String authPersonName, String authPersonNRIC,
                                       String authPersonTitle, String authPersonEmail,
                                       String authPersonPhone, String authPerson2Name,
                                       String authPerson2NRIC, String authPerson2Title,
                                       String authPerson2Email, String authPerson2Phone, String picName,
                                       String picNRIC, String picTitle, String picEmail, String picPhone,
                                       String pic2Name, String pic2NRIC, String pic2Title,
                                       String pic2Email, String pic2Phone) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);

        cv.put("SIGNED_OFF_DATE", signOffDate);
        cv.put("AUTHORISED_PERSON_NAME", authPersonName);
        cv.put("AUTHORISED_PERSON_NRIC", authPersonNRIC);
        cv.put("AUTHORISED_PERSON_EMAIL", authPersonEmail);
        cv.put("AUTHORISED_PERSON_PHONE", authPersonPhone);
        cv.put("AUTHORISED_PERSON_TITLE", authPersonTitle);
        cv.put("PIC_NAME", picName);
        cv.put("PIC_NRIC", picNRIC);
        cv.put("PIC_EMAIL", picEmail);
        cv.put("PIC_PHONE", picPhone);
        cv.put("PIC_TITLE", picTitle);

        cv.put("AUTHORISED_PERSON_2_NAME", authPerson2Name);
        cv.put("AUTHORISED_PERSON_2_NRIC", authPerson2NRIC);
        cv.put("AUTHORISED_PERSON_2_EMAIL", authPerson2Email);
        cv.put("AUTHORISED_PERSON_2_PHONE", authPerson2Phone);
        cv.put("AUTHORISED_PERSON_2_POSITION", authPerson2Title);

        cv.put("PERSON_IN_CHARGE_2_NAME", pic2Name);
        cv.put("PERSON_IN_CHARGE_2_NRIC", pic2NRIC);
        cv.put("PERSON_IN_CHARGE_2_EMAIL", pic2Email);
        cv.put("PERSON_IN_CHARGE_2_PHONE", pic2Phone);
        cv.put("PERSON_IN_CHARGE_2_POSITION", pic2Title);

        // last updated
        cv.put("LAST_UPDATED_DATETIME", lastUpdatedDateTime);
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());

        return db.update(TABLE_CHECKLIST, cv,
                "ID = ?", new String[]{checklistID});
    }

    /**
     * Writes one column named by the caller, so column must be an existing CHECKLIST column name;
     * it is used as an identifier, not bound as a value.
     */
    public int updateChecklistSingle(String checklistID, String column,
                                     String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        // also put the last updated date time here
        cv.put("LAST_UPDATED_DATETIME",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());
        return db.update(TABLE_CHECKLIST, cv, "ID = ?",
                new String[]{checklistID});
    }

    /**
     * Changes STATUS and stamps the current time in milliseconds and the editor; returns the rows
     * changed.
     */
    public int updateChecklistStatus(String checklistID, String status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("LAST_UPDATED_DATETIME",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());

        return db.update(TABLE_CHECKLIST, cv, "ID = ?",
                new String[]{checklistID});
    }

    /**
     * Stores the uploaded PDF URL with the caller's timestamp rather than the current time.
     */
    public int updateChecklistPDF(String checklistID, String pdfURL,
                                  String updatedDateTimeinMillis) {
        ContentValues cv = new ContentValues();
        cv.put("LAST_UPDATED_DATETIME", updatedDateTimeinMillis);
        cv.put("PDF_URL", pdfURL);
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());

        return db.update(TABLE_CHECKLIST, cv, "ID = ?",
                new String[]{checklistID});
    }

    // put all object byid in here, from unit to pic2
    private Checklist getChecklistDetail(Checklist c) {
        // Fills a checklist's related objects in place and returns the same object. Each id is
        // checked for null first because rawQuery throws IllegalArgumentException for a null
        // selection argument; an empty id is still queried and simply finds no row. getContactById
        // serves the PIC, both authorised persons, the second PIC and the last editor.
        if (c.getUnitId() != null) {
            c.setUnit(getUnitById(c.getUnitId()));
        }
        if (c.getLocationId() != null) {
            c.setLocation(getLocationById(c.getLocationId()));
        }
        if (c.getEquipmentId() != null) {
            c.setEquipment(getEquipmentById(c.getEquipmentId()));
        }
        if (c.getLeaseUnitId() != null) {
            c.setLeaseUnit(getLeaseUnitById(c.getLeaseUnitId()));
        }
        if (c.getPicId() != null) {
            c.setPIC(getContactById(c.getPicId()));
        }
        if (c.getAuthorisedPersonId() != null) {
            c.setAuthorisedPerson(getContactById(c.getAuthorisedPersonId()));
        }

        if (c.getPic2Id() != null) {
            c.setPIC2(getContactById(c.getPic2Id()));
        }
        if (c.getAuthorisedPerson2Id() != null) {
            c.setAuthorisedPerson2(getContactById(c.getAuthorisedPerson2Id()));
        }

        if (c.getLastUpdatedBy() != null) {
            c.setLastUpdatedByContact(getContactById(c.getLastUpdatedBy()));
        }
        return c;
    }

    /**
     * Every checklist item, with no PIC or remark count attached.
     */
    public List<ChecklistItem> getAllChecklistItem() {
        List<ChecklistItem> items = new ArrayList<ChecklistItem>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CHECKLIST_ITEM, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistItem ci = cursorToChecklistItem(cursor);
            items.add(ci);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Items of one checklist in table order, each with its PIC contact when PIC_ID is not null.
     */
    public List<ChecklistItem> getAllChecklistItemByChecklistId(
            String checklistId) {
        List<ChecklistItem> items = new ArrayList<ChecklistItem>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CHECKLIST_ITEM + " where CHECKLIST_ID=?",
                new String[]{checklistId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistItem ci = cursorToChecklistItem(cursor);
            items.add(ci);
            cursor.moveToNext();
        }
        cursor.close();
        for (ChecklistItem ci : items) {
            if (ci.getPicId() != null)
                ci.setPIC(getContactById(ci.getPicId()));
        }
        return items;
    }

    /**
     * Items of one checklist ordered by the caller's sortingRule SQL text. Each gets its PIC and
     * the number of remarks whose CHECKLIST_ITEM_ID equals the item's ID.
     */
    public List<ChecklistItem> getAllChecklistItemByChecklistIdWithSort(
            String checklistId, String sortingRule) {
        List<ChecklistItem> items = new ArrayList<ChecklistItem>();
        Cursor cursor = db.rawQuery("select * from "
                        + TABLE_CHECKLIST_ITEM + " where CHECKLIST_ID=?" + " order by "
                        + sortingRule, new String[]{checklistId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChecklistItem ci = cursorToChecklistItem(cursor);
            items.add(ci);
            cursor.moveToNext();
        }
        cursor.close();
        for (ChecklistItem ci : items) {
            if (ci.getPicId() != null) {
                ci.setPIC(getContactById(ci.getPicId()));
            }
            ci.setCountRemarks(getRemarksCountByChecklistItemId(ci.getId()));
        }
        return items;
    }

    /**
     * Sets one caller-named column of an item. Unlike updateChecklistSingle, it stamps no time or
     * editor.
     */
    public int updateChecklistItem(String checklistItemID, String column,
                                   String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        return db.update(TABLE_CHECKLIST_ITEM, cv, "ID = ?",
                new String[]{checklistItemID});
    }

    /**
     * Saves the remark text with its action date and PIC in the item row itself, not in REMARKS.
     */
    public int updateChecklistItemRemark(String checklistItemID,
                                         String remark, String actionDate, String picID) {
        ContentValues cv = new ContentValues();
        cv.put("REMARK", remark);
        cv.put("ACTION_DATE", actionDate);
        cv.put("PIC_ID", picID);
        return db.update(TABLE_CHECKLIST_ITEM, cv, "ID = ?",
                new String[]{checklistItemID});
    }

    /**
     * Status change for a checklist item; ACTION_DATE and PIC_ID are overwritten together with
     * STATUS.
     */
    public int updateChecklistItemStatus(String checklistItemID,
                                         String status, String actionDate, String picID) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("ACTION_DATE", actionDate);
        cv.put("PIC_ID", picID);
        return db.update(TABLE_CHECKLIST_ITEM, cv, "ID = ?",
                new String[]{checklistItemID});
    }

    /**
     * Writes action date, PIC, CONDITION and NUMBER together; returns the rows changed.
     */
    public int updateChecklistItemDetail(String checklistItemID,
                                         String actionDate, String picID, String conditions,
                                         String number) {
        ContentValues cv = new ContentValues();
        cv.put("ACTION_DATE", actionDate);
        cv.put("PIC_ID", picID);
        cv.put("CONDITION", conditions);
        cv.put("NUMBER", number);
        return db.update(TABLE_CHECKLIST_ITEM, cv, "ID = ?",
                new String[]{checklistItemID});
    }

    /**
     * Returns null when no item has this ID; otherwise the last matching row, with its PIC
     * attached when PIC_ID is set.
     */
    public ChecklistItem getChecklistItemById(String id) {
        ChecklistItem item = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CHECKLIST_ITEM + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = cursorToChecklistItem(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (item != null && item.getPicId() != null) {
            item.setPIC(getContactById(item.getPicId()));
        }
        return item;
    }

    /**
     * Unit by ID with its Property and Level attached. getPropertyByID never returns null, so a
     * unit whose property is absent still gets an empty Property, while an absent level leaves
     * Level unset.
     */
    public Unit getUnitById(String id) {
        Unit unit = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_UNIT
                + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            unit = cursorToUnit(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (unit != null) {
            if (unit.getPropertyId() != null) {
                unit.setProperty(getPropertyByID(unit.getPropertyId()));
            }
            if (unit.getLevelId() != null) {
                unit.setLevel(getLevelById(unit.getLevelId()));
            }
        }
        return unit;
    }

    /**
     * Same lookup as getUnitById but attaches only the Level, saving the property query.
     */
    public Unit getUnitByIdGetLevel(String id) {
        Unit unit = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_UNIT
                + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            unit = cursorToUnit(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (unit != null) {
            if (unit.getLevelId() != null) {
                unit.setLevel(getLevelById(unit.getLevelId()));
            }
        }
        return unit;
    }

    /**
     * Location by ID with nothing attached, or null when none matches.
     */
    public Location getLocationById(String id) {
        Location location = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_LOCATION + " where ID=?",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            location = cursorToLocation(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return location;
    }

    /**
     * Location picker rows, each carrying only the location's ID, name and type plus a Property
     * with ID and name. An empty query lists every location of the property; otherwise query must
     * occur in the property name, location name or location type. The property filter is the
     * substring form LIKE '%id%'.
     */
    public List<Location> getAllLocationProperty(String query, String property) {
        List<Location> locations = new ArrayList<Location>();

        Cursor cursor;

        if (TextUtils.isEmpty(query)) {
            cursor = db.rawQuery("select p.ID, p.NAME, l.ID, l.NAME, l.LOCATION_TYPE from "
                            + TABLE_LOCATION + " l, " + TABLE_PROPERTY
                            + " p where p.ID=l.PROPERTY_ID and p.Id like ?",
                    new String[]{"%" + property + "%"});
        } else {
            cursor = db.rawQuery("select p.ID, p.NAME, l.ID, l.NAME, l.LOCATION_TYPE from "
                            + TABLE_LOCATION + " l, " + TABLE_PROPERTY
                            + " p where p.ID=l.PROPERTY_ID and (p.NAME like ? or "
                            + "l.NAME like ? or l.LOCATION_TYPE like ?)"
                            + " and p.ID like ?",
                    new String[]{"%" + query + "%", "%" + query + "%",
                            "%" + query + "%", "%" + property + "%"});
        }

        // Columns are read by position from the explicit select list, not from LOCATION's table
        // order: 0 and 1 are the property, 2 to 4 the location.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Location l = new Location();
            Property p = new Property();

            p.setId(cursor.getString(0));
            p.setName(cursor.getString(1));

            l.setProperty(p);
            l.setId(cursor.getString(2));
            l.setName(cursor.getString(3));
            l.setLocationType(cursor.getString(4));

            locations.add(l);
            cursor.moveToNext();
        }
        cursor.close();
        return locations;
    }

    /**
     * Rows are found by SERIAL_NO, so the value held in a checklist's EQUIPMENT_ID or a request's
     * EQUIPMENT is a serial number. Returns null when none matches.
     */
    public Equipment getEquipmentById(String serialno) {
        Equipment equipment = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_EQUIPMENT + " where SERIAL_NO=?", new String[]{serialno});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            equipment = cursorToEquipment(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return equipment;
    }

    /**
     * Equipment picker rows carrying only property ID and name plus equipment ID and name. An
     * empty query lists all equipment of the property; otherwise query must occur in the property
     * or equipment name.
     */
    public List<Equipment> getAllEquipmentProperty(String query, String propertyID) {
        List<Equipment> equipments = new ArrayList<Equipment>();

        Cursor cursor;
        if (TextUtils.isEmpty(query)) {
            cursor = db.rawQuery(
                    "select p.ID, p.NAME, e.ID, e.EQUIPMENT_NAME from "
                            + TABLE_EQUIPMENT + " e, " + TABLE_PROPERTY
                            + " p where p.ID=e.PROPERTY_ID and p.ID like ?",
                    new String[]{"%" + propertyID + "%"});
        } else {
            cursor = db.rawQuery(
                    "select p.ID, p.NAME, e.ID, e.EQUIPMENT_NAME from "
                            + TABLE_EQUIPMENT + " e, " + TABLE_PROPERTY
                            + " p where p.ID=e.PROPERTY_ID and (p.NAME like ? or e.EQUIPMENT_NAME like ?)"
                            + " and p.ID like ?",
                    new String[]{"%" + query + "%", "%" + query + "%",
                            "%" + propertyID + "%"});
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Equipment e = new Equipment();
            Property p = new Property();

            p.setId(cursor.getString(0));
            p.setName(cursor.getString(1));

            e.setProperty(p);
            e.setId(cursor.getString(2));
            e.setEquipment_name(cursor.getString(3));
            equipments.add(e);
            cursor.moveToNext();
        }
        cursor.close();
        return equipments;
    }

    /**
     * Lease unit by ID with its unit attached through getUnitById (which brings the unit's
     * property and level) and with its lease attached.
     */
    public LeaseUnit getLeaseUnitById(String id) {
        LeaseUnit leaseUnit = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_LEASE_UNIT + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            leaseUnit = cursorToLeaseUnit(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (leaseUnit != null) {
            leaseUnit.setUnit(getUnitById(leaseUnit.getUnitId()));
            leaseUnit.setLeases(getLeasesById(leaseUnit.getLeaseId()));
        }

        return leaseUnit;
    }

    /**
     * Leases row by ID, or null when none matches.
     */
    public Leases getLeasesById(String id) {
        Leases leases = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_LEASES + " where ID=?",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            leases = cursorToLeases(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return leases;
    }

    /**
     * Level by ID, or null when none matches.
     */
    public Level getLevelById(String id) {
        Level level = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_LEVEL
                + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            level = cursorToLevel(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return level;
    }

    /**
     * Contact by ID, or null. The detail loaders call this once per person id they hold, so one
     * list load can run many of these queries.
     */
    public Contact getContactById(String id) {
        Contact contact = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_CONTACT + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            contact = cursorToContact(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return contact;
    }

    /**
     * Contacts ordered by name. A non-empty query must occur in name, title, mobile, email or
     * department.
     */
    public List<Contact> getAllContact(String query) {
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor;
        if (TextUtils.isEmpty(query)) {
            cursor = db.rawQuery("select * from "
                    + TABLE_CONTACT + " ORDER BY NAME", null);
        } else {
            cursor = db.rawQuery("select * from "
                            + TABLE_CONTACT + " where "
                            + "NAME like ? or "
                            + "TITLE like ? or "
                            + "MOBILE like ? or "
                            + "EMAIL like ? or "
                            + "DEPARTMENT like ? ORDER BY NAME",
                    new String[]{"%" + query + "%", "%" + query + "%",
                            "%" + query + "%", "%" + query + "%",
                            "%" + query + "%"});
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Contact c = cursorToContact(cursor);
            contacts.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return contacts;
    }

    /**
     * Chooser variant of getAllContact that searches only name, title and department, so a query
     * typed as a phone number or email address finds nothing here.
     */
    public List<Contact> getAllContactChooser(String query) {
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor;
        if (TextUtils.isEmpty(query)) {
            cursor = db.rawQuery("select * from "
                    + TABLE_CONTACT + " ORDER BY NAME", null);
        } else {
            cursor = db.rawQuery("select * from "
                            + TABLE_CONTACT + " where "
                            + "NAME like ? or "
                            + "TITLE like ? or "
                            + "DEPARTMENT like ? ORDER BY NAME",
                    new String[]{"%" + query + "%", "%" + query + "%",
                            "%" + query + "%"});
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Contact c = cursorToContact(cursor);
            contacts.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return contacts;
    }

    /**
     * Remarks count for a checklist item. count(*) returns one row even when nothing matches, so
     * the result is the count, 0 for none, rather than the -1 start value.
     */
    public int getRemarksCountByChecklistItemId(String id) {
        int count = -1;
        Cursor cursor = db.rawQuery("select count(*) from "
                + TABLE_REMARKS + " where CHECKLIST_ITEM_ID=?",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Same count keyed by DAILY_CHECKLIST_ITEM_ID; the daily item loaders pass the item's aws id.
     */
    public int getRemarksCountByDailyChecklistItemId(String id) {
        int count = -1;
        Cursor cursor = db.rawQuery("select count(*) from "
                + TABLE_REMARKS + " where DAILY_CHECKLIST_ITEM_ID=?",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Count keyed by REQUEST_ID; getAllRequestByMMQuery passes the request's REQUEST_ID value.
     */
    public int getRemarksCountByRequestId(String id) {
        int count = -1;
        Cursor cursor = db.rawQuery("select count(*) from "
                + TABLE_REMARKS + " where REQUEST_ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Count keyed by TASK_ID; the task loaders pass the task's TASK_ID.
     */
    public int getRemarksCountByTaskId(String id) {
        int count = -1;
        Cursor cursor = db.rawQuery("select count(*) from "
                + TABLE_REMARKS + " where TASK_ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Remarks of a checklist item, earliest ACTION_DATE first, each with its PIC contact when it
     * has a pic id.
     */
    public List<Remarks> getRemarksByChecklistItemId(String id) {
        List<Remarks> remarksList = new ArrayList<Remarks>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_REMARKS + " where CHECKLIST_ITEM_ID"
                + "=? ORDER BY ACTION_DATE ASC", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Remarks r = cursorToRemarks(cursor);
            remarksList.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        for (Remarks r : remarksList) {
            if (r.getPicId() != null) {
                r.setPIC(getContactById(r.getPicId()));
            }
        }
        return remarksList;
    }

    /**
     * REQUEST_ID is compared with LIKE and no wildcards are added, so the match ignores ASCII
     * case, and any % or _ inside id acts as a wildcard. For ordinary ids it behaves as equality.
     */
    public List<Remarks> getRemarksByRequestId(String id) {
        List<Remarks> remarksList = new ArrayList<Remarks>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_REMARKS + " where REQUEST_ID"
                + " like ? ORDER BY ACTION_DATE ASC", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Remarks r = cursorToRemarks(cursor);
            remarksList.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        for (Remarks r : remarksList) {
            if (r.getPicId() != null) {
                r.setPIC(getContactById(r.getPicId()));
            }
        }
        return remarksList;
    }

    /**
     * Same LIKE comparison as getRemarksByRequestId, applied to TASK_ID.
     */
    public List<Remarks> getRemarksByTaskId(String id) {
        List<Remarks> remarksList = new ArrayList<Remarks>();
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_REMARKS + " where TASK_ID"
                + " like ? ORDER BY ACTION_DATE ASC", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Remarks r = cursorToRemarks(cursor);
            remarksList.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        for (Remarks r : remarksList) {
            if (r.getPicId() != null) {
                r.setPIC(getContactById(r.getPicId()));
            }
        }
        return remarksList;
    }

    /**
     * Remarks of a daily checklist item by exact DAILY_CHECKLIST_ITEM_ID, earliest first, each
     * with its PIC contact.
     */
    public List<Remarks> getRemarksByDailyChecklistItemId(String id) {
        List<Remarks> remarksList = new ArrayList<Remarks>();
        Cursor cursor = db
                .rawQuery(
                        "select * from " + TABLE_REMARKS + " where "
                                + "DAILY_CHECKLIST_ITEM_ID"
                                + "=? ORDER BY ACTION_DATE ASC",
                        new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Remarks r = cursorToRemarks(cursor);
            remarksList.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        for (Remarks r : remarksList) {
            if (r.getPicId() != null) {
                r.setPIC(getContactById(r.getPicId()));
            }
        }
        return remarksList;
    }

    /**
     * Adds a local remark. Each link column is written only when the remark has a non-empty value
     * for it; the others are left out of the insert and take the column default.
     */
    public void insertRemarks(Remarks r) {
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(r.getChecklistItemId())) {
            cv.put("CHECKLIST_ITEM_ID", r.getChecklistItemId());
        }
        if (!TextUtils.isEmpty(r.getDailyChecklistItemId())) {
            cv.put("DAILY_CHECKLIST_ITEM_ID",
                    r.getDailyChecklistItemId());
        }
        if (!TextUtils.isEmpty(r.getRequestId())) {
            cv.put("REQUEST_ID", r.getRequestId());
        }
        if (!TextUtils.isEmpty(r.getTaskId())) {
            cv.put("TASK_ID", r.getTaskId());
        }
        // PIC, text, date, aws id and type are written unconditionally, with a null value becoming
        // NULL in the row.
        cv.put("PIC_ID", r.getPicId());
        cv.put("REMARKS", r.getRemarks());
        cv.put("ACTION_DATE", r.getActionDate());
        cv.put("AWS_ID", r.getAwsId());
        cv.put("TYPE", r.getType());
        // IMAGE_IMG is written only when an image is present; updateImageRemarks can fill it later
        // by AWS_ID.
        if (!TextUtils.isEmpty(r.getImage())) {
            cv.put("IMAGE_IMG", r.getImage());
        }

        cv.put("object_id", r.getObject_id());
        cv.put("object_type", r.getObject_type());

        // With CONFLICT_IGNORE, a row that breaks a constraint such as a unique key is skipped
        // without an exception, and the -1 result is discarded.
        db.insertWithOnConflict(TABLE_REMARKS, null, cv,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Sets IMAGE_IMG on every remark with this AWS_ID; the count of changed rows is not returned.
     */
    public void updateImageRemarks(String remarksAwsID, String imageUrl) {
        ContentValues cv = new ContentValues();
        cv.put("IMAGE_IMG", imageUrl);
        db.update(TABLE_REMARKS, cv, "AWS_ID = ?",
                new String[]{remarksAwsID});
    }

    /**
     * Finds the shift running now for a module at a property. The current time is formatted with
     * the pattern kk:mm:ss and passed through Function.convertTimeStringToSecond. The result is
     * matched against rows with FROM_TIME <= value <= TO_TIME. With no match, the fresh
     * AssignedShift is returned.
     */
    public AssignedShift getAssignedShiftByMobileModule(
            String mobileModuleId, String propertyId) {
        AssignedShift assignedShift = new AssignedShift();
        String timeToday = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "kk:mm:ss");
        Long timeStamp = Function.convertTimeStringToSecond(timeToday);
        Cursor cursor = db.rawQuery("select * from "
                        + TABLE_ASSIGNED_SHIFT
                        + " where FROM_TIME<=? and TO_TIME>=?"
                        + " and MOBILE_MODULE_ID=?"
                        + " and PROPERTY_ID=?",
                new String[]{String.valueOf(timeStamp),
                        String.valueOf(timeStamp), mobileModuleId, propertyId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            assignedShift = cursorToAssignedShift(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        // The shift is set to "" when it is null or empty. getAllDailyChecklistByMMQueryLocation
        // binds it as a query argument, and a null argument would make rawQuery throw.
        if (TextUtils.isEmpty(assignedShift.getShift())) {
            assignedShift.setShift("");
        }
        return assignedShift;
    }

    // daily all
    public List<DailyChecklist> getAllDailyChecklistByMobileModuleMenuAndProperty(
            String mobileModuleId, String propertyID) {
        // Current daily checklists of a module for a property, as the union of four joins: through
        // a location, through equipment by serial number, through a lease unit, and through a
        // unit. Each branch keeps rows whose MOBILE_DISPLAY contains true and whose START_DATE <=
        // now <= END_DATE, in milliseconds. UNION also removes duplicate rows when one checklist
        // qualifies through several branches.
        List<DailyChecklist> checklists = new ArrayList<DailyChecklist>();
        String dateToday = String.valueOf(Calendar.getInstance().getTimeInMillis());

        // The 16 arguments follow the placeholders branch by branch. The location and equipment
        // branches take module, property pattern, now, now; the lease-unit and unit branches take
        // now, now, the exact property id, module. The first two branches match the property with
        // LIKE '%id%', the last two with =.
        Cursor cursor = db
                .rawQuery(
                        "select c.* from daily_checklist c, location l where "
                                + "c.MOBILE_MODULE_ID=? and (c.LOCATION_ID=l.ID and l.PROPERTY_ID like ?)"
                                + " and c.MOBILE_DISPLAY like '%true%' and c.START_DATE<=? and c.END_DATE>=?"
                                + "union select c.* from daily_checklist c, equipment e where "
                                + "c.MOBILE_MODULE_ID=? and (c.EQUIPMENT_ID=e.serial_no and e.PROPERTY_ID like ?)"
                                + " and c.MOBILE_DISPLAY like '%true%' and c.START_DATE<=? and c.END_DATE>=?"
                                + "union select c.* from DAILY_CHECKLIST c, LEASES le, UNIT u, LEASE_UNIT lu where "
                                + "c.START_DATE<=? and c.END_DATE>=? and c.MOBILE_DISPLAY like '%true%'"
                                + " and u.PROPERTY_ID=? and c.MOBILE_MODULE_ID=? and c.LEASE_UNIT_ID=lu.ID"
                                + " and lu.UNIT_ID=u.ID and lu.LEASE_ID=le.ID"
                                + " union select c.* from DAILY_CHECKLIST c, UNIT un where "
                                + "c.START_DATE<=? and c.END_DATE>=? and c.MOBILE_DISPLAY like '%true%'"
                                + " and un.PROPERTY_ID=? and c.MOBILE_MODULE_ID=? and c.UNIT_ID=un.ID ",
                        new String[]{mobileModuleId, "%" + propertyID + "%",
                                dateToday, dateToday, mobileModuleId,
                                "%" + propertyID + "%", dateToday, dateToday,
                                dateToday, dateToday, propertyID, mobileModuleId,
                                dateToday, dateToday, propertyID, mobileModuleId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DailyChecklist c = cursorToDailyChecklist(cursor);
            checklists.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return checklists;
    }

    /**
     * Daily checklist by AWS_ID among visible ones, with related objects and items attached, or
     * null. changeDailyChecklistItemStatus relies on this null to skip a hidden parent.
     */
    public DailyChecklist getDailyChecklistById(String id) {
        DailyChecklist c = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_DAILY_CHECKLIST + " where AWS_ID=?"
                + " and MOBILE_DISPLAY like '%true%'", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            c = cursorToDailyChecklist(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (c != null) {
            getDailyChecklistDetail(c);
            c.setItemList(getAllDailyChecklistItemByDailyChecklistId(id));
        }
        return c;
    }

    public List<DailyChecklist> getAllDailyChecklistByMMQueryLocation(
            String propertyID, String mobileModuleId, String sortingRule,
            String query) {
        // The current shift decides which SESSION the checklists must have. With no shift running,
        // the session is "" and only checklists with an empty SESSION match.
        AssignedShift assignedShift = getAssignedShiftByMobileModule(
                mobileModuleId, propertyID);

        List<DailyChecklist> checklists = new ArrayList<DailyChecklist>();

        // Today's date formatted with yyyy-MM-dd; each checklist's TARGET_DATE is formatted the
        // same way and compared with it below.
        String dateToday = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");

        Cursor cursor = db
                .rawQuery(
                        "select c.*, l.NAME from DAILY_CHECKLIST c, LOCATION l where "
                                + "c.SESSION=?"
                                + " and c.MOBILE_DISPLAY like '%true%'"
                                + " and l.PROPERTY_ID=?"
                                + " and c.MOBILE_MODULE_ID=?"
                                + " and c.LOCATION_ID=l.ID"
                                + " and (l.NAME like ? or c.status like ?)"
                                + " order by " + sortingRule,
                        new String[]{assignedShift.getShift(), propertyID,
                                mobileModuleId, "%" + query + "%",
                                "%" + query + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DailyChecklist c = cursorToDailyChecklist(cursor);
            // Keeps only checklists whose target date falls on today in that format. TARGET_DATE
            // must be a whole number of milliseconds as text, since Long.valueOf throws
            // NumberFormatException for anything else, NULL included.
            if (Function.convertMilliSecondToAnyFormat(Long.valueOf(c.getTarget_date()), "yyyy-MM-dd").equalsIgnoreCase(dateToday)) {
                checklists.add(c);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Related objects and items are loaded only for checklists that passed the date filter.
        for (DailyChecklist c : checklists) {
            getDailyChecklistDetail(c);
            c.setItemList(getAllDailyChecklistItemByDailyChecklistId(c
                    .getAws_id()));
        }

        return checklists;
    }

    /**
     * Search over visible, current daily checklists (START_DATE <= now <= END_DATE) of a module in
     * a property. Each of the four UNION branches adds a name column to search: equipment name,
     * location name, tenant and unit number joined with '-', or unit number. Status is searched in
     * every branch.
     */
    public List<DailyChecklist> getAllDailyChecklistByMMQuery(String propertyID,
                                                              String mobileModuleId, String sortingRule, String query) {
        List<DailyChecklist> checklists = new ArrayList<DailyChecklist>();
        String dateToday = String
                .valueOf(Calendar.getInstance().getTimeInMillis());

        // Per branch the arguments are now, now, property, module, then two query patterns; the
        // lease-unit branch takes three patterns, for 25 in all, in this order. sortingRule
        // follows the whole UNION, so it has to name a result column, such as name. A checklist
        // matching in two branches comes back twice, because its name column differs.
        Cursor cursor = db
                .rawQuery(
                        "select c.*, e.EQUIPMENT_NAME as name from DAILY_CHECKLIST c, EQUIPMENT e where "
                                + "c.START_DATE<=? and c.END_DATE>=?"
                                + " and c.MOBILE_DISPLAY like '%true%'"
                                + " and e.PROPERTY_ID=?"
                                + " and c.MOBILE_MODULE_ID=?"
                                + " and c.EQUIPMENT_ID=e.serial_no"
                                + " and (e.EQUIPMENT_NAME like ? or c.status like ?) "
                                + " UNION "
                                + "select c.*, l.NAME as name from DAILY_CHECKLIST c, LOCATION l where "
                                + "c.START_DATE<=? and c.END_DATE>=?"
                                + " and c.MOBILE_DISPLAY like '%true%'"
                                + " and l.PROPERTY_ID=?"
                                + " and c.MOBILE_MODULE_ID=?"
                                + " and c.LOCATION_ID=l.ID"
                                + " and (l.NAME like ? or c.status like ?) "
                                + " UNION "
                                + "select c.*, le.TENANT ||'-'||u.UNIT_NUMBER as name from DAILY_CHECKLIST c, LEASES le, UNIT u, LEASE_UNIT lu where "
                                + "c.START_DATE<=? and c.END_DATE>=?"
                                + " and c.MOBILE_DISPLAY like '%true%'"
                                + " and u.PROPERTY_ID=?"
                                + " and c.MOBILE_MODULE_ID=?"
                                + " and c.LEASE_UNIT_ID=lu.ID"
                                + " and lu.UNIT_ID=u.ID"
                                + " and lu.LEASE_ID=le.ID"
                                + " and (le.TENANT like ? or u.UNIT_NUMBER like ? or c.status like ?) "
                                + " UNION "
                                + "select c.*, un.UNIT_NUMBER as name from DAILY_CHECKLIST c, UNIT un where "
                                + "c.START_DATE<=? and c.END_DATE>=?"
                                + " and c.MOBILE_DISPLAY like '%true%'"
                                + " and un.PROPERTY_ID=?"
                                + " and c.MOBILE_MODULE_ID=?"
                                + " and c.UNIT_ID=un.ID"
                                + " and (un.UNIT_NUMBER like ? or c.status like ?)"
                                + "order by " + sortingRule,
                        new String[]{dateToday, dateToday, propertyID, mobileModuleId,
                                "%" + query + "%", "%" + query + "%",
                                dateToday, dateToday, propertyID, mobileModuleId,
                                "%" + query + "%", "%" + query + "%",
                                dateToday, dateToday, propertyID, mobileModuleId,
                                "%" + query + "%", "%" + query + "%",
                                "%" + query + "%",
                                dateToday, dateToday, propertyID, mobileModuleId,
                                "%" + query + "%", "%" + query + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DailyChecklist c = cursorToDailyChecklist(cursor);
            checklists.add(c);
            cursor.moveToNext();
        }
        cursor.close();

        for (DailyChecklist c : checklists) {
            // setting down all unit,location,contact
            getDailyChecklistDetail(c);
            c.setItemList(getAllDailyChecklistItemByDailyChecklistId(c
                    .getAws_id()));
        }

        return checklists;
    }

    /**
     * Fills a daily checklist's location, equipment by serial number, lease unit, unit, person in
     * charge and last editor. Null ids are skipped because rawQuery rejects null arguments.
     */
    private DailyChecklist getDailyChecklistDetail(DailyChecklist c) {
        if (c.getLocation_id() != null) {
            c.setLocation(getLocationById(c.getLocation_id()));
        }
        if (c.getEquipment_id() != null) {
            c.setEquipment(getEquipmentById(c.getEquipment_id()));
        }
        if (c.getLease_unit_id() != null) {
            c.setLeaseUnit(getLeaseUnitById(c.getLease_unit_id()));
        }
        if (c.getUnit_id() != null) {
            c.setUnit(getUnitById(c.getUnit_id()));
        }
        if (c.getPerson_in_charge_id() != null) {
            c.setPersonInCharge(getContactById(c.getPerson_in_charge_id()));
        }
        if (c.getLast_updated_by() != null) {
            c.setLastUpdateByContact(getContactById(c.getLast_updated_by()));
        }
        return c;
    }

    /**
     * Sets a daily checklist's STATUS with the current time and editor, matching by AWS_ID. The
     * time column here is LAST_UPDATE_DATETIME, not CHECKLIST's LAST_UPDATED_DATETIME.
     */
    public int updateDailyChecklistStatus(String checklistID, String status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("LAST_UPDATE_DATETIME",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LAST_UPDATED_BY", User.getUser()
                .getContact().getId());
        return db.update(TABLE_DAILY_CHECKLIST, cv, "AWS_ID = ?",
                new String[]{checklistID});
    }

    // daily item all

    public List<DailyChecklistItem> getAllDailyChecklistItemByDailyChecklistId(
            String checklistId) {
        // Items of one daily checklist matched on DAILY_CHECKLIST_ID, which holds the parent's aws
        // id. Each item gets its person in charge and its remark count, keyed by the item's aws
        // id.
        List<DailyChecklistItem> items = new ArrayList<DailyChecklistItem>();
        Cursor cursor = db.rawQuery(
                "select * from " + TABLE_DAILY_CHECKLIST_ITEM + " where DAILY_CHECKLIST_ID=?",
                new String[]{checklistId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DailyChecklistItem ci = cursorToDailyChecklistItem(cursor);
            items.add(ci);
            cursor.moveToNext();
        }
        cursor.close();
        for (DailyChecklistItem ci : items) {
            if (ci.getPerson_in_charge_id() != null) {
                ci.setPersonInCharge(getContactById(ci
                        .getPerson_in_charge_id()));
            }
            ci.setCountRemarks(getRemarksCountByDailyChecklistItemId(ci
                    .getAws_id()));
        }
        return items;
    }

    /**
     * Same as getAllDailyChecklistItemByDailyChecklistId, with the caller's sortingRule pasted
     * after ORDER BY.
     */
    public List<DailyChecklistItem> getAllDailyChecklistItemByDailyChecklistIdWithSort(
            String checklistId, String sortingRule) {
        List<DailyChecklistItem> items = new ArrayList<DailyChecklistItem>();
        Cursor cursor = db.rawQuery(
                "select * from " + TABLE_DAILY_CHECKLIST_ITEM + " where DAILY_CHECKLIST_ID"
                        + "=?" + " order by " + sortingRule,
                new String[]{checklistId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DailyChecklistItem ci = cursorToDailyChecklistItem(cursor);
            items.add(ci);
            cursor.moveToNext();
        }
        cursor.close();
        for (DailyChecklistItem ci : items) {
            if (ci.getPerson_in_charge_id() != null) {
                ci.setPersonInCharge(getContactById(ci
                        .getPerson_in_charge_id()));
            }
            ci.setCountRemarks(getRemarksCountByDailyChecklistItemId(ci
                    .getAws_id()));
        }
        return items;
    }

    /**
     * Records a status on a daily item found by AWS_ID. The returned count comes from this update
     * alone, taken before any reset of later items.
     */
    public int updateDailyChecklistItemStatus(String checklistItemID,
                                              String status, String actionDate, String picID) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("LAST_UPDATE_DATETIME", actionDate);
        cv.put("PERSON_IN_CHARGE_ID", picID);
        int rowsUpdated = db.update(TABLE_DAILY_CHECKLIST_ITEM, cv,
                "AWS_ID = ?",
                new String[]{checklistItemID});
        // Any status other than issued, in any letter case, resets the later items: Completed
        // triggers the reset, Issued does not.
        if (!status.equalsIgnoreCase("issued")) {
            changeDailyChecklistItemStatus(checklistItemID, status);
        }
        return rowsUpdated;
    }

    /**
     * Resets the daily items that come after this one back to "New" and then deletes their
     * remarks. "After" means a larger AWS_ID, the same CHECKLIST_MASTER_ITEM_ID, and a parent
     * daily checklist with the same LOCATION_ID, LEASE_UNIT_ID, UNIT_ID and EQUIPMENT_ID as this
     * item's parent, a NULL id counting as empty. The two statements share no transaction, so an
     * error in the delete leaves the reset in place.
     */
    public void changeDailyChecklistItemStatus(String checklistItemID,
                                               String status) {
        // Looks the item up by AWS_ID, the same value callers pass to
        // updateDailyChecklistItemStatus.
        DailyChecklistItem dci = getDailyChecklistItemById(checklistItemID);
        // An unknown item leaves nothing to reset.
        if (dci == null) {
            return;
        }
        // getDailyChecklistById returns a parent only while its MOBILE_DISPLAY contains "true";
        // for any other parent dc is null and nothing is reset.
        DailyChecklist dc = getDailyChecklistById(dci.getDaily_checklist_id());
        if (dc == null) {
            return;
        }
        // Reset later items of the same master item at the same place back to "New"
        Cursor cursor = db
                .rawQuery(
                        "update DAILY_CHECKLIST_ITEM set STATUS=?"
                                + " where CHECKLIST_MASTER_ITEM_ID=?"
                                + " and AWS_ID>?"
                                + " and DAILY_CHECKLIST_ID IN (select AWS_ID from DAILY_CHECKLIST"
                                + " where ifnull(LOCATION_ID,'')=?"
                                + " and ifnull(LEASE_UNIT_ID,'')=?"
                                + " and ifnull(UNIT_ID,'')=?"
                                + " and ifnull(EQUIPMENT_ID,'')=?)",
                        new String[]{"New", dci.getChecklist_master_item_id(),
                                dci.getAws_id(), Objects.toString(dc.getLocation_id(), ""),
                                Objects.toString(dc.getLease_unit_id(), ""), Objects.toString(dc.getUnit_id(), ""),
                                Objects.toString(dc.getEquipment_id(), "")});
        // rawQuery only prepares the UPDATE; SQLite executes it when the cursor is first stepped,
        // so moveToFirst is what applies the reset, and close releases the statement.
        cursor.moveToFirst();
        cursor.close();

        // Arguments bind in the same order as the reset above, without the leading status value.
        Cursor cursor2 = db
                .rawQuery(
                        "delete from REMARKS where DAILY_CHECKLIST_ITEM_ID IN (select dci.AWS_ID"
                                + " from DAILY_CHECKLIST_ITEM dci, DAILY_CHECKLIST dc "
                                + "where dci.CHECKLIST_MASTER_ITEM_ID=?"
                                + " and dci.AWS_ID>?"
                                + " and dci.DAILY_CHECKLIST_ID=dc.AWS_ID"
                                + " and ifnull(dc.LOCATION_ID,'')=?"
                                + " and ifnull(dc.LEASE_UNIT_ID,'')=?"
                                + " and ifnull(dc.UNIT_ID,'')=?"
                                + " and ifnull(dc.EQUIPMENT_ID,'')=?)",
                        new String[]{dci.getChecklist_master_item_id(),
                                dci.getAws_id(), Objects.toString(dc.getLocation_id(), ""),
                                Objects.toString(dc.getLease_unit_id(), ""), Objects.toString(dc.getUnit_id(), ""),
                                Objects.toString(dc.getEquipment_id(), "")});
        // Stepping the cursor is again what executes the DELETE.
        cursor2.moveToFirst();
        cursor2.close();
    }

    /**
     * Daily item by AWS_ID with its person in charge attached, or null when none matches.
     */
    public DailyChecklistItem getDailyChecklistItemById(String id) {
        DailyChecklistItem item = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_DAILY_CHECKLIST_ITEM + " where AWS_ID=?",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = cursorToDailyChecklistItem(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        if (item != null && item.getPerson_in_charge_id() != null) {
            item.setPersonInCharge(getContactById(item
                    .getPerson_in_charge_id()));
        }
        return item;
    }

    /**
     * Writes update time, person in charge and CONDITION on the daily item found by AWS_ID;
     * returns the rows changed.
     */
    public int updateDailyChecklistItemDetail(String checklistItemID,
                                              String actionDate, String picID, String conditions,
                                              String number) {
        ContentValues cv = new ContentValues();
        cv.put("LAST_UPDATE_DATETIME", actionDate);
        cv.put("PERSON_IN_CHARGE_ID", picID);
        cv.put("CONDITION", conditions);
        return db.update(TABLE_DAILY_CHECKLIST_ITEM, cv,
                "AWS_ID = ?",
                new String[]{checklistItemID});
    }

    /*****************
     * feedback toilet *
     *****************/

    public List<ToiletFeedbackLocation> getAllToilet(String propertyID) {
        // Toilet locations of a property ordered by name. Each gets today's satisfied count, the
        // property's option count, and its options with per-location counts and status.
        // location_type must equal 'Toilet' exactly, case included.
        List<ToiletFeedbackLocation> toilets = new ArrayList<ToiletFeedbackLocation>();
        Cursor cursor = db
                .rawQuery(
                        "select * from "
                                + TABLE_LOCATION
                                + " where location_type='Toilet' and PROPERTY_ID=?"
                                + " ORDER BY NAME asc",
                        new String[]{propertyID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ToiletFeedbackLocation tfl = cursorToToiletLocation(cursor);
            toilets.add(tfl);
            cursor.moveToNext();
        }
        cursor.close();
        // A location without an id skips the satisfied count, so that count stays unset on the
        // entity.
        for (ToiletFeedbackLocation locationToilet : toilets) {

            if (locationToilet.getId() != null) {
                locationToilet.setCountSatisfied(getCountSatisfied(locationToilet.getId()));
            }
            locationToilet.setCountOption(getFeedbackOptionCount(locationToilet
                    .getProperty_id()));
            locationToilet.setOptionFeedback(getToiletOption(
                    locationToilet.getProperty_id(), locationToilet.getId()));
        }
        return toilets;
    }

    /**
     * Counts Satisfied feedback at one location whose REPORTED_DATETIME begins with today's
     * yyyy-MM-dd text. SUBSTR(...,1,10) takes the first ten characters, the length of that date
     * text.
     */
    private int getCountSatisfied(String id) {

        int count = -1;
        String dateToday = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        Cursor cursor = db
                .rawQuery(
                        "select count(*) from "
                                + TABLE_FEEDBACK
                                + " where LOCATION_ID=?"
                                + " and FEEDBACK_TYPE='Satisfied' and "
                                + "SUBSTR(REPORTED_DATETIME,1,10)=?",
                        new String[]{id, dateToday});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Number of feedback options set up for a property; count(*) always replaces the -1.
     */
    private int getFeedbackOptionCount(String propertyID) {

        int count = -1;
        Cursor cursor = db.rawQuery("select count(*) from "
                + TABLE_FEEDBACK_OPTION + " where PROPERTY_ID=?",
                new String[]{propertyID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();

        return count;
    }

    /**
     * Options of a property, each with two counts for this location and a status: Issued when the
     * unresolved count is above 0, otherwise Closed. For example, 2 unresolved gives Issued and 0
     * gives Closed.
     */
    public ArrayList<ToiletFeedbackOption> getToiletOption(String propertyID,
                                                           String locationID) {
        ArrayList<ToiletFeedbackOption> options = new ArrayList<ToiletFeedbackOption>();

        Cursor cursor = db.rawQuery("select * from "
                + TABLE_FEEDBACK_OPTION + " where PROPERTY_ID=?",
                new String[]{propertyID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ToiletFeedbackOption option = cursorToFeedbackOption(cursor);
            options.add(option);
            cursor.moveToNext();
        }
        cursor.close();

        for (ToiletFeedbackOption toiletFeedbackOption : options) {
            toiletFeedbackOption.setUnresolvedCount(getUnresolvedCount(
                    toiletFeedbackOption.getId(), locationID));
            toiletFeedbackOption.setHistoryCount(getCountHistory(
                    toiletFeedbackOption.getId(), locationID));

            if (toiletFeedbackOption.getUnresolvedCount() > 0) {
                toiletFeedbackOption.setStatus("Issued");
            } else {
                toiletFeedbackOption.setStatus("Closed");
            }
        }
        return options;
    }

    /**
     * Unsatisfied feedback for one option at one location that is relevant today: reported today,
     * unresolved (RESOLVED_DATETIME equal to the empty string), or resolved today. Rows come
     * newest aws id first, each with its person in charge. A NULL RESOLVED_DATETIME does not count
     * as unresolved, because NULL = '' is not true.
     */
    public ArrayList<ToiletFeedback> getFeedbackFromFeedbackOptionID(
            String optionID, String locationID) {
        ArrayList<ToiletFeedback> toiletFeedback = new ArrayList<ToiletFeedback>();

        String dateToday = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");

        Cursor cursor = db
                .rawQuery(
                        "select * from "
                                + TABLE_FEEDBACK
                                + " where FEEDBACK_OPTION_ID=?"
                                + " and LOCATION_ID=?"
                                + " and FEEDBACK_TYPE='Unsatisfied'"
                                + " and ((SUBSTR(REPORTED_DATETIME,1,10)=?)"
                                + " OR RESOLVED_DATETIME ='' or (SUBSTR(RESOLVED_DATETIME,1,10)=?))"
                                + " order by AWS_ID desc",
                        new String[]{optionID, locationID, dateToday,
                                dateToday});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ToiletFeedback toilet = cursorToFeedback(cursor);
            toiletFeedback.add(toilet);
            cursor.moveToNext();
        }
        cursor.close();

        for (ToiletFeedback to : toiletFeedback) {
            personInCharge(to);
        }
        return toiletFeedback;
    }

    /**
     * Attaches the person in charge when the feedback has a pic id; returns the same object.
     */
    private ToiletFeedback personInCharge(ToiletFeedback t) {
        if (t.getpicid() != null) {
            t.setPersonInCharge(getContactById(t.getpicid()));
        }
        return t;
    }

    /**
     * Counts exactly the rows that getFeedbackFromFeedbackOptionID lists, with the same filters,
     * so the history count and that list's length agree.
     */
    public int getCountHistory(String id, String locationID) {

        int count = -1;
        String dateToday = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        Cursor cursor = db
                .rawQuery(
                        "select count(*) from "
                                + TABLE_FEEDBACK
                                + " where FEEDBACK_OPTION_ID=?"
                                + " and LOCATION_ID=?"
                                + " and FEEDBACK_TYPE='Unsatisfied'"
                                + " and ((SUBSTR(REPORTED_DATETIME,1,10)=?)"
                                + " OR RESOLVED_DATETIME ='' or (SUBSTR(RESOLVED_DATETIME,1,10)=?)) ",
                        new String[]{id, locationID, dateToday, dateToday});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Like getCountHistory, but also excludes rows whose STATUS is Closed. A NULL STATUS is
     * excluded too, because NOT IN applied to NULL is not true.
     */
    public int getUnresolvedCount(String id, String locationID) {
        int count = -1;
        String dateToday = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        Cursor cursor = db
                .rawQuery(
                        "select count(*) from "
                                + TABLE_FEEDBACK
                                + " where FEEDBACK_OPTION_ID=?"
                                + " and LOCATION_ID=?"
                                + " and FEEDBACK_TYPE='Unsatisfied'"
                                + " and ((SUBSTR(REPORTED_DATETIME,1,10)=?)"
                                + " OR RESOLVED_DATETIME =''"
                                + " or (SUBSTR(RESOLVED_DATETIME,1,10)=?))"
                                + " and STATUS not in ('Closed') ",
                        new String[]{id, locationID, dateToday, dateToday});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    // update feedback
    public int updateFeedbackStatus(String locationID, String optionID,
                                    String userID, Long dateModified) {

        // Closes the open feedback for this option at this location and records who closed it and
        // when; returns the rows changed. Only rows whose RESOLVED_BY_ID is the empty string are
        // touched, so rows with a resolver, or with NULL there, keep their values.
        ContentValues cv = new ContentValues();
        cv.put("STATUS", "Closed");
        cv.put("RESOLVED_DATETIME",
                Function.convertMilliSecondToAnyFormat(dateModified.longValue(), "yyyy-MM-dd kk:mm:ss"));
        cv.put("RESOLVED_BY_ID", userID);
        return db.update(TABLE_FEEDBACK, cv,
                "LOCATION_ID = ? and FEEDBACK_OPTION_ID=? and RESOLVED_BY_ID=''",
                new String[]{locationID, optionID});
    }

    /**
     * Alerts of a property that have not ended before today. A row is kept when END_DATETIME is at
     * or after the value Function.convertStringToSecond gives for today's midnight text, or when
     * END_DATETIME is below 10.
     */
    public ArrayList<SystemAlert> getSystemAlertByPropertyId(String propertyID) {
        ArrayList<SystemAlert> systemAlerts = new ArrayList<SystemAlert>();
        String dateToday = Function.convertMilliSecondToAnyFormat(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        Long millis = Function.convertStringToSecond(dateToday + " 00:00:00");
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_SYSTEM_ALERT
                + " where PROPERTY_ID=?"
                + " and (END_DATETIME<10 or END_DATETIME>=?)",
                new String[]{propertyID, String.valueOf(millis)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SystemAlert alert = cursorToSystemAlert(cursor);
            systemAlerts.add(alert);
            cursor.moveToNext();
        }
        cursor.close();
        return systemAlerts;
    }

    /**
     * Records a triggered alert: new STATUS, who triggered it and when, on the row with this ID;
     * returns the rows changed.
     */
    public int updateSystemAlertStatus(String systemAlertID, String status, String by, String datetime) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("LAST_TRIGGERED_BY", by);
        cv.put("LAST_TRIGGERED_DATETIME", datetime);

        return db.update(TABLE_SYSTEM_ALERT, cv, "ID = ?",
                new String[]{systemAlertID});
    }

    /*****************
     * REQUEST TASK ACCOUNT & RESULT CREATOR
     */
    public Account getAccountById(String id) {
        // Matches ID with LIKE 'id%', a prefix test that also ignores ASCII case. For id A12, rows
        // A12 and A123 both match, and the last one read is returned. Null when nothing matches.
        Account account = null;
        Cursor cursor = db.rawQuery("select * from " + TABLE_ACCOUNT
                + " where ID like ?", new String[]{id
                + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            account = cursorToAccount(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return account;
    }

    /**
     * All accounts for an empty query; otherwise those whose name or country of origin contains
     * the query.
     */
    public List<Account> getAllAccount(String query) {
        List<Account> accounts = new ArrayList<Account>();
        Cursor cursor;
        if (TextUtils.isEmpty(query)) {
            cursor = db.rawQuery("select * from " + TABLE_ACCOUNT, null);
        } else {
            cursor = db
                    .rawQuery(
                            "select * from "
                                    + TABLE_ACCOUNT
                                    + " where ACCOUNT_NAME like ? or COUNTRY_OF_ORIGIN like ?",
                            new String[]{"%" + query + "%", "%" + query + "%"});
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Account a = cursorToAccount(cursor);
            accounts.add(a);
            cursor.moveToNext();
        }
        cursor.close();
        return accounts;
    }

    /**
     * Visible requests of the property, or with an empty PROPERTY, searched in description, status
     * and the person-in-charge contact's name. The left join keeps requests with no matching
     * contact; c.NAME is then NULL, so only description and status can match.
     */
    public List<Request> getAllRequestByMMQuery(String propertyID,
                                                String sortingRule, String query) {
        List<Request> requests = new ArrayList<Request>();
        Cursor cursor = db
                .rawQuery(
                        "select r.*, c.NAME from REQUEST r left join CONTACT c on r.PERSON_IN_CHARGE=c.ID where (r.PROPERTY=? or r.PROPERTY='') and "
                                + "r.MOBILE_DISPLAY like '%true%'"
                                + " and (r.DESCRIPTION like ? or r.STATUS like ? or c.NAME like ?) order by "
                                + sortingRule, new String[]{propertyID,
                                "%" + query + "%", "%" + query + "%", "%" + query + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Request r = cursorToRequest(cursor);
            requests.add(r);
            cursor.moveToNext();
        }
        cursor.close();

        // Each request gets its related objects, its remark count, its task count and its count of
        // tasks still New or In Progress, all keyed by REQUEST_ID. That costs several queries per
        // request.
        for (Request r : requests) {
            getRequestDetail(r);
            r.setCountRemarks(getRemarksCountByRequestId(r.getRequest_id()));
            r.setCountTasks(getCountTaskByRequestId(r.getRequest_id()));
            r.setCountOutstandingTask(countOutstandingTask(r.getRequest_id()));
        }

        return requests;
    }

    /**
     * Starts from an empty Request, so the result is not null. With no row for requestId, the
     * empty object still goes through getRequestDetail, whose isEmpty checks then skip every
     * lookup.
     */
    public Request getRequestById(String requestId) {
        Request request = new Request();
        Cursor cursor = db.rawQuery("select * from request where REQUEST_ID=?",
                new String[]{requestId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            request = cursorToRequest(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        getRequestDetail(request);
        request.setCountOutstandingTask(countOutstandingTask(requestId));
        return request;
    }

    /**
     * Each reference is followed only when it is non-empty. A found equipment or location also
     * gets its Property. The tenant is resolved through getAccountById's prefix match, and the
     * team is resolved to its list of members rather than to a Team.
     */
    private Request getRequestDetail(Request r) {
        if (!TextUtils.isEmpty(r.getEquipment())) {
            r.setEquipment_o(getEquipmentById(r.getEquipment()));
            if (r.getEquipment_o() != null
                    && !TextUtils.isEmpty(r.getEquipment_o().getProperty_id())) {
                r.getEquipment_o().setProperty(
                        getPropertyByID(r.getEquipment_o().getProperty_id()));
            }
        }

        if (!TextUtils.isEmpty(r.getTenant())) {
            r.setTenant_o(getAccountById(r.getTenant()));
        }

        if (!TextUtils.isEmpty(r.getPerson_in_charge())) {
            r.setPIC(getContactById(r.getPerson_in_charge()));
        }

        if (!TextUtils.isEmpty(r.getRequested_by())) {
            r.setRequested_by_o(getContactById(r.getRequested_by()));
        }

        if (!TextUtils.isEmpty(r.getLocation())) {
            r.setLocation_o(getLocationById(r.getLocation()));
            if (r.getLocation_o() != null
                    && !TextUtils.isEmpty(r.getLocation_o().getPropertyId())) {
                r.getLocation_o().setProperty(
                        getPropertyByID(r.getLocation_o().getPropertyId()));
            }
        }

        if (!TextUtils.isEmpty(r.getTeam())) {
            r.setTeamMember(getTeamMemberbyTeamId(r.getTeam()));
        }

        return r;
    }

    /**
     * Team by ID, or an empty Team when none matches.
     */
    private Team getTeambyId(String id) {
        Team team = new Team();
        Cursor cursor = db.rawQuery("select * from " + TABLE_TEAM + " t"
                + " where ID=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            team = cursorToTeam(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return team;
    }

    /**
     * Members whose TEAM column equals the id, in table order.
     */
    private ArrayList<TeamMember> getTeamMemberbyTeamId(String id) {
        ArrayList<TeamMember> teamMember = new ArrayList<TeamMember>();
        Cursor cursor = db.rawQuery("select * from " + TABLE_TEAM_MEMBER
                + " where TEAM=?", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TeamMember tm = cursorToTeamMember(cursor);
            teamMember.add(tm);
            cursor.moveToNext();
        }
        cursor.close();
        return teamMember;
    }

    /**
     * Requester-side edit: STATUS and DESCRIPTION plus time and editor, on the request with this
     * REQUEST_ID.
     */
    public int updateRequestRequesterDetail(String requestID,
                                            String description, String status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("DESCRIPTION", description);
        cv.put("LAST_UPDATE_DATETIME",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());

        return db.update(TABLE_REQUEST, cv, "REQUEST_ID = ?",
                new String[]{requestID});
    }

    /**
     * Person-in-charge edit: STATUS, PERSON_IN_CHARGE and ACTION_REMARKS plus time and editor.
     */
    public int updateRequestPICDetail(String requestID, String PIC,
                                      String actionRemarks, String status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("PERSON_IN_CHARGE", PIC);
        cv.put("ACTION_REMARKS", actionRemarks);
        cv.put("LAST_UPDATE_DATETIME",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());
        return db.update(TABLE_REQUEST, cv, "REQUEST_ID = ?",
                new String[]{requestID});

    }

    // TASK

    public List<Task> getTaskByRequestId(String requestId, String propertyID,
                                         String sortingRule, String query) {
        // Tasks of the property, or with an empty PROPERTY, searched in description, status and
        // assignee name. An empty requestId lists tasks of every request; otherwise only tasks
        // with that REQUEST_ID are listed. The task's NAME column holds a contact id, which is why
        // it is joined to CONTACT.ID and later passed to getContactById.
        List<Task> tasks = new ArrayList<Task>();
        Cursor cursor;
        if (TextUtils.isEmpty(requestId)) {
            cursor = db
                    .rawQuery(
                            "select t.*, c.NAME from TASK t left join CONTACT c on t.NAME=c.ID where (t.PROPERTY=? or t.PROPERTY='') and (t.DESCRIPTION like ? or t.STATUS like ? or c.NAME like ?) order by "
                                    + sortingRule, new String[]{propertyID,
                                    "%" + query + "%", "%" + query + "%",
                                    "%" + query + "%"});

        } else {
            cursor = db
                    .rawQuery(
                            "select t.*, c.NAME from TASK t left join CONTACT c on t.NAME=c.ID where (t.PROPERTY=? or t.PROPERTY='') and "
                                    + "t.REQUEST_ID=?"
                                    + " and (t.DESCRIPTION like ? or t.STATUS like ? or c.NAME like ?) order by "
                                    + sortingRule, new String[]{propertyID,
                                    requestId, "%" + query + "%",
                                    "%" + query + "%", "%" + query + "%"});
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Task task = cursorToTask(cursor);
            tasks.add(task);
            cursor.moveToNext();
        }
        cursor.close();

        // Each task gets its assignee contact and its remark count, keyed by TASK_ID.
        for (Task task : tasks) {
            if (task.getName() != null) {
                task.setAction_taker(getContactById(task.getName()));
            }
            task.setCountRemarks(getRemarksCountByTaskId(task.getTask_id()));
        }
        return tasks;
    }

    /**
     * Tasks linked to the request; the 0 start value is replaced by the single row count(*)
     * returns.
     */
    public int getCountTaskByRequestId(String requestId) {
        int count = 0;
        Cursor cursor = db
                .rawQuery(
                        "select count(*) from TASK t where t.REQUEST_ID=?",
                        new String[]{requestId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * All tasks of a property or with an empty PROPERTY, with no search or ordering, each with its
     * assignee and remark count.
     */
    public List<Task> getAllTaskByPropertyID(String propertyID) {
        List<Task> tasks = new ArrayList<Task>();
        Cursor cursor = db.rawQuery("select * from " + TABLE_TASK
                        + " where PROPERTY=? or PROPERTY='' ",
                new String[]{propertyID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Task task = cursorToTask(cursor);
            tasks.add(task);
            cursor.moveToNext();
        }
        cursor.close();

        for (Task task : tasks) {
            if (task.getName() != null) {
                task.setAction_taker(getContactById(task.getName()));
            }
            task.setCountRemarks(getRemarksCountByTaskId(task.getTask_id()));
        }
        return tasks;
    }

    /**
     * Starts from an empty Task and keeps the last row whose TASK_ID matches. Assignee and creator
     * are filled when their ids are set, and the remark count is always fetched.
     */
    public Task getTaskById(String taskId) {
        Task task = new Task();
        Cursor cursor = db.rawQuery("select * from " + TABLE_TASK
                + " where TASK_ID=?",
                new String[]{taskId});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            task = cursorToTask(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        if (task.getName() != null) {
            task.setAction_taker(getContactById(task.getName()));
        }
        if (task.getCreated_by() != null) {
            task.setCreator(getContactById(task.getCreated_by()));
        }
        task.setCountRemarks(getRemarksCountByTaskId(task.getTask_id()));

        return task;
    }

    /**
     * Editor-side task change: instructions, due date, description, status and assignee (NAME
     * holds the contact id), plus time and editor.
     */
    public int updateTaskDetail(String taskID, String name, String status,
                                String description, String instruction, String dueDate) {
        ContentValues cv = new ContentValues();
        cv.put("INSTRUCTIONS", instruction);
        cv.put("DUE_DATE", dueDate);
        cv.put("DESCRIPTION", description);
        cv.put("STATUS", status);
        cv.put("NAME", name);
        cv.put("LAST_UPDATE_DATETIME",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());

        return db.update(TABLE_TASK, cv, "TASK_ID = ?",
                new String[]{taskID});
    }

    /**
     * Assignee-side task change: status, description and action remarks, plus time and editor.
     */
    public int updateTaskdetailPIC(String taskID, String status,
                                   String description, String actionRemarks) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);
        cv.put("DESCRIPTION", description);
        cv.put("LAST_UPDATE_DATETIME",
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
        cv.put("LAST_UPDATED_BY", User.getUser().getContact()
                .getId());
        cv.put("ACTION_REMARKS", actionRemarks);

        return db.update(TABLE_TASK, cv, "TASK_ID = ?",
                new String[]{taskID});
    }

    // counts tasks of a request that are still new or in progress
    public int countOutstandingTask(String requestID) {
        // LIKE without wildcards compares the whole status while ignoring ASCII case, so new and
        // IN PROGRESS count as well. count(*) gives a single row, so an if suffices instead of a
        // loop.
        int count = 0;

        Cursor cursor = db
                .rawQuery(
                        "select count(*) from TASK t where t.REQUEST_ID=? and (t.STATUS like 'In Progress' or t.STATUS like 'New') ",
                        new String[]{requestID});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            count = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }

    /**
     * Looks the entry up by its KEY column and returns null when absent; with duplicate keys, the
     * last row read wins.
     */
    public MobileKeyvalue getKeyvalueById(String key) {
        MobileKeyvalue keyvalue = null;
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_MOBILE_KEYVALUE + " where KEY=?", new String[]{key});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            keyvalue = cursorToMobileKeyvalue(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return keyvalue;
    }

}
