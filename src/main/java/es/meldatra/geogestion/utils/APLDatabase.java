/*
 * Keeps reports and contact records in a local SQLite database through an SQLiteOpenHelper
 * subclass. onCreate builds only the reports table; the contacts table appears only when
 * create_table_contacts runs, so on a new database that call must come before any contact read or
 * write. Reports are inserted with a state and read back in small batches of unsent ones by
 * getReports. They are then flagged by putAllAsSent or removed by cleanAll and delete. Contacts
 * are matched on their IMEI column for updates, lookups and deletion, never on _id.
 */
package es.meldatra.geogestion.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.meldatra.geogestion.entity.Contact;
import es.meldatra.geogestion.entity.Report;

import java.util.ArrayList;

/**
 * Every method gets its connection from the helper, which opens the file on demand. Methods that
 * close the database rely on the next getWritableDatabase or getReadableDatabase call to reopen
 * it.
 */
public class APLDatabase extends SQLiteOpenHelper {
	
	   private static final String TAG = "APLDatabase";
	   
	   /**
	    * Passed to the helper; when it differs from the version stored in the file, onUpgrade or
	    * onDowngrade runs, and both only print a line and leave the tables as they are.
	    */
	   private static final int DATABASE_VERSION = 2;
	   public static final String DATABASE_NAME = "aplDB";
	     
	   //Reports
	   public static final String TABLE_REPORTS = "reports";
	   
	   /**
	    * Shared by both tables as an autoincrement primary key; getReports reads it back as the
	    * report id, while the contact queries never select it.
	    */
	   public static final String KEY_ID = "_id";
	   /**
	    * Held in seconds since the epoch, because getReports compares it against
	    * System.currentTimeMillis()/1000.
	    */
	   public static final String DATETIME = "dateTime";
	   public static final String REPORT = "report";
	   public static final String TYPE = "type";
	   /**
	    * Stored as TEXT; getReports selects rows equal to "0", and putAllAsSent writes "1" to
	    * every row.
	    */
	   public static final String STATE = "state";	
	   
	   // Contacts
	   public static final String TABLE_CONTACTS = "contacts";
	   public static final String IMEI = "imei";
	   public static final String IDENTIFIER = "identifier";
	   public static final String DETAILS = "details";
	   public static final String TELEPHONE_NUMBER = "telephone_number";
	   public static final String WORK_ROLE = "workRole";
	   public static final String EMAIL = "email";
	   public static final String TRACKING = "tracking";
	   public static final String PHOTOID = "photoID";
	   public static final String PHOTO = "photo";
	   public static final String ABSEMT = "absent";
	   public static final String ABSENTTS = "absentTs";
	   public static final String ABSENTREASON = "absentReason";
	   public static final String WDP = "wdp";
	   public static final String WDPID = "wdpId";
	   public static final String WDPTEXT = "wdpText";
	   public static final String PAUSED = "paused";
	   public static final String PAUSEDTS = "pausedTs";
	   public static final String PAUSEDREASON = "pausedReason";
	   
	   /**
	    * Reports schema, executed by onCreate the first time the database file is created.
	    */
	   private static final String DICTIONARY_TABLE_CREATE =
	                "CREATE TABLE " + TABLE_REPORTS + " (" +
	                KEY_ID + " INTEGER primary key autoincrement, " + 
	                DATETIME + " INTEGER, " +
	                REPORT + " TEXT, " +
	                TYPE + " TEXT, " +
	                STATE + " TEXT);";
	   
	   /**
	    * Contacts schema; onCreate does not run it, only create_table_contacts does. getContacts
	    * reads columns by the order of its own projection, not the order given here.
	    */
	   private static final String DICTIONARY_TABLE_CREATE_CONTACT =
               "CREATE TABLE " + TABLE_CONTACTS + " (" +
               KEY_ID + " INTEGER primary key autoincrement, " + 
               IMEI + " TEXT, " +
               IDENTIFIER + " TEXT, " +
               DETAILS + " TEXT, " +
               TELEPHONE_NUMBER + " TEXT, " +
               WORK_ROLE + " TEXT, " +
               EMAIL + " TEXT, " +
               TRACKING + " INTEGER, " +
               PHOTOID + " TEXT, " +
               PHOTO + " TEXT, " +
               ABSEMT + " INTEGER, " +
               ABSENTTS + " INTEGER, " +
               ABSENTREASON + " TEXT, " +
   			   WDP + " INTEGER, " +
               WDPID + " TEXT, " +
               WDPTEXT + " TEXT, " +
               PAUSED + " INTEGER, " +
               PAUSEDTS + " INTEGER, " +
               PAUSEDREASON + " INTEGER);";

