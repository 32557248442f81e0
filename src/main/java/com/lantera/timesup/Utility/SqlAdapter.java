package com.lantera.timesup.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for running queries on the SQLite DB
 */
public class SqlAdapter {

	private static final String TAG = "SQLBAdapter";
	private static final String DATABASE_NAME = "adsworking_database";

	/**
	 * Raising this number calls onUpgrade on installed databases.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_APPTIME_TABLE = "app_time";
	private static final String DATABASE_APP_INFO_TABLE = "app_info";
	private static final String DATABASE_USER_TABLE = "user";
	private static final String DATABASE_HISTORY_TABLE = "history";

	private static final String DATABASE_CREATE_APPTIME_TABLE = "create table if not exists app_time (_id integer primary key autoincrement, "
			+ "_app_id text not null, _app_lock_id integer not null, "
			+ "_app_name text not null, _start_time text not null, _end_time text not null, "
			+ "_duration integer not null);";

	private static final String DATABASE_CREATE_APP_INFO_TABLE = "create table if not exists app_info (_id integer primary key autoincrement, "
			+ "_app_id text not null, _app_name text not null, _app_category text not null, "
			+ "_is_black_list text not null, _is_white_list text not null);";

	private static final String DATABASE_CREATE_HISTORY_TABLE = "create table if not exists history (_id integer primary key autoincrement, "
			+ "lock_date text not null, lock_start text not null, "
			+ "lock_end text not null, lock_time int not null);";

	private static final String DATABASE_CREATE_USER_TABLE = "create table if not exists user (_id integer primary key autoincrement, "
			+ "password text not null, reg_date text not null, "
			+ "user text not null);";

	// =========================== PID in app_time ====================
	public static final String KEY_PID = "_id";
	public static final String TEMP_KEY_DURATION = "_total_duration";

	// =========================== AID in app_info ====================
	public static final String KEY_AID = "_id";

	// =========================== UID in user ========================
	public static final String KEY_UID = "_id";

	// =========================== HID in history =====================
	public static final String KEY_HID = "_id";

	public static final String DATABASE_YEAR = "year";
	public static final String DATABASE_MONTH = "month";
	public static final String DATABASE_WEEK = "week";
	public static final String DATABASE_DAY = "day";

	// ================================= app_time ========================
	public static final String KEY_APP_NAME = "_app_name";
	public static final String KEY_APP_ID = "_app_id";
	public static final String KEY_APP_LOCK_ID = "_app_lock_id";
	public static final String KEY_APP_START_USING = "_start_time";
	public static final String KEY_APP_END_USING = "_end_time";
	public static final String KEY_APP_DURATION = "_duration";
	// ================================= app_info ========================
	public static final String KEY_APP_CATEGORY = "_app_category";
	public static final String KEY_APP_IS_BLACK_LIST = "_is_black_list";
	public static final String KEY_APP_IS_WHITE_LIST = "_is_white_list";
	// ================================= user ========================
	public static final String KEY_USER_NAME = "user";
	public static final String KEY_USER_PASSWORD = "password";
	public static final String KEY_USER_REG_DATE = "reg_date";
	// ================================= history ========================
	public static final String KEY_LOCK_DATE = "lock_date";
	public static final String KEY_LOCK_START = "lock_start";
	public static final String KEY_LOCK_END = "lock_end";
	public static final String KEY_LOCK_TIME = "lock_time";

	// ================================= DATABASE ========================

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public SqlAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			CommonUtils.LogI(TAG, "SQLBAdapter, In onCreate");
			db.execSQL(DATABASE_CREATE_APPTIME_TABLE);
			db.execSQL(DATABASE_CREATE_APP_INFO_TABLE);
			db.execSQL(DATABASE_CREATE_HISTORY_TABLE);
			db.execSQL(DATABASE_CREATE_USER_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			CommonUtils.LogI(TAG, "SQLBAdapter, Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// onCreate only runs "create table if not exists", so upgrading keeps every existing
			// table and row; a column added to a create statement never reaches an
			// already-existing table through this path.
			onCreate(db);

		}
	}

	/**
	 * Open the sqlite db. Grabs a writable database instance rather than
	 * readable
	 * 
	 * @return this
	 * @throws SQLException
	 *             the exception
	 */
	public SqlAdapter open() throws SQLException {
		CommonUtils.LogI(TAG, "SQLBAdapter, In open()");
		db = DBHelper.getWritableDatabase();
        // This runs after getWritableDatabase so that db is already set when locking is changed.
        setLockingEnabled();
		return this;
	}

