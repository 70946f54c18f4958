/*
 * Holds one row of the digital login table, built either from field values or from the current
 * cursor row, and turns back into ContentValues for the provider. The public ROW_ constants are
 * the column names shared with DigitalProvider's schema and queries. The two MIME helpers give the
 * types that the provider's getType reports.
 */
package com.garteno.digital_authentication.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DigitalItem {

	/**
	 * This is zero for items built from values, because only the cursor constructor reads the
	 * stored id.
	 */
	private long dbID;
	private String domain;
	private String userId;

	private String tokenKey;
	private int digitalType;
	private boolean used;//0:false;1:true


	public static final String ROW_DB_ID = "r_db_id";
	public static final String ROW_DOMAIN = "r_domain";
	public static final String ROW_USER_ID = "r_user_id";
	public static final String ROW_TOKEN_KEY = "r_token_key";
	public static final String ROW_DIGITAL_TYPE = "r_digital_type";
	public static final String ROW_USED = "r_used";


	public static String CONTENT_TYPE(Context context) {
		return "vnd.android.cursor.dir/" + ProviderUtil.getPackageName(context) + ".tb_digital_login";
	}

	public static String CONTENT_ITEM_TYPE(Context context) {
		return "vnd.android.cursor.item/" + ProviderUtil.getPackageName(context) + ".tb_digital_login";
	}

	public DigitalItem(String domain, String userId, int digitalType, String tokenKey, boolean used) {
		this.domain = domain;
		this.userId = userId;
		this.tokenKey = tokenKey;
		this.digitalType = digitalType;
		this.used = used;
	}

	public DigitalItem(Cursor cursor) {
		dbID = cursor.getLong(cursor.getColumnIndex(ROW_DB_ID));
		domain = cursor.getString(cursor.getColumnIndex(ROW_DOMAIN));
		userId = cursor.getString(cursor.getColumnIndex(ROW_USER_ID));
		tokenKey = cursor.getString(cursor.getColumnIndex(ROW_TOKEN_KEY));
		digitalType = cursor.getInt(cursor.getColumnIndex(ROW_DIGITAL_TYPE));
		// Any positive stored value reads as used.
		used = cursor.getInt(cursor.getColumnIndex(ROW_USED)) > 0;
	}

	public String getDomain() {
		return domain;
	}

	public String getUserId() {
		return userId;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public int getDigitalType() {
		return digitalType;
	}

	public boolean isUse() {
		return used;
	}
	
	public long getDbID(){
		return dbID;
	}

	public void setTokenKey(String tokenKey) {
	    this.tokenKey = tokenKey;

	}
	
	/**
	 * r_db_id is left out, so inserts get an autoincremented id and updates never change it; the
	 * used flag is stored as 1 or 0.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put(ROW_DOMAIN, getDomain());
		values.put(ROW_USER_ID, getUserId());
		values.put(ROW_TOKEN_KEY, getTokenKey());
		values.put(ROW_DIGITAL_TYPE, getDigitalType());
		values.put(ROW_USED, isUse() ? 1 : 0);

		return values;
	}

}
