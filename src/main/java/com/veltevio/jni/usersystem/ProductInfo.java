/*
 * Parses purchase order JSON into objects with public fields: a top-level object that holds a role
 * object and an item object. Each field is read with keys from UserSystemConfig. The parsers read
 * every field with the strict getString or getInt, so a missing key or an unconvertible value
 * throws JSONException instead of giving a default. Each nested class can parse either raw text or
 * an already built JSONObject.
 */
package com.veltevio.jni.usersystem;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo implements UserSystemConfig{
	public RoleInfo roleInfo;
	public ItemInfo itemInfo;
	/**
	 * parse never sets this field; the item's own notifyURL is the one read from JSON.
	 */
	public String notifyURL;

	/**
	 * Needs both a "roleinfo" and an "iteminfo" object at top level, as in
	 * {"roleinfo":{...},"iteminfo":{...}}; other top-level keys are ignored.
	 */
	public static ProductInfo parse(String json) throws JSONException {
		ProductInfo productInfo = new ProductInfo();
		JSONObject jsonData = new JSONObject(json);
		productInfo.roleInfo = RoleInfo.parse(jsonData.getJSONObject(KEY_ROLE_INFO));
		productInfo.itemInfo = ItemInfo.parse(jsonData.getJSONObject(KEY_ITEM_INFO));
		return productInfo;
	}

	public static class ItemInfo {
		public String productID;
		public String productName;
		public String description;
		public String orderID;
		public int amount;
		public int gold;
		public String notifyURL;
		public String notifyParams;
		public String moneyName;

		/**
		 * Wraps the text in a JSONObject and delegates, so malformed text also ends in
		 * JSONException.
		 */
		public static ItemInfo parse(String json) throws JSONException {
			JSONObject jsonData = new JSONObject(json);
			return parse(jsonData);
		}

		/**
		 * All nine item keys are required; amount and gold use getInt, which also turns a numeric
		 * string such as "6" into 6.
		 */
		public static ItemInfo parse(JSONObject jsonData) throws JSONException {
			ItemInfo itemInfo = new ItemInfo();
			itemInfo.productID = jsonData.getString(KEY_PRODUCT_ID);
			itemInfo.productName = jsonData.getString(KEY_PRODUCT_NAME);
			itemInfo.description = jsonData.getString(KEY_DESCRIPTION);
			itemInfo.orderID = jsonData.getString(KEY_ORDER_ID);
			itemInfo.amount = jsonData.getInt(KEY_AMOUNT);
			itemInfo.gold = jsonData.getInt(KEY_GOLD);
			itemInfo.notifyURL = jsonData.getString(KEY_NOTIFY_URL);
			itemInfo.notifyParams = jsonData.getString(KEY_NOTIFY_PARAMS);
			itemInfo.moneyName = jsonData.getString(KEY_MONEY_NAME);
			return itemInfo;
		}
	}

	public static class RoleInfo {
		public String userID;
		public String roleID;
		public String roleName;
		public int roleLevel;
		public String serverID;
		public String zoneName;
		public int zoneID;
		public String unitServerID;
		public String token;
		public String createTime;
		public int balance;
		public String partyName;
		public int vipLevel;
		public int sex;
		public int camp;
		public int career;

		public static RoleInfo parse(String json) throws JSONException {
			JSONObject jsonData = new JSONObject(json);
			return parse(jsonData);
		}

		/**
		 * All sixteen role keys are required; the token is read from "tokenkey", not from the
		 * login key "tokenKey".
		 */
		public static RoleInfo parse(JSONObject jsonData) throws JSONException {
			RoleInfo roleInfo = new RoleInfo();
			roleInfo.userID = jsonData.getString(KEY_USER_ID);
			roleInfo.roleID = jsonData.getString(KEY_ROLE_ID);
			roleInfo.roleName = jsonData.getString(KEY_ROLE_NAME);
			roleInfo.roleLevel = jsonData.getInt(KEY_ROLE_LEVEL);
			roleInfo.serverID = jsonData.getString(KEY_SERVER_ID);
			roleInfo.zoneName = jsonData.getString(KEY_ZONE_NAME);
			roleInfo.zoneID = jsonData.getInt(KEY_ZONE_ID);
			roleInfo.unitServerID = jsonData.getString(KEY_UNITSERVER_ID);
			roleInfo.token = jsonData.getString(KEY_TOKEN_KEY);
			roleInfo.createTime = jsonData.getString(KEY_CREATE_TIME);
			roleInfo.balance = jsonData.getInt(KEY_BALANCE);
			roleInfo.partyName = jsonData.getString(KEY_PARTY_NAME);
			roleInfo.vipLevel = jsonData.getInt(KEY_VIP_LEVEL);
			roleInfo.sex = jsonData.getInt(KEY_SEX);
			roleInfo.camp = jsonData.getInt(KEY_CAMP);
			roleInfo.career = jsonData.getInt(KEY_CAREER);
			return roleInfo;
		}
	}
}
