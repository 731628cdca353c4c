/*
 * Central constants for the SDK: identity codes, action names for the kwsdk link scheme,
 * payment-method names, integer codes, server endpoint URLs, file and folder names, and preference
 * keys. Apart from the URL group, every field is a compile-time constant, which Java copies into
 * each class that reads it, so a changed value needs those callers recompiled.
 */
package com.valtavo.msdk.config;

public class XiPuConfigInfo {
    /**
     * 中心服信息
     */
    public final static String SDK_CODE = "16";
    public final static String SDK_VERSION = "v1";

    /**
     * 支付相关
     */
    public final static int SDK_PAY_FLAG = 1;

    /**
     * 转发的协议
     */
    public static final String AGREEMENT_SCHEME = "kwsdk";//协议
    /**
     * A fixed address: it does not follow SERVER_URL when the server property is overridden.
     */
    public static final String AGREEMENT_URL = "https://api.gameplatform.example/v1/agreement";//协议的url

    /**
     * 特定域名的协议
     */
    public static final String AGREEMENT_REFRESH_WINDOW = "refresh_window";//刷新页面
    public static final String AGREEMENT_SWITCH_ACCOUNT = "switch_account";//切换账号
    /**
     * A prefix of the four pay values below, so telling them apart needs an exact match, not
     * startsWith.
     */
    public static final String AGREEMENT_CLOSE_WINDOW = "close_window";//关闭窗口
    public static final String AGREEMENT_PAY_CONFIRM = "close_window_pay_confirm";//关闭窗口并发送付款确认
    public static final String AGREEMENT_PAY_CANCEL = "close_window_pay_cancel";//关闭窗口并发送付款取消
    public static final String AGREEMENT_PAY_SUCCESS = "close_window_pay_success";//关闭窗口并发送付款成功
    public static final String AGREEMENT_PAY_FAILED = "close_window_pay_failed";//关闭窗口并发送付款失败

    /**
     * 支付方式
     */
    public static final String AGREEMENT_PAY_WAY_ALIPAY = "alipay";//支付宝
    public static final String AGREEMENT_PAY_WAY_WECHAT = "wxpay";//微信
    public static final String AGREEMENT_PAY_WAY_UNPAY_HAS_PLUGIN = "unpay_plugin";//支持银联且已安装
    /**
     * unpay is also a prefix of unpay_plugin, so the same exact-match rule applies.
     */
    public static final String AGREEMENT_PAY_WAY_UNPAY_NO_PLUGIN = "unpay";//支持银联但未安装

    /**
     * 渠道
     */
    public static final String YLMODE = "00";
    public static final String SP_CHANNEL = "xp_channel";

    /**
     * 登录
     */
    public final static int LOGIN = 90091001;
    /**
     * LOGIN, SWITCH, OVERDUEBILLS and WX_PAY hold distinct values; a new code must not reuse one,
     * or its case cannot be told apart.
     */
    public final static int SWITCH = 90092001;
    public final static int OVERDUEBILLS = 90090001;
    public static final int WX_PAY = 90094001;

    /**
     * 相关Url
     */
    public static final String SERVER_URL = System.getProperty("xipu.server.url", "https://api.gameplatform.example/v1/");//数据服务地址, a setting