	   public APLDatabase(Context context) {
	      super(context, DATABASE_NAME, null, DATABASE_VERSION);
	   }


	   @Override
	   public void onCreate(SQLiteDatabase db) {
	      // Only the reports table is built when the file is first created.
	      db.execSQL(DICTIONARY_TABLE_CREATE);
	   }
	   
 	   /**
 	    * Runs CREATE TABLE without IF NOT EXISTS, so calling it when the contacts table already
 	    * exists makes execSQL throw an SQLException.
 	    */
 	   public void create_table_contacts (){
      	   SQLiteDatabase db = this.getWritableDatabase();
           db.execSQL(DICTIONARY_TABLE_CREATE_CONTACT);
	   }
	   
	   @Override
	   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		   System.out.println("onUpgrade");
	   }
	   
	   @Override
	   public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        System.out.println("onDowngrade");
	   }
	   
	   /**
	    * Inserts one report from the Report getters; SQLite assigns _id.
	    */
	   public void addReport(Report report) { 

      	   SQLiteDatabase db = this.getWritableDatabase();
           
           ContentValues values = new ContentValues(); 
           values.put(DATETIME, report.getDateTime()); 
           values.put(REPORT, report.getReport()); 
           values.put(TYPE, report.getType()); 
           values.put(STATE, report.getState()); 
           
           try {
	           // The row id that insert returns is not used; only exceptions reach the log below.
	           db.insert(TABLE_REPORTS, null, values);
	           // The connection is closed after each insert; the next helper call opens it again.
	           db.close(); // Closing database connection
           }
           catch (Exception e){
     	      Log.e(TAG, "Exception:" + e.getStackTrace());
           }
           
       } 
	   
	   /**
	    * Writes all eighteen contact columns other than _id. Nothing checks for an existing row
	    * with the same IMEI, so two calls for one IMEI leave two rows.
	    */
	   public void addContact(Contact contact) { 

      	   SQLiteDatabase db = this.getWritableDatabase();
           
           ContentValues values = new ContentValues(); 
           values.put(IMEI, contact.getImei()); 
           values.put(IDENTIFIER, contact.getIdentifier()); 
           values.put(DETAILS, contact.getDetails()); 
           values.put(TELEPHONE_NUMBER, contact.getTelephone_number()); 
           values.put(WORK_ROLE, contact.getWorkRole()); 
           values.put(EMAIL, contact.getEmail()); 
           values.put(TRACKING, contact.getTracking()); 
           values.put(PHOTOID, contact.getPhotoID()); 
           values.put(PHOTO, contact.getPhoto()); 
           values.put(ABSEMT, contact.getAbsent());
           values.put(ABSENTTS, contact.getAbsentTs());
           values.put(ABSENTREASON, contact.getAbsentReason());  
           values.put(WDP, contact.getWdp()); 
           values.put(WDPID, contact.getWdpId()); 
           values.put(WDPTEXT, contact.getWdpText());  
           values.put(PAUSED, contact.getPaused()); 
           values.put(PAUSEDTS, contact.getPausedTs()); 
           values.put(PAUSEDREASON, contact.getPausedReason());  
           
           try {
	           db.insert(TABLE_CONTACTS, null, values);
	           db.close(); // Closing database connection
           }
           catch (Exception e){
     	      Log.e(TAG, "Exception:" + e.getStackTrace());
           }
           
       } 
	   
	   /**
	    * Stores only IMEI and IDENTIFIER; every other column stays NULL until updateContact fills
	    * it in for that IMEI.
	    */
	   public void addContactLite(Contact contac) { 

      	   SQLiteDatabase db = this.getWritableDatabase();
           
           ContentValues values = new ContentValues(); 
           values.put(IMEI, contac.getImei()); 
           values.put(IDENTIFIER, contac.getIdentifier()); 

           try {
	           db.insert(TABLE_CONTACTS, null, values);
	           db.close(); // Closing database connection
           }
           catch (Exception e){
     	      Log.e(TAG, "Exception:" + e.getStackTrace());
           }
           
       } 

	   /**
	    * Returns at most 20 reports whose STATE is "0" and whose DATETIME is newer than a cutoff,
	    * oldest first. It returns an empty list when none match.
	    */
	   public ArrayList<Report> getReports() {
       	   SQLiteDatabase db = this.getReadableDatabase();

           Cursor cursor;
           // The cutoff is in seconds. With currentTimeMillis at 1,700,000,000,000 it is
           // 1,700,000,000 minus Constants.FIVE_DAYS_SECONDS, and DATETIME must be strictly
           // greater; the trailing "20" is the LIMIT clause.
           ArrayList<Report> list = new ArrayList<Report>();

           //Only unsent reports from the last 5 days, oldest first, at most 20
           cursor = db.query(TABLE_REPORTS, new String[] { KEY_ID, 
        		   DATETIME, REPORT, TYPE, STATE }, 
        		   STATE + "=? AND " + DATETIME + ">?", 
        		   new String[] { "0" , String.valueOf((System.currentTimeMillis()/1000) - Constants.FIVE_DAYS_SECONDS)}, 
        		   null, null, 
        		   DATETIME + " ASC", "20");


           // If getCount throws, size stays 0 and the loop is skipped, so the caller gets an empty
           // list instead of an exception.
           int size = 0;
           try{
        	   size = cursor.getCount();
           }
           catch (Exception e){}
           if (cursor != null && size > 0){
	           if (cursor.moveToFirst()) {
	               do {
	            	   // Indices follow the projection: 0 _id, 1 DATETIME, 2 REPORT, 3 TYPE, 4
	            	   // STATE.
	            	   Report report = new Report(cursor.getInt(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
	            	   
	            	   list.add(report);
	             } while (cursor.moveToNext());
	           }
           }
	        // The cursor is closed on both the empty and the filled path; the database itself
	        // stays open.
	        if (cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	           
           return list;
       }
	   
	   /**
	    * Returns every contact, sorted by IDENTIFIER ascending, with all columns except _id.
	    */
	   public ArrayList<Contact> getContacts() {
       	   SQLiteDatabase db = this.getReadableDatabase();

           Cursor cursor;
           ArrayList<Contact> list = new ArrayList<Contact>();

           cursor = db.query(TABLE_CONTACTS, new String[] { IMEI, 
        		   IDENTIFIER, DETAILS, TELEPHONE_NUMBER, 
        		   WORK_ROLE, EMAIL, TRACKING, 
        		   PHOTOID, PHOTO, ABSEMT, 
        		   ABSENTTS, ABSENTREASON, 
        		   WDP, WDPID, WDPTEXT, 
        		   PAUSED, PAUSEDTS, PAUSEDREASON }, 
        		   null, null, 
        		   null, null, 
        		   IDENTIFIER + " ASC", null);


           int size = 0;
           try{
        	   size = cursor.getCount();
           }
           catch (Exception e){}
           if (cursor != null && size > 0){
	           if (cursor.moveToFirst()) {
	               do {
	            	   
	            	   // Positions 0 to 17 follow the projection above, so a new column needs the
	            	   // projection and these indices changed together. TRACKING, ABSENT, WDP,
	            	   // PAUSED and PAUSEDREASON are read as int, and the two timestamps as long.
	            	   Contact contact = new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getInt(6),cursor.getString(7),cursor.getString(8), cursor.getInt(9), cursor.getLong(10), cursor.getString(11), cursor.getInt(12), cursor.getString(13), cursor.getString(14), cursor.getInt(15), cursor.getLong(16), cursor.getInt(17));
	  	                   
	            	   list.add(contact);
	             } while (cursor.moveToNext());
	           }
           }
	        if (cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	           
           return list;
       }
	   
	   /**
	    * Reads only IMEI and IDENTIFIER, sorted by IDENTIFIER, and builds each contact with the
	    * two-argument constructor.
	    */
	   public ArrayList<Contact> getContactsLight() {
       	   SQLiteDatabase db = this.getReadableDatabase();

           Cursor cursor;
           ArrayList<Contact> list = new ArrayList<Contact>();

           cursor = db.query(TABLE_CONTACTS, new String[] { IMEI, 
        		   IDENTIFIER},  
        		   null, null, 
        		   null, null, 
        		   IDENTIFIER   + " ASC", null);


           int size = 0;
           try{
        	   size = cursor.getCount();
           }
           catch (Exception e){}
           if (cursor != null && size > 0){
	           if (cursor.moveToFirst()) {
	               do {
	            	   
	            	   Contact contact = new Contact(cursor.getString(0), cursor.getString(1));
	  	                   
	            	   list.add(contact);
	             } while (cursor.moveToNext());
	           }
           }
	        if (cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	           
           return list;
       }
	   
	   /**
	    * Collects just the IMEI of each contact, in whatever order SQLite returns since no ORDER
	    * BY is given; duplicate IMEIs are kept.
	    */
	   public ArrayList<String> getContactsArray() {
       	   SQLiteDatabase db = this.getReadableDatabase();

           Cursor cursor;
           ArrayList<String> list = new ArrayList<String>();

           cursor = db.query(TABLE_CONTACTS, new String[] { IMEI}, 
        		   null, null, 
        		   null, null, 
        		   null, null);


           int size = 0;
           try{
        	   size = cursor.getCount();
           }
           catch (Exception e){}
           if (cursor != null && size > 0){
	           if (cursor.moveToFirst()) {
	               do {
	            	   
	            	   list.add(cursor.getString(0));
	             } while (cursor.moveToNext());
	           }
           }
	        if (cursor != null && !cursor.isClosed()) {
	            cursor.close();
	        }
	           
           return list;
       }
	   
	  /**
	   * Overwrites every stored field except IMEI and PHOTO on each row whose IMEI equals the
	   * contact's; PHOTO changes only through updateContactPhoto. When no row matches nothing is
	   * written, and any exception is caught here without being rethrown or logged.
	   */
	  public void updateContact(Contact contac){
		   	SQLiteDatabase db = this.getWritableDatabase();
		    ContentValues values = new ContentValues(); 
	        values.put(IDENTIFIER, contac.getIdentifier()); 
	        values.put(DETAILS, contac.getDetails()); 
	        values.put(TELEPHONE_NUMBER, contac.getTelephone_number()); 
	        values.put(WORK_ROLE, contac.getWorkRole()); 
	        values.put(EMAIL, contac.getEmail()); 
	        values.put(TRACKING, contac.getTracking()); 
	        values.put(PHOTOID, contac.getPhotoID()); 
	        values.put(ABSEMT, contac.getAbsent());
	        values.put(ABSENTTS, contac.getAbsentTs());
	        values.put(ABSENTREASON, contac.getAbsentReason());     
	        values.put(WDP, contac.getWdp()); 
	        values.put(WDPID, contac.getWdpId()); 
	        values.put(WDPTEXT, contac.getWdpText());   
	        values.put(PAUSED, contac.getPaused()); 
	        values.put(PAUSEDTS, contac.getPausedTs()); 
	        values.put(PAUSEDREASON, contac.getPausedReason());          
	        String where = IMEI + "= ?";
	        try {
		        db.update(TABLE_CONTACTS, values, where, new String[] { String.valueOf(contac.getImei()) });
	        }
	        catch (Exception e){
	        	e.getMessage();
	        }
	  }
		   
	   /**
	    * Returns the IDENTIFIER for an IMEI, or the fixed fallback text when no row matches or the
	    * query throws. If several rows share the IMEI, the loop keeps overwriting returns, so the
	    * last row read wins.
	    */
	   public String getContactName(String imei) {
       	   SQLiteDatabase db = this.getReadableDatabase();

           Cursor cursor = null;
           String returns = "Desconocido";

           try{
        	   cursor = db.rawQuery("SELECT " + IDENTIFIER + " FROM " + TABLE_CONTACTS + " WHERE " + IMEI + " = ?", new String[] { String.valueOf(imei) });
	           if (cursor != null && cursor.getCount() > 0){
		           if (cursor.moveToFirst()) {
		               do {
		            	   
		  	                  returns = cursor.getString(0);
		            	   
		             } while (cursor.moveToNext());
		           }
	           }
	           if (cursor != null && !cursor.isClosed()) {
	        	   cursor.close();
	           }
           }
           catch (Exception e){
        	   Log.e(TAG, "Exception getContactName:" + e.getMessage());
           }
	           
           return returns;
       }
	   
	   /**
	    * Same lookup as getContactName but for PHOTO. It returns null when no row matches, when
	    * the query throws or when the column itself is NULL.
	    */
	   public String getContactPhoto(String imei) {
       	   SQLiteDatabase db = this.getReadableDatabase();

           Cursor cursor = null;
           String returns = null;

           try{
        	   cursor = db.rawQuery("SELECT " + PHOTO + " FROM " + TABLE_CONTACTS + " WHERE " + IMEI + " = ?", new String[] { String.valueOf(imei) });
	           if (cursor != null && cursor.getCount() > 0){
		           if (cursor.moveToFirst()) {
		               do {
		            	   
		  	                  returns = cursor.getString(0);
		            	   
		             } while (cursor.moveToNext());
		           }
	           }
	           if (cursor != null && !cursor.isClosed()) {
	        	   cursor.close();
	           }
           }
           catch (Exception e){
        	   Log.e(TAG, "Exception getContactPhoto:" + e.getMessage());
           }
	           
           return returns;
       }
	   
	   /**
	    * Changes only PHOTO on rows matching the contact's IMEI and leaves every other column
	    * untouched.
	    */
	   public void updateContactPhoto(Contact contac){
		   	SQLiteDatabase db = this.getWritableDatabase();
		    ContentValues values = new ContentValues(); 
	        values.put(PHOTO, contac.getPhoto()); 
	        String where = IMEI + "= ?";
	        try {
		        db.update(TABLE_CONTACTS, values, where, new String[] { String.valueOf(contac.getImei()) });
	        }
	        catch (Exception e){
	        	e.getMessage();
	        }
	  }
	   
	   /**
	    * Counts all report rows whatever their STATE; -1 means the count query threw. The long
	    * count is narrowed to int.
	    */
	   public int getNofReports(){
		   SQLiteDatabase db = this.getReadableDatabase();
		   
		   long nofEntries = -1;
		   
		   try{
			   nofEntries = DatabaseUtils.queryNumEntries(db, TABLE_REPORTS);
		   }
		   catch (Exception e){
			   
		   }
		  
		   	   
		   return (int)nofEntries;
	   }
	   
	   /**
	    * Same count for contacts; it also yields -1 before create_table_contacts has run, because
	    * the query on the missing table throws and is caught.
	    */
	   public int getNofContact(){
		   SQLiteDatabase db = this.getReadableDatabase();
		   
		   long nofEntries = -1;
		   
		   try{
			   nofEntries = DatabaseUtils.queryNumEntries(db, TABLE_CONTACTS);
		   }
		   catch (Exception e){
			   
		   }
		  
		   	   
		   return (int)nofEntries;
	   }
	   
	   /**
	    * Sets STATE to "1" with no WHERE clause, so every existing report is marked sent and
	    * getReports stops returning it.
	    */
	   public void putAllAsSent(){
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(STATE, "1"); 
	        db.update(TABLE_REPORTS, values, null,null);
	        db.close();
	   }
	   
	   /**
	    * Deletes every report row; contacts are not touched.
	    */
	   public void cleanAll(){
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.delete(TABLE_REPORTS, null,null);
	        db.close();
	   }
	   
	   /**
	    * Removes reports with DATETIME at or before timeToDel, in the same seconds unit, and
	    * returns the number of rows removed. The int goes straight into the SQL text: for
	    * 1700000000 the clause reads dateTime <= 1700000000.
	    */
	   public int delete(int timeToDel) {
	        SQLiteDatabase db = this.getWritableDatabase();
	        return db.delete(TABLE_REPORTS,
	                DATETIME + " <= " + timeToDel,
	                null);
	    }
	   /**
	    * Removes every contact whose IMEI equals id and returns how many rows went, 0 when none
	    * matched.
	    */
	   public int deleteContact(String id) {
	        SQLiteDatabase db = this.getWritableDatabase();
	        return db.delete(TABLE_CONTACTS,
	                IMEI + " = ?",
	                new String[] { String.valueOf(id) });
	    }

}