	/**
	 * Close the DB
	 */
	public void close() {
		CommonUtils.LogI(TAG, "SQLBAdapter, In close()");
		// Closing the helper closes the database it opened, so the later db.close() acts on an
		// instance that is already closed.
		DBHelper.close();
        db.close();
	}

	/**
	 * Create a new USING record. If the USING is successfully created return
	 * the new rowId for that record (pid), otherwise return a -1 to indicate
	 * failure.
	 * 
	 * @param addId
	 * @param appName
	 * @param lockId
	 * @return rowId or -1 if failed
	 */
	public long insertUsingRecord(String addId, String appName, long lockId) {
		CommonUtils.LogI(TAG, "SQLBAdapter, In insertUsingRecord");

		// Every timestamp in this class uses this pattern, so text comparison orders them
		// chronologically.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_APP_ID, addId);
		initialValues.put(KEY_APP_LOCK_ID, lockId);
		initialValues.put(KEY_APP_NAME, appName);
		initialValues.put(KEY_APP_START_USING, formatter.format(curDate));
		// End time and duration start as 0 until updateUsingtime closes the record, so sums taken
		// while a record is open count it as 0.
		initialValues.put(KEY_APP_END_USING, 0);
		initialValues.put(KEY_APP_DURATION, 0);

		return db.insert(DATABASE_APPTIME_TABLE, null, initialValues);
	}

	/*
	 * insert app_info
	 */
	public long insertAppInfo(String addId, String appName, String appCategory,
			String white, String black) {
		CommonUtils.LogI(TAG, "SQLBAdapter, In insertAppInfo");

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_APP_ID, addId);
		initialValues.put(KEY_APP_NAME, appName);
		initialValues.put(KEY_APP_CATEGORY, appCategory);
		initialValues.put(KEY_APP_IS_BLACK_LIST, black);
		initialValues.put(KEY_APP_IS_WHITE_LIST, white);