    /**
     * SERVER_URL is read from the xipu.server.url system property once, when this class
     * initialises, so the property must be set before the class is first used. Each endpoint is
     * SERVER_URL plus a path with no leading slash, so the value must end in '/'; without it, a
     * value ending in v1 would give ...v1app/config.
     */
    public static final String APPCONFIG_URL = SERVER_URL + "app/config";//分区配置地址
    public static final String ACTIVATE_URL = SERVER_URL + "device/activate";//设备激活
    public static final String LOGINROLE_URL = SERVER_URL + "user/role_login";//角色登录通知
    public static final String CREATEROLE_URL = SERVER_URL + "user/create_role";//角色创建通知
    public static final String LOGIN_URL = SERVER_URL + "user/login";//登录地址
    public static final String BINDPHONE_URL = SERVER_URL + "user/bind_phone";//绑定手机号
    public static final String REGISTERPHONE_URL = SERVER_URL + "user/phone_register";//通过手机号注册
    public static final String SENDVERIFYCODE_URL = SERVER_URL + "user/send_verifycode";//发送手机验证码
    public static final String GET_USERNAME_URL = SERVER_URL + "user/get_username";//获取用户名
    public static final String GET_BALANCE_URL = SERVER_URL + "user/get_balance";//获取余额
    public static final String CHANGEUSERNAME_URL = SERVER_URL + "user/modify_username";//修改用户名
    public static final String REGISTERACCOUNT_URL = SERVER_URL + "user/register";//注册账号地址
    public static final String FORGOTPASSWD_URL = SERVER_URL + "user/forgot_password";//找回密码地址
    public static final String MODIFYPASSWD_URL = SERVER_URL + "user/modify_password";//修改密码地址
    public static final String CONTACTINFO_URL = SERVER_URL + "user/contact";//联系方式地址
    public static final String TRADE_URL = SERVER_URL + "pay/trades";//下单地址
    public static final String USERCENTER = SERVER_URL + "usercenter/start_page";//用户中心地址
    public static final String ROLEUPGRADE_URL = SERVER_URL + "user/role_upgrade";//角色升级通知
    public static final String BINDIDENTITY = SERVER_URL + "user/identity";//实名认证通知
    public static final String UPGRADE_URL = SERVER_URL + "app/upgrade";//检查升级

    /**
     * 系统文件目录包名
     */
    public final static String SDK_ID_FILENAME = "android_id";//android_id文件名
    public final static String SDK_FILENAME = "qq_acc.info";//sp文件存放名
    public final static String SDK_LOG_FILENAME = "log.info";//日志文件存放名

    public final static String SDK_FOLDER_LOCATION = "sysgem";//sp文件存放位置
    /**
     * Relative, with no leading slash, so it resolves against whatever base directory it is joined
     * to.
     */
    public static final String SDK_NEW_PATH = "android/data/com.valtavo.msdk";//新版本文件存储路径

    /**
     * share_preference字段
     */
    public static final String SP_ISFIRST = "xp_isfirst";//是否第一次启动
    /**
     * Installs keep data under these key strings, so changing a value leaves the old entry unread.
     */
    public static final String SP_ISACTIVATE = "xp_activate";//是否激活
    /**
     * Activation is kept under two keys with different prefixes; each is a separate entry.
     */
    public static final String SP_ISACTIVATE_OLD = "kw_activate";//是否激活
    public static final String SP_HELPURL = "xp_helpurl";//帮助中心地址
    public static final String SP_PAYURL = "xp_payurl";//充值中心地址
    public static final String SP_NOTICES = "xp_notices";//公告事件
    public static final String SP_NEWGAMEURL = "xp_newgameurl";//推荐新游地址
    public static final String SP_AGREEMENTURL = "xp_agreementurl";//用户协议地址
    public static final String SP_NOTREMIND_BINDPHONE = "xp_notremind_bindphone";//不再提醒绑定手机
    public static final String SP_NOTREMIND_CHANGEUSERNAME = "xp_notremind_changeusername";//不再提醒修改用户名
    public static final String SP_FINDPASSWORDURL = "xp_findpasswordurl";//找回登录密码地址
    public static final String SP_USERANDNAME = "xp_userandname";//当前登录用户名
    public static final String SP_RANDNAMEPREFIX = "xp_randnameprefix";//用户名前缀

    /**
     * 随机用户名前缀
     */
    public static final String RANDNAMEPREFIX = "k";

    /**
     * 获取系统文件目录字段
     */
    public static final String SDK_DEVICE_ID = "monkey";
    public static final String SDK_SP_NAME = "kwd_info";
}
