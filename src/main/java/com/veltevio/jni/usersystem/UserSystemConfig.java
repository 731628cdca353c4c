/*
 * Constants shared by the user system classes: log tags, the action, status and pay type enums,
 * pay result codes, and the JSON keys used for parameters such as role and item info. Classes that
 * implement this interface use the keys without qualification, as ProductInfo and UserSystemBase
 * do. Enum order matters wherever ordinals are used, as with the status codes sent to native code.
 */
package com.veltevio.jni.usersystem;

/**
 * 	声明一些必须的常量，用于保证所有的用户系统实现类能保持统一的定义
 */
public interface UserSystemConfig {

	// 定义调用log的tag
	public static final String LOGD_TAG = "Flamingo US Debug";
	public static final String LOGE_TAG = "Flamingo US Error";

	// 接口类型
	public enum USAction {
		/**
		 * UserSystemCallback forwards results only for login, logout, opening the user center,
		 * purchase, switching account and changing account.
		 */
		kActionLogin,
		kActionLogout,
		kActionHasUserCenter,
		kActionOpenUserCenter,
		kActionUpdate,
		kActionGetPayType,
		kActionPurchase,
		kActionExtraApi,
		kActionSwitchAccount,
		kActionChangeAccount
	}

	public enum USStatusCode {
		/**
		 * Declaration order is the value native code sees, because UserSystemCallback sends
		 * ordinal(): success is 0 and not-init is 3.
		 */
		kStatusSuccess,
		kStatusFail,
		kStatusCancel,
		kStatusNotInit
	}

	public enum USPayType {
		/**
		 * kPayTypeMaxCount is the last entry, and its ordinal 8 equals the number of entries
		 * before it.
		 */
		kPayTypeDefault,
		kPayTypeCoco,
		kPayTypeChinaMobile,// 中国移动
		kPayTypeChinaTelecom,// 中国电信
		kPayTypeChinaUnicom,// 中国联通
		kPayTypeAlipayQuick,// 支付宝快捷支付
		kPayTypeAlipayWap,// 支付宝网页支付
		kPayTypeUnionPay,	//银联
		kPayTypeMaxCount
	}

   /**
    * Integer results stored under "result"; getDefaultPayJson uses SUCCESS, which is 0.
    */
   class USPayResult{
		public static int SUCCESS = 0;
		public static int FAILED = -1;
		public static int CANCELED = -2;
	}

	public static final int CHANNEL_ID_LENGTH = 6;
	//----------------------------------------------------------------------------
	// 用户系统接口参数结构体
	//----------------------------------------------------------------------------
	// in
	public static final String KEY_DEBUG_MODE = "debug";
	public static final String KEY_APP_ID = "appid";
	public static final String KEY_APP_KEY = "appkey";

	public static final String KEY_LOGIN_AUTH_CODE = "acode";
	public static final String KEY_LOGIN_US_TYPE = "us_type";
	/**
	 * Login uses "tokenKey" while the role key is "tokenkey"; JSON keys are case-sensitive, so the
	 * two do not match.
	 */
	public static final String KEY_LOGIN_TOKEN_KEY = "tokenKey";
	public static final String KEY_LOGIN_USER_NAME = "name";

	public static final String KEY_ROLE_INFO = "roleinfo";
	/**
	 * Role keys read by ProductInfo.RoleInfo.parse; it requires all of them except the server
	 * name.
	 */
	public static final String KEY_USER_ID = "userid"; // uid
	public static final String KEY_ROLE_ID = "roleid"; // rid
	public static final String KEY_ROLE_NAME = "rolename";
	public static final String KEY_ROLE_LEVEL = "rolelevel";
	public static final String KEY_SERVER_ID = "serverid";
	public static final String KEY_SERVER_NAME = "servername";
	public static final String KEY_ZONE_NAME = "zonename";
	public static final String KEY_ZONE_ID = "zoneid";
	public static final String KEY_UNITSERVER_ID = "unitserverid";
	public static final String KEY_TOKEN_KEY = "tokenkey";
	public static final String KEY_CREATE_TIME = "createtime";
	public static final String KEY_BALANCE = "balance";
	public static final String KEY_PARTY_NAME = "partyname";
	public static final String KEY_VIP_LEVEL = "viplevel";
	public static final String KEY_SEX = "sex";
	public static final String KEY_CAMP = "camp";
	public static final String KEY_CAREER = "career";

	public static final String KEY_ITEM_INFO = "iteminfo";
	/**
	 * Item keys read by ProductInfo.ItemInfo.parse, which requires each of them.
	 */
	public static final String KEY_PRODUCT_ID = "productid";
	public static final String KEY_PRODUCT_NAME = "productname";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_ORDER_ID = "orderid";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_GOLD = "gold";
	public static final String KEY_NOTIFY_URL = "notifyurl";
	public static final String KEY_NOTIFY_PARAMS = "notifyparams";
	public static final String KEY_MONEY_NAME = "moneyname";
	// support
	public static final String KEY_CP_ID = "cpid";
	public static final String KEY_GAME_ID = "gameid";
	public static final String KEY_SECRET_KEY = "seckey";
	// out
	public static final String KEY_PURCHASE_RESULT = "result";

	/**
	 * Keys for the flag and message of an extra API call.
	 */
	public static final String KEY_EXTRAL_FLAG = "key_extral_flag";
	public static final String KEY_EXTRAL_MSG = "key_extral_msg";

	//----------------------------------------------------------------------------
	public static final String KEY_CUSTOM_JSON = "customjson";
	public static final String KEY_CUSTOM_INFO = "custominfo";
	public static final String KEY_APP_PARAMS = "appparams";
	public static final String KEY_UPDATE_ADDRESS = "updateaddress";
	//----------------------------------------------------------------------------
}
