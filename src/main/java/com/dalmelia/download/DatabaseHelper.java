/*
 * Keeps one SQLite table, apk_status, with one row per apk, holding its status, version, package
 * and display fields. The constructor opens the database and stores it in the static db field, and
 * every static method then reads or writes through that field. A DatabaseHelper must therefore be
 * constructed before any static call, or db is still null. Lookups copy the same twelve columns
 * into an ApkStatus; the single-row queries return only the first match or null. Schema changes go
 * through onCreate for fresh installs and a fall-through chain in onUpgrade for older databases.
 */
package com.dalmelia.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalmelia.contants.Contants;
import com.dalmelia.entity.ApkStatus;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper implements Contants {

	private static final String name = "appstore";
	/**
	 * Raising this triggers onUpgrade on existing databases. onCreate must already include every
	 * column the upgrade chain adds, so that fresh and upgraded databases end up with the same
	 * schema.
	 */
	private static final int version = 7;
	/**
	 * This field is shared by all static methods and is replaced each time a DatabaseHelper is
	 * constructed.
	 */
	public static SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, name, null, version);
		// Opening here runs onCreate or onUpgrade as needed before any static method uses db.
		// Android normally hands back the same writable database from getReadableDatabase, which
		// the insert, update and delete methods depend on.
		db = getReadableDatabase();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "create table apk_status(_id integer primary key autoincrement, uuid varchar(50), apkname varchar(50), type varchar(50), design varchar(50), status varchar(20), version varchar(20), packagename varchar(50), robotversion varchar(50), appname varchar(50), icon varchar(50), use_model varchar(50),filename varchar(50))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 各版本依次升级，故意不使用 break
		switch (oldVersion) {
		case 1:
			db.execSQL("alter table apk_status add column packagename varchar(50)");
		case 2:
			db.execSQL("alter table apk_status add column robotversion varchar(50)");
			db.execSQL("alter table apk_status add column appname varchar(50)");
		case 3:
			db.execSQL("update apk_status set status = '0' where status='下载'");
			db.execSQL("update apk_status set status = '1' where status='100%'");
			db.execSQL("update apk_status set status = '1' where status='安装'");
			db.execSQL("update apk_status set status = '2' where status='版本更新'");
			db.execSQL("update apk_status set status = '-1' where status='下载失败'");

			db.execSQL("update apk_status set type = '0' where type='通用'");
			// The LIKE prefixes match any stored type text that starts with the given word, not
			// only exact values.
			db.execSQL("update apk_status set type = '1' where type like '氪%'");
			db.execSQL("update apk_status set type = '2' where type like '奥科流思%'");
			db.execSQL("update apk_status set type = '3' where type like '珠穆朗玛%'");
			db.execSQL("update apk_status set type = '4' where type like '虹湾%'");


		case 4:
			db.execSQL("alter table apk_status add column icon varchar(50)");
		case 5:
			db.execSQL("alter table apk_status add column use_model varchar(50)");
		case 6:
			db.execSQL("alter table apk_status add column filename varchar(50)");
			break;
		}

	}

	/**
	 * Returns the new row's id, or -1 if SQLite rejects the insert. Nothing checks for an existing
	 * row with the same apkname, so repeated calls add duplicate rows.
	 */
	public static long add(String uuid, String apkName, String type,
			String design, String status, String version,String icon,String packagename,String appname,String use_model,String filename) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("uuid", uuid);
		contentValues.put("apkname", apkName);
		contentValues.put("type", type);
		contentValues.put("design", design);
		contentValues.put("status", status);
		contentValues.put("version", version);
		contentValues.put("icon", icon);
		contentValues.put("packagename", packagename);
		contentValues.put("appname", appname);
		contentValues.put("use_model", use_model);
		contentValues.put("filename", filename);

		long num = db.insert("apk_status", "_id", contentValues);
		return num;
	}

	/**
	 * Returns the number of rows removed, which counts every duplicate with that apkname. String
	 * concatenation turns a null apkName into the text "null", so such a call matches only rows
	 * whose apkname is literally that.
	 */
	public static int delete(String apkName) {
		int num = db.delete("apk_status", "apkname = ?", new String[] { apkName
				+ "" });
		return num;
	}

	/**
	 * Like the other update methods, this returns the number of rows changed, and 0 means no row
	 * had that apkname.
	 */
	public static int updateStatus(String apkName, String status) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", status);
		int num = db.update("apk_status", contentValues, "apkname=?",
				new String[] { apkName + "" });
		return num;
	}

	public static int updateVersion(String apkName, String version) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("version", version);
		int num = db.update("apk_status", contentValues, "apkname=?",
				new String[] { apkName + "" });
		return num;
	}

	public static int updatepackagename(String apkname, String packagename) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("packagename", packagename);
		int num = db.update("apk_status", contentValues, "apkname=?",
				new String[] { apkname + "" });
		return num;
	}

	/**
	 * Unlike the neighbouring updates, this one matches on the appname column, so every row
	 * sharing a display name gets the new robotversion.
	 */
	public static int updateRobotVersion(String appname, String RobotVersion) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("robotversion", RobotVersion);
		int num = db.update("apk_status", contentValues, "appname=?",
				new String[] { appname + "" });
		return num;
	}
	
	public static int updateApkRobotVersion(String apkname, String RobotVersion) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("robotversion", RobotVersion);
		int num = db.update("apk_status", contentValues, "apkname=?",
				new String[] { apkname + "" });
		return num;
	}

	public static int updateAppname(String apkName, String appName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("appname", appName);
		int num = db.update("apk_status", contentValues, "apkname=?",
				new String[] { apkName + "" });
		return num;
	}

	public static int updatedesign(String apkName, String design) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("design", design);
		int num = db.update("apk_status", contentValues, "apkname=?", new String[] { apkName + ""});
		return num;
	}

	/**
	 * Only the first matching row is read. A null apkName, no match or an exception while reading
	 * all give null.
	 */
	public static ApkStatus query(String apkName) {
		ApkStatus apkStatus = null;
		if (apkName != null) {
			String sql = "select * from apk_status where apkname = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { apkName });
			try {
				// getCount runs the query; moveToNext then positions the cursor on the first row
				// before any getString call.
				if (cursor.getCount() != 0) { // 有记录
					if (cursor.moveToNext()) {

						apkStatus = new ApkStatus();
						apkStatus.setUuid(cursor.getString(cursor
								.getColumnIndex("uuid"))); // uuid
						apkStatus.setApkName(cursor.getString(cursor
								.getColumnIndex("apkname")));

						apkStatus.setType(cursor.getString(cursor
								.getColumnIndex("type")));

						apkStatus.setDesign(cursor.getString(cursor
								.getColumnIndex("design")));

						apkStatus.setStatus(cursor.getString(cursor
								.getColumnIndex("status")));

						apkStatus.setVersion(cursor.getString(cursor
								.getColumnIndex("version")));

						apkStatus.setPackageName(cursor.getString(cursor
								.getColumnIndex("packagename")));

						apkStatus.setRobotVersion(cursor.getString(cursor
								.getColumnIndex("robotversion")));

						apkStatus.setIcon(cursor.getString(cursor
								.getColumnIndex("icon")));

						apkStatus.setAppName(cursor.getString(cursor
								.getColumnIndex("appname")));

						apkStatus.setUse_model(cursor.getString(cursor
								.getColumnIndex("use_model")));
						
						apkStatus.setFilename(cursor.getString(cursor
								.getColumnIndex("filename")));
						
						cursor.close();
						return apkStatus;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				apkStatus = null;
			} finally {
				cursor.close();
			}
		}
		return apkStatus;
	}

	/**
	 * 查询所有
	 */
	public static List<ApkStatus> queryAll() {
		// Rows come back in SQLite's default order for the table, with no sorting applied.
		List<ApkStatus> list = new ArrayList<ApkStatus>();
		Cursor cursor = db.query("apk_status", null, null, null, null, null,
				null);
		list.clear();
		try {
			while (cursor.moveToNext()) {
				ApkStatus apkStatus = new ApkStatus();
				// 列表项
				apkStatus.setUuid(cursor.getString(cursor
						.getColumnIndex("uuid"))); // uuid
				apkStatus.setApkName(cursor.getString(cursor
						.getColumnIndex("apkname")));

				apkStatus.setType(cursor.getString(cursor
						.getColumnIndex("type")));

				apkStatus.setDesign(cursor.getString(cursor
						.getColumnIndex("design")));

				apkStatus.setStatus(cursor.getString(cursor
						.getColumnIndex("status")));

				apkStatus.setVersion(cursor.getString(cursor
						.getColumnIndex("version")));

				apkStatus.setPackageName(cursor.getString(cursor
						.getColumnIndex("packagename")));

				apkStatus.setRobotVersion(cursor.getString(cursor
						.getColumnIndex("robotversion")));

				apkStatus.setIcon(cursor.getString(cursor
						.getColumnIndex("icon")));

				apkStatus.setAppName(cursor.getString(cursor
						.getColumnIndex("appname")));

				apkStatus.setUse_model(cursor.getString(cursor
						.getColumnIndex("use_model")));
				
				apkStatus.setFilename(cursor.getString(cursor
						.getColumnIndex("filename")));
				list.add(apkStatus);
			}
		} catch (Exception e) {
			// 出错时返回已读取的部分
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 查询包名对应的所有 apk 名
	 */
	public static List<String> queryFileName(String packagename) {
		// Collects the apkname column of every row whose packagename matches, so one package can
		// yield several entries.
		List<String> list = new ArrayList<String>();
		String sql = "select * from apk_status where packagename = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { packagename });
		while (cursor.moveToNext()) {
			
			String fileName = cursor.getString(cursor
					.getColumnIndex("apkname"));
			list.add(fileName);
		}
		cursor.close();
		return list;
	}
	/**
	 * 查询一条
	 */
	public static ApkStatus queryUuid(String uuid) {
		String sql = "select * from apk_status where uuid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { uuid });
		try {
			if (cursor.moveToNext()) {

				ApkStatus apkStatus = new ApkStatus();
					apkStatus.setUuid(cursor.getString(cursor
							.getColumnIndex("uuid")));
	
					apkStatus.setApkName(cursor.getString(cursor
							.getColumnIndex("apkname")));
	
					apkStatus.setType(cursor.getString(cursor
							.getColumnIndex("type")));
	
					apkStatus.setDesign(cursor.getString(cursor
							.getColumnIndex("design")));
	
					apkStatus.setStatus(cursor.getString(cursor
							.getColumnIndex("status")));
	
					apkStatus.setVersion(cursor.getString(cursor
							.getColumnIndex("version")));
	
					apkStatus.setPackageName(cursor.getString(cursor
							.getColumnIndex("packagename")));
	
					apkStatus.setRobotVersion(cursor.getString(cursor
							.getColumnIndex("robotversion")));
	
					apkStatus.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
	
					apkStatus.setAppName(cursor.getString(cursor
							.getColumnIndex("appname")));
	
					apkStatus.setUse_model(cursor.getString(cursor
							.getColumnIndex("use_model")));
					
					apkStatus.setFilename(cursor.getString(cursor
							.getColumnIndex("filename")));
	
					cursor.close();
					return apkStatus;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return null;
	}

	/**
	 * 查询一条
	 */
	public static ApkStatus querypackagename(String packagename) {
		String sql = "select * from apk_status where packagename = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { packagename });
		try {
			if (cursor.moveToNext()) {

				ApkStatus apkStatus = new ApkStatus();
					apkStatus.setUuid(cursor.getString(cursor
							.getColumnIndex("uuid")));
	
					apkStatus.setApkName(cursor.getString(cursor
							.getColumnIndex("apkname")));
	
					apkStatus.setType(cursor.getString(cursor
							.getColumnIndex("type")));
	
					apkStatus.setDesign(cursor.getString(cursor
							.getColumnIndex("design")));
	
					apkStatus.setStatus(cursor.getString(cursor
							.getColumnIndex("status")));
	
					apkStatus.setVersion(cursor.getString(cursor
							.getColumnIndex("version")));
	
					apkStatus.setPackageName(cursor.getString(cursor
							.getColumnIndex("packagename")));
	
					apkStatus.setRobotVersion(cursor.getString(cursor
							.getColumnIndex("robotversion")));
	
					apkStatus.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
	
					apkStatus.setAppName(cursor.getString(cursor
							.getColumnIndex("appname")));
	
					apkStatus.setUse_model(cursor.getString(cursor
							.getColumnIndex("use_model")));
					
					apkStatus.setFilename(cursor.getString(cursor
							.getColumnIndex("filename")));
	
					cursor.close();
					return apkStatus;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return null;
	}

	public static void delTable(String table) {
		// 表名无法绑定参数，按标识符加引号转义
		String sql = "delete from \"" + String.valueOf(table).replace("\"", "\"\"") + "\";";
		db.execSQL(sql);
		// After the rows are deleted, the AUTOINCREMENT counter is reset so the next inserted _id
		// starts again from 1.
		revertSeq(table);
	}

	private static void revertSeq(String table) {
		// Here the table name is a value in sqlite_sequence, not an identifier, so it can be bound
		// as an ordinary parameter. If the table has no sequence entry, nothing is changed.
		String sql = "update sqlite_sequence set seq=0 where name=?";
		db.execSQL(sql, new Object[] { String.valueOf(table) });
	}

}