		return db.insert(DATABASE_APP_INFO_TABLE, null, initialValues);
	}

	/*
	 * Records of a single app joined with its app_info, with the summed
	 * duration as _total_duration
	 */
	public Cursor getAppByAppId(String appId) {

		// The column is qualified with app_time because app_info also has an _app_id column and
		// the join would make a bare name ambiguous.
		String queryId = " WHERE " + DATABASE_APPTIME_TABLE + "." + KEY_APP_ID + " = ?";
		String queryGroupBy = " GROUP BY " + DATABASE_APPTIME_TABLE + "." + KEY_APP_ID;

		// "SELECT *" together with GROUP BY gives one row per app id; the non-aggregated columns
		// come from one row of the group, while _total_duration sums every matching row.
		Cursor mCursor = db.rawQuery("SELECT *, Sum(" + DATABASE_APPTIME_TABLE + "." + KEY_APP_DURATION + ") AS " + TEMP_KEY_DURATION 
                + " FROM " + DATABASE_APPTIME_TABLE
				+ " LEFT JOIN " + DATABASE_APP_INFO_TABLE + " ON " + DATABASE_APPTIME_TABLE + "." + KEY_APP_ID + " = " + DATABASE_APP_INFO_TABLE + "." + KEY_APP_ID 
                + queryId + queryGroupBy, new String[] { appId });

		// Each cursor is moved to its first row before it is returned, so callers can read it
		// directly; on an empty result moveToFirst returns false and the cursor stays before the
		// first row.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Summed duration of a single app over all time
	 */
	public Cursor getSingleAppAllTime(String appId) {
		
		// Without GROUP BY this always returns a single row; when the app has no records, the sum
		// is NULL.
		Cursor mCursor = db.rawQuery("SELECT Sum(" + KEY_APP_DURATION + ") AS " + TEMP_KEY_DURATION
				  	  + " FROM " + DATABASE_APPTIME_TABLE
				  	  + " WHERE " + KEY_APP_ID + " = ?", new String[] { appId });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Summed duration of a single app within the last day, week, month or
	 * year; any other value applies no time restriction
	 */
	public Cursor getSingleAppWithTime(String appId, String date) {

		String queryTimeBetween = "";
		String queryGroup = " GROUP BY " + KEY_APP_ID;

		// The comparison is between text values: start times are stored as "yyyy-MM-dd HH:mm:ss"
		// in the device's local zone, and date('now', 'localtime', ...) yields "yyyy-MM-dd" there.
		if (date.equalsIgnoreCase(DATABASE_DAY))
			queryTimeBetween = " AND " + KEY_APP_START_USING + " >= date('now','localtime','-1 day')";
		else if (date.equalsIgnoreCase(DATABASE_WEEK))
			queryTimeBetween = " AND " + KEY_APP_START_USING + " >= date('now','localtime','-7 day')";
		else if (date.equalsIgnoreCase(DATABASE_MONTH))
			queryTimeBetween = " AND " + KEY_APP_START_USING + " >= date('now','localtime','-30 day')";
		else if (date.equalsIgnoreCase(DATABASE_YEAR))
			queryTimeBetween = " AND " + KEY_APP_START_USING + " >= date('now','localtime','-365 day')";

		Cursor mCursor = db.rawQuery("SELECT *, Sum(" + KEY_APP_DURATION + ") AS " + TEMP_KEY_DURATION
						  	  + " FROM " + DATABASE_APPTIME_TABLE
						  	  + " WHERE " + KEY_APP_ID + " = ?" 
						  	  + queryTimeBetween + queryGroup, new String[] { appId });
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Summed duration of a single app started between the two dates
	 */
	public Cursor getSingleAppWithSpecificDate(String appId, String dateStart, String dateEnd) {
		
		// strftime('%s', ...) turns both sides into epoch seconds; the arguments must be in a form
		// SQLite's date functions accept, for example "2015-03-01 00:00:00", otherwise strftime
		// yields NULL and no row matches. BETWEEN includes both ends.
		String queryTimeBetween = " AND " + "strftime('%s', `" + KEY_APP_START_USING + "`) BETWEEN strftime('%s', ?)" 
							+ " AND strftime('%s', ?)";
		String queryGroup = " GROUP BY " + KEY_APP_ID;

		Cursor mCursor = db.rawQuery("SELECT *, Sum(" + KEY_APP_DURATION + ") AS " + TEMP_KEY_DURATION
							+ " FROM " + DATABASE_APPTIME_TABLE
							+ " WHERE " + KEY_APP_ID + " = ?"
							+ queryTimeBetween + queryGroup,
							new String[] { String.valueOf(appId), String.valueOf(dateStart), String.valueOf(dateEnd) });
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Daily summed durations of a single app started between the two dates
	 */
	public Cursor getSingleAppByMonth(String dateStart, String dateEnd, String appId) {

		String queryTimeBetween = " AND " + "strftime('%s', `" + KEY_APP_START_USING + "`) BETWEEN strftime('%s', ?)" 
				+ " AND strftime('%s', ?)";
		// One group per date, so a range across two months keeps their days apart.
		String queryGroup = " GROUP BY " + "strftime('%Y-%m-%d', " + KEY_APP_START_USING + ")";

		// The first result column is the month number of one row in each group.
		Cursor mCursor = db.rawQuery("SELECT strftime('%m', " + KEY_APP_START_USING + "), *, Sum(" + KEY_APP_DURATION + ") AS " + TEMP_KEY_DURATION 
							+ " FROM " + DATABASE_APPTIME_TABLE
							+ " WHERE " + KEY_APP_ID + " = ?" 
							+ queryTimeBetween + queryGroup,
							new String[] { String.valueOf(appId), String.valueOf(dateStart), String.valueOf(dateEnd) });
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Summed durations of all apps started between the two dates, longest
	 * first
	 */
	public Cursor getAllAppWithSpecificDate(String dateStart, String dateEnd) {

		String queryTimeBetween = " " + "strftime('%s', `" + KEY_APP_START_USING + "`) BETWEEN strftime('%s', ?)" 
				+ " AND strftime('%s', ?)";
		// Ordering by the alias works because SQLite lets ORDER BY refer to a result-column alias.
		String queryGroupAndOrder = " GROUP BY " + KEY_APP_ID + " ORDER BY " + TEMP_KEY_DURATION + " DESC";

		Cursor mCursor = db.rawQuery("SELECT *, Sum(" + KEY_APP_DURATION + ") AS "
				+ TEMP_KEY_DURATION + " FROM " + DATABASE_APPTIME_TABLE + " WHERE " + queryTimeBetween
				+ queryGroupAndOrder, new String[] { String.valueOf(dateStart), String.valueOf(dateEnd) });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Summed durations of all apps used during the given lock
	 */
	public Cursor getAllAppWithSpecificLockId(int lockId) {

		// lockId is an int, so concatenating it into the SQL cannot change the query's structure.
		String queryCheck = " WHERE " + KEY_APP_LOCK_ID + " = " + lockId;
		String queryGroup = " GROUP BY " + KEY_APP_ID;

		Cursor mCursor = db.rawQuery("SELECT *, Sum(" + KEY_APP_DURATION + ") AS " + TEMP_KEY_DURATION
							+ " FROM " + DATABASE_APPTIME_TABLE 
							+ queryCheck + queryGroup, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}

	/**
	 * Update a USING record with the specified pid with the current end time
	 * and the given duration. Returns true if the update was successful, false
	 * otherwise.
	 */
	public boolean updateUsingtime(long pid, long duration) {
		Log.w(TAG, TAG + " In updateUsingtime");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();

		ContentValues args = new ContentValues();
		args.put(KEY_APP_END_USING, formatter.format(curDate));
		args.put(KEY_APP_DURATION, duration);

		// The id is quoted as text, so the comparison against the integer _id column relies on
		// SQLite converting the text through column affinity.
		return db.update(DATABASE_APPTIME_TABLE, args, KEY_PID + "='" + pid + "'",
				null) > 0;
	}

	// delete the certain app record
	public boolean deleteByPid(String pid) {
		return db.delete(DATABASE_APPTIME_TABLE, KEY_PID + "=?", new String[] { pid }) > 0;
	}

	public boolean deleteAllApp() {
		return db.delete(DATABASE_APPTIME_TABLE, null, null) > 0;
	}
	
	/*
	 * insert user
	 */
	public long insertUserRecord(String name, String password) {
		CommonUtils.LogI(TAG, "SQLBAdapter, In insertUsingRecord");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USER_NAME, name);
		initialValues.put(KEY_USER_PASSWORD, password);
		initialValues.put(KEY_USER_REG_DATE, formatter.format(curDate));

		return db.insert(DATABASE_USER_TABLE, null, initialValues);
	}

	/*
	 * retrieve the first record of the user table
	 */
	public Cursor retrieveUser() {

		// The app keeps a single user record, and only the first row is read.
		Cursor mCursor = db.rawQuery("SELECT * FROM " +DATABASE_USER_TABLE
						 + " LIMIT 1", null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Create a new history record. If the record is successfully created return
	 * the new rowId for that record, otherwise return a -1 to indicate
	 * failure.
	 * 
	 * @param time
	 * @return rowId or -1 if failed
	 */
	public long insertLock(long time) {
		CommonUtils.LogI(TAG, "SQLBAdapter, In insertUsingRecord");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOCK_DATE, formatter.format(curDate));
		initialValues.put(KEY_LOCK_START, formatter.format(curDate));
		// An empty lock_end marks a lock that is still running until updateLock fills it in.
		initialValues.put(KEY_LOCK_END, "");
		initialValues.put(KEY_LOCK_TIME, time);

		return db.insert(DATABASE_HISTORY_TABLE, null, initialValues);
	}

	/**
	 * Update a LOCK record with the specified id. Returns true if the update
	 * was successful, false otherwise.
	 */
	public boolean updateLock(long id) {
		Log.w(TAG, TAG + " In updateLock");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();

		ContentValues args = new ContentValues();
		args.put(KEY_LOCK_END, formatter.format(curDate));

		// The lock row is matched on _id, which is also the primary key of the history table.
		return db.update(DATABASE_HISTORY_TABLE, args, KEY_HID + "='" + id + "'",
				null) > 0;
	}
	
	/**
	 * get LOCK/HISTORY list, newest first, 10 records per page
	 */
	public Cursor retrieveLock(int page) {

		// Page numbers start at 0: page 2 skips 20 rows and returns rows 21 to 30, newest first by
		// _id.
		Cursor mCursor = db.rawQuery("SELECT * FROM " +DATABASE_HISTORY_TABLE
					     + " ORDER BY " + KEY_HID + " DESC LIMIT " + page * 10 + ", 10", null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
    public void setLockingEnabled() {
        // Per-connection locking is switched off only on API 11 and below; on later versions the
        // call is skipped.
        if (Build.VERSION.SDK_INT <= 11) {
            if (db != null) {
                db.setLockingEnabled(false);
            }
        }
    }
}
