package com.obmemex.sdklibrary.param;

/**
 * Holds SDK-wide settings as public static fields that start with defaults and are overwritten at
 * runtime by other code. There are no accessors or locking, so every reader sees whatever value
 * was last assigned. UserDataManager reads GAME_PLATFORM both to build its per-platform file path
 * and to decide whether an empty platform account map is seeded, so GAME_PLATFORM has to be set
 * before that manager is first created. AUTH_CLOSE and LOGIN_TYPE use the codes 0 to 2 listed in
 * their comments. RANDOM_NUM keeps its range as text, so callers must parse it.
 */
public class SDKParams {

    //游戏父级id
    public static String BASE_GAME_ID = "";

    //CP回调
    public static String CP_KEY = "";

    //游戏平台
    public static String GAME_PLATFORM = "default";

    //Log开关
    public static boolean LOG_FLAG = false;

    //内部Log开关
    public static boolean SELF_LOG_FLAG = false;

    //调试模式
    public static boolean DEBUG_FLAG = false;

    //广点通模式
    public static boolean GDT_FLAG = false;

    //聚合
    public static boolean JRTT_FLAG = false;

    //快手SDK
    public static boolean KS_FLAG = false;

    //百度聚合
    public static boolean BD_FLAG = false;

    //UC聚合
    public static boolean UC_FLAG = false;

    //是否请求权限
    public static boolean PERMISSION_FLAG = false;

    //是否是游客模式
    public static boolean VISITOR_MODEL_FLAG = false;

    //是否是首次安装
    public static boolean FIRST_INSTALL_FLAG = true;

    //是否有注册
    public static boolean HAS_REGISTER_FLAG = false;

    //是否允许红包
    public static boolean RED_ENVELOPE_FLAG = false;

    //红包地址
    public static String RED_ENVELOPE_URL = "";

    //是否浮窗Floating
    public static boolean SHOW_FLOAT_FLAG = false;

    public static boolean IS_CRASH = false;

    //客服QQ
    public static String KEFU_QQ = "800100200";

    //客服地址
    public static String KEFU_URL = "http://q.url.cn/cdLp3l?type=wpa&qidian=true&uin=";

    //广点通渠道
    public static String GDT_CHANEL = "";

    //聚合渠道
    public static String JRTT_CHANEL = "";
    //聚合appId
    public static String JRTT_APP_ID = "";
    //聚合应用名
    public static String JRTT_APP_NAME = "";
    //聚合包名
    public static String JRTT_PACKAGE_NAME = "";

    //快手appId
    public static String KS_APP_ID = "";
    //快手应用名
    public static String KS_APP_NAME = "";
    //快手渠道
    public static String KS_CHANEL = "";
    //快手包名
    public static String KS_PACKAGE_NAME = "";

    //百度appID
    public static String BD_APP_ID = "";
    //百度key
    public static String BD_APP_KEY = "";
    //百度渠道
    public static String BD_CHANEL = "";
    //百度包名
    public static String BD_PACKAGE_NAME = "";


    //广点通APP key
    public static String GDT_APP_KEY = "";
    //广点通包名
    public static String GDT_PACKAGE_NAME = "";
    //广点通用户id
    public static String GDT_USER_ID = "";

    //UC CP渠道
    public static String UC_CHANEL = "";
    //UC包名
    public static String UC_PACKAGE_NAME = "";
    //UC游戏名字
    public static String UC_APP_NAME = "";
    //UC SDK key
    public static String UC_SDK_ID = "";

    public static String RANDOM_ID = "";

    //是否随机金额
    public static boolean PAY_RANDOM = false;

    //随机价格范围
    public static String RANDOM_NUM = "10";

    //是否是测试支付
    public static boolean PAY_TEST = false;

    //   0 充值时验证实名；1 通行证登录时验证实名；2 不验证实名。
    public static int AUTH_CLOSE = 0;

    // 0 用户可以使用微信、qq等其它方式登陆；1 用户可以使用游戏账号登陆；2 独代用户只能用游戏账号登陆
    public static int LOGIN_TYPE = 2;

    // 是否仅允许手机号登录
    public static boolean ONLY_MOBILE_LOGIN = true;

    /**
     * Agreement page addresses; being public and non-final, they can be reassigned at runtime like
     * every other field here.
     */
    public static String PRIVACY_AGREEMENT = "https://sdk.api.example/privacy.html";
    public static String USER_AGREEMENT = "https://sdk.api.example/reg.html";

    // sdk获取游客用户的oaid信息，供新增用户判断是否在接入渠道下投放
    public static String SDK_OAID = "";

    // 教育部防沉迷用户token，用户登录成功后sdk自动获取并保存
    public static String USER_TOKEN = "";

    // 0 android默认方式，即从sharePrefrence里取，
    // 1 就是cp需要分发设置给qlsdk开关的地方取 （需要cp自己提供好相关的接口和字段）
    public static int OPEN_ADULT_SWITCH = 2;
}
