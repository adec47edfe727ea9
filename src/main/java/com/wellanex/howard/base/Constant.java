/*
 * Holds the app's fixed values as static members: server endpoint URLs made by appending API paths
 * to BASE_PATH, folders under external storage, request result codes, a phone-number pattern,
 * storage keys, broadcast action strings and addresses on a local MiFi device. Strings built only
 * from literals and other final literal strings are compile-time constants, so Java copies their
 * values into every class that uses them, and changing one means rebuilding those classes.
 * ROOT_PATH and the paths built from it, the ShareConstant keys and the MifiUrl addresses are
 * instead computed once, when their class is first initialized. APP_ID, PAY_TYPE, USER_FLAG and
 * SELECTED_IMAGS are mutable statics that any code in the process can change.
 */
package com.wellanex.howard.base;

import android.os.Environment;

import java.io.File;

/**
 * All members are static and read through the class name. Each nested class below is initialized
 * on its own first use, and that moment fixes the computed values in ShareConstant and MifiUrl.
 */
public class Constant {

    public final static String TAG = "TAG";

    // App 来源
    public final static String ZHUOYUEHD_SOURCE = "华为1";
    /**
     * Holds the same string as ZHUOYUEHD_SOURCE, but the two are separate fields, so changing one
     * leaves the other as it is.
     */
    public final static String APP_CHANNEL = "华为1";//支付渠道
    // 应用 ID
    public static String APP_ID = "";

    // SD卡保存目录
    public final static String SAVE_FOLDER = "com.wellanex.howard";

    /**
     * Evaluated once, when Constant is first initialized, by asking Environment for the external
     * storage directory at that moment. For example, with storage at /storage/emulated/0 it
     * becomes /storage/emulated/0/flowbaby/. It ends in a separator so that the paths below can
     * append a folder name directly.
     */
    public final static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "flowbaby" + File.separator;

    /**
     * Because ROOT_PATH ends with a separator, this is ROOT_PATH plus cache/ (with the example
     * above, /storage/emulated/0/flowbaby/cache/). The string only names a folder; nothing here
     * creates it on disk.
     */
    public final static String CACHE_PATH = ROOT_PATH + "cache" + File.separator;

    /**
     * Built the same way as CACHE_PATH, giving ROOT_PATH plus idcard/ with a trailing separator.
     */
    public final static String IDCARD_PATH = ROOT_PATH + "idcard" + File.separator;

    /**
     * BASE_PATH is declared further down, so it is named through the class; a plain forward
     * reference by simple name inside an initializer would not compile. BASE_PATH is a constant,
     * so its value is already known here, and the result is BASE_PATH followed by
     * api/public/ad/img/logo.png.
     */
    public final static String LOGIO_URL = Constant.BASE_PATH + "api/public/ad/img/logo.png";

    // 请求失败
    public static final int REQUEST_FAIL = 1;

    // 请求成功
    public static final int REQUEST_SUCCESS = 2;

    // 解析失败
    public static final int PARSE_ERROR = 3;

    // 手机号验证
    public static final String PHONE_REGEX = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(14[57]))\\d{8}$";

    // 总路径
    public final static String BASE_PATH = "https://www.flowshare.example/";


    // 上传App崩溃日志地址
    public static final String APP_CRASH_INFO = BASE_PATH + "api/appStateless/uploadLog";

    // 软件升级地址
    public final static String UPDATE_PATH = BASE_PATH + "api/appVisit/getVersion";

    // 启动页广告信息
    public static final String APP_LOGIN_OR_REGISTER_AD = BASE_PATH + "api/appStateless/getBusinessInfo";

    // 用户日常数据提交
    public static final String APP_DATA_SUBMIT = BASE_PATH + "api/appStateless/saveAppLog";

    // 请求支付方式
    public final static String PAY_TYPE_URL = BASE_PATH + "api/appVisit/getNewPayType";
    // 支付方式
    public static int PAY_TYPE = 1;

    // 用户账户信息(积分、卡包、钱包)
    public static final String FIND_ACCOUNT_INFO = BASE_PATH + "api/appAccount/getUserAccount";

    // 查询用户积分信息
    public static final String FIND_INTEGRAL_INFO = BASE_PATH + "api/appAccount/findUserIntegral";

    // 查询钱包信息
    public static final String FIND_WALLET_INFO = BASE_PATH + "api/appAccount/findUserWallet";

    // 查询金币信息
    public static final String FIND_GOLD_INFO = BASE_PATH + "api/appNewAccount/findUserGold";

    // 查询红包信息
    public static final String FIND_RED_PACKAGE_INFO = BASE_PATH + "api/appAccount/findUserRedpacket";

    // 红包转入钱包
    public static final String REDPACKET_IMPORT_WALLET = BASE_PATH + "api/appAccount/userRedpacketToWallet";

    // 红包提现
    public static final String REDPACKET_WITHDRAW = BASE_PATH + "api/appAccount/addUserWithdraw";

    // 查询用户流量信息
    public static final String FIND_USER_FLOW = BASE_PATH + "api/appNewUserFlow/findUserFlow";

    // 上传用户基本信息
    public static final String UPLOAD_USER_INFO = BASE_PATH + "api/appStateless/updateUserInfo";

    // 上传用户所有信息
    public static final String UPLOAD_USER_INFO_ALL = BASE_PATH + "api/appStateless/uploadUserInfo";

    // 提交用户反馈意见
    public static final String FEEDBACK = BASE_PATH + "api/appVisit/addFeedback";

    // 客户上传自己的头像
    public static final String HEAD_IMAGE_UPLOAD = BASE_PATH + "api/appVisit/uploadPortrait";

    // 用户登录接口地址
    public static final String APP_LOGIN_USER = BASE_PATH + "api/appStateless/checkLogin";

    // 用户注册账号
    public static final String REGISTER_USER = BASE_PATH + "api/appStateless/addUser";

    // 修改登录密码
    public static final String LOGIN_MODIFY_PASSWORD = BASE_PATH + "api/appUser/updatePwd";

    // 退出APP登录用户接口地址
    public static final String APP_EXIT_USER_LOGIN = BASE_PATH + "api/appUser/chickLogout";

    // 重置密码
    public static final String RESET_PASSWORD = BASE_PATH + "api/appVisit/resetUserPwd";

    // 发送验证码
    public static final String SEND_CHECK_CODE = BASE_PATH + "api/appSms/sendSignAuthCode";

    // 获取快捷发现数据（分享获流量平台）
    public static final String APP_FIND_LIST_INFO = BASE_PATH + "api/appStateless/queryFindList";

    // 查询首页用户数据（分享获流量平台）
    public static final String HOME_USER_DATA = BASE_PATH + "api/appStateful/findHomeUserInfo";

    // 查询首页轮播获顶部广播列表（流量联盟平台）
    public static final String HOME_TOP_AD_LIST = BASE_PATH + "api/appAd/getHomeMsg";

    // 查询首页广告信息和列表数据（流量联盟平台）
    public static final String HOME_AD_AND_LIST_DATA = BASE_PATH + "api/appAd/getHomeInfo";

    // 查询用户收益列表(流量联盟平台)
    public static final String GET_MINE_INCOME_LIST = BASE_PATH + "api/appNewUser/userEarnings";

    // 一键申请代理(流量联盟平台)
    public static final String ONE_KEY_AGENT_APPLY = BASE_PATH + "api/appAgent/agentCheck";

    // 查询个人信息
    public static final String PERSONAL_INFO = BASE_PATH + "api/appNewUser/getSingleUser";

    // 用户登录夺宝平台接口地址
    public static final String DUOBAO_LOGIN_USER = BASE_PATH + "api/snatch/getUserMsg";

    // 退出夺宝平台登录接口地址
    public static final String DUOBAO_EXIT_USER_LOGIN = BASE_PATH + "hydbWS/json/hydb/user_loginOut.ws";

    // 获取夺宝第一页信息
    public static final String DUOBAO_FIRST_PAGE = BASE_PATH + "hydbWS/index_one_dollar.html";

    // 获取中奖信息列表
    public static final String GET_DRAW_NOTICE_LIST = BASE_PATH + "hydbWS/json/hydb/activity_searchRecentWin.ws";

    // 获取倒计时完毕的一元夺宝商品
    public static final String GET_WIIL_OPEN_LIST = BASE_PATH + "hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws";

    // 获取商品种类
    public static final String GET_TYPE_MENU_INFO = BASE_PATH + "hydbWS/json/hydb/commodity_searchCommodityTypeList.ws";

    // 点击分类列表获取的夺宝活动
    public static final String GET_TARGET_TYPE_INFO = BASE_PATH + "hydbWS/json/hydb/commodity_searchActivityList.ws";

    // 旧商品详情页
    public static final String GET_OLD_DRAW_INFO = BASE_PATH + "hydbWS/json/hydb/activity_searchOne.ws";

    // 新商品详情页
    public static final String GET_NEW_ACTIVITY_INFO = BASE_PATH + "hydbWS/json/hydb/activity_searchNewActivity.ws";

    // 新参与记录详情
    public static final String GET_DRAW_DETAIL_INFO = BASE_PATH + "hydbWS/json/hydb/orders_searchDetailList.ws";

    // 所有商品列表
    public static final String GET_ALL_SHOP_LIST = BASE_PATH + "hydbWS/json/hydb/commodity_searchAllList.ws";

    // 积分兑换支付
    public static final String GET_JIFEN_DRAW_PAY = BASE_PATH + "hydbWS/json/hydb/orders_createOrder.ws";

    // 获取所有中奖信息
    public static final String GET_NEW_ALL_WINNER_INFO = BASE_PATH + "hydbWS/json/hydb/activity_searchAllWin.ws";

    // 用户晒单上传
    public static final String USER_SHARE_ORDER_UPLOAD = BASE_PATH + "api/hydbVisit/userShareOrder";

    // 流量豆兑换夺宝物品获取自己抽中物品列表
    public static final String USER_SHARE_ORDER_LIST_INFO = BASE_PATH + "api/hydbVisit/getUserLuckDrawList";

    // 用户中奖记录
    public static final String GET_USER_WINNING_RECORD = BASE_PATH + "api/hydb/getUserWinningList";

    // 用户奖品兑换记录
    public static final String GET_USER_EXCHANGE_RECORD = BASE_PATH + "api/hydb/userExchange";

    // 流量豆兑换获取抽奖列表
    public static final String GET_USER_LUCKDRAW_RECORD = BASE_PATH + "api/hydb/getUserLuckDrawList";

    // 获取用户分享信息（分享用） ---> 分享获流量平台
    public static final String GET_USER_SHARE_INFO = BASE_PATH + "api/appUser/findUserShareInfo";

    // 获取H5连接 ---> 分享获流量平台
    public static final String GET_SHARE_WEB_URL = BASE_PATH + "api/appVisit/getShareHref";

    // 获取常见故障列表 ---> 分享获流量平台
    public static final String GET_COMMON_TROBULE_LIST = BASE_PATH + "api/appVisit/getFaqMsg";

    // 删除用户消息 ---> 分享获流量平台
    public static final String DELETE_USER_MESSAGES = BASE_PATH + "api/appAccount/deleteUserMsg";

    // 更新用户消息 ---> 分享获流量平台
    public static final String UPDATE_USER_MESSAGES = BASE_PATH + "api/appAccount/updateUserMsg";

    // 查询用户消息(夺宝消息) ---> 分享获流量平台
    public static final String FIND_USER_MESSAGES = BASE_PATH + "api/appAccount/findUserMsg";

    // 查询套餐类型 ---> 分享获流量平台
    public static final String FLOW_STORE_LIST = BASE_PATH + "api/appFlow/findSpecList";

    // 流量商城套餐详情 ---> 分享获流量平台
    public static final String FLOW_SPEC_DETAILS = BASE_PATH + "api/appFlow/findSpecDetails";

    // 积分购买套餐 ---> 分享获流量平台
    public static final String FLOW_SPEC_BUY = BASE_PATH + "api/appUserFlow/buyFlowByUserId";

    // 查询用户抵用红包 ---> 分享获流量平台
    public static final String FIND_USER_USABLE_REDPACKET = BASE_PATH + "api/appAccount/findUserUsableRedPacket";

    // 充值生成订单 ---> 分享获流量平台
    public static final String DEPOSIT_GET_ORDER_MESSAGE_Vest = BASE_PATH + "api/pay/getOrderMessage";

    // 充值生成订单 ---> 分享获流量平台
    public static final String DEPOSIT_GET_ORDER_MESSAGE = BASE_PATH + "api/payTest/getNewOrderMessage";

    // 设备生成订单 ---> 分享获流量平台
    public static final String DIVICE_GENERATE_ORDER = BASE_PATH + "api/pay/getEquipmentOrderMsg";

    // 根据充值金额获得套餐详情 ---> 分享获流量平台
    public static final String DEPOSIT_PRICE_LIST = BASE_PATH + "api/appStateful/findPayPriceNew";

    // 查询更换设备状态 ---> 分享获流量平台
    public static final String DEVICE_EXCHANGE_STATE = BASE_PATH + "api/appEquipment/findEquipmentSwop";

    // 查询充值价格(分享获流量平台)
    public static final String DEPOSIT_PRICE_LIST_Vest = BASE_PATH + "api/appVisit/findPayPrice";

    // 修改用户名称
    public static final String MODIFY_NICKNAME = BASE_PATH + "api/appUser/updateUserName";

    // 个人签到功能
    public static final String ADD_USER_SIGN = BASE_PATH + "api/appAccount/addCheckUserSignin";

    // 查询个人签到信息
    public static final String FIND_USER_SIGN = BASE_PATH + "api/appAccount/findUserSignin";

    // 申请更换设备
    public static final String DEVICE_EXCHANGE_APPLY = BASE_PATH + "api/appEquipment/begEquipmentSwop";

    // 查询更换设备记录
    public static final String DEVICE_EXCHANGE_RECORD = BASE_PATH + "api/appEquipment/findEquipmentSwopAll";

    // 申请故障维修
    public static final String DEVICE_RETURN_APPLY = BASE_PATH + "api/appEquipment/begEquipmentReturn";

    // 维修设备状态查询
    public static final String DEVICE_RETURN_STATE = BASE_PATH + "api/appEquipment/findEquipmentReturn";

    // 维修设备代填写快递信息
    public static final String DEVICE_RETURN_EXPRESS_INFO = BASE_PATH + "api/appEquipment/updateBegExpress";

    // 代填写更换设备快递信息
    public static final String DEVICE_EXCHANGE_EXPRESS_INFO = BASE_PATH + "api/appEquipment/updateSwopBegExpress";

    // 用户申请的设备查询
    public static final String FIND_DEVICE_ORDER = BASE_PATH + "api/appEquipment/findEquipmentOrderList";

    // 设备申请提交用户唯一标识
    public static final String SUBMIT_CARD_DEVICE_NUMBER = BASE_PATH + "api/appEquipment/bindingEquipment";

    // 设备申请提交用户绑定卡信息
    public static final String BINDIND_USER_BANKCARD = BASE_PATH + "api/appNewAccount/bindingUserbankCard";

    // 设备申请解邦银行卡信息
    public static final String UNBIND_USER_BANKCARD = BASE_PATH + "api/appAccount/relieveUserbankCard";

    // 获取流量卡、MIFI设备价格信息
    public static final String WANT_MIFI_DEVICE_INFO = BASE_PATH + "api/appEquipment/getEquipment";
    /**
     * Shares the price comment above with WANT_MIFI_DEVICE_INFO, but its path sits under
     * api/appNewVisit while the MiFi one sits under api/appEquipment, so the two are separate
     * endpoints.
     */
    public static final String WANT_FLOWCARD_PRICE_INFO = BASE_PATH + "api/appNewVisit/getEquipment";

    // 流量卡、MIFI设备订单提交到服务器
    public static final String DIVICE_AND_CARD_GENERATE_ORDER = BASE_PATH + "api/appNewStateful/getFlowPayBody";

    // 用户地址添加
    public static final String ADDRESS_ADD = BASE_PATH + "api/appUser/addUserAddress";

    // 用户地址删除
    public static final String ADDRESS_DELETE = BASE_PATH + "api/appUser/deleteUserAddress";

    // 用户地址修改
    public static final String ADDRESS_MODIFY = BASE_PATH + "api/appUser/updateUserAddress";

    // 查询用户地址列表
    public static final String ADDRESS_LIST_QUERY = BASE_PATH + "api/appUser/findUserAddress";

    // 设为默认地址
    public static final String ADDRESS_DEFAULT = BASE_PATH + "api/appUser/updateUserDefaultAddress";

    // 查询归属地
    public static final String GET_PHONE_NUMBER_LOCATION_INFO = "https://tcc.taobao.com/cc/json/mobile_tel_segment.htm";

    // 充值——查询充值列表
    public static final String GET_PHONE_LIST_INFO = BASE_PATH + "api/topUp/getProductList";

    // 充值——充值订单生成
    public static final String GET_PHONE_DEPOSIT_ORDER_INFO = BASE_PATH + "api/topUp/appPay";

    // 充值——查询充值订单状态
    public static final String QUERY_ORDER_INFO = BASE_PATH + "api/payThirdCallBack/queryOrderStatus";

    /**
     * Each prefixed key is fixed when ShareConstant is first initialized, by joining the value
     * USER_FLAG holds at that moment with a suffix.
     */
    public final static class ShareConstant {

        /**
         * This field is not final, so the keys below that use it are not compile-time constants.
         * Assigning a new value later leaves those five keys as they were built and only changes
         * what later reads of USER_FLAG return.
         */
        public static String USER_FLAG = "";
        /**
         * FIRST_OPEN and FIRST_SHOW do not include USER_FLAG, so their values stay the same
         * whatever USER_FLAG holds.
         */
        public static final String FIRST_OPEN = "_first_open";
        public static final String FIRST_SHOW = "_first_show";
        /**
         * For example, if USER_FLAG held u1 when ShareConstant was initialized, this key is
         * u1APP_DEFAULT_INFO and LOGIN_KEY is u1LOGIN_KEY.
         */
        public static final String APP_DEFAULT_INFO = USER_FLAG + "APP_DEFAULT_INFO";
        public static final String LOGIN_KEY = USER_FLAG + "LOGIN_KEY";
        public static final String PERSONAL_KEY = USER_FLAG + "PERSONAL_KEY";
        public static final String ACCOUNT_KEY = USER_FLAG + "ACCOUNT_KEY";
        public static final String UPDATE_KEY = USER_FLAG + "UPDATE_KEY";
    }

    /**
     * SELECTED_IMAGS is a mutable static that starts at 0 and is shared by all code in the
     * process. Nothing here stores it, so its value is lost when the process ends.
     */
    public static final class TakePhotoImages {
        public static int SELECTED_IMAGS = 0;
    }

    /**
     * Senders and receivers match these actions on the exact string value, so a change here must
     * reach both sides. A field's name and its string need not agree. For example,
     * ACCOUNT_INFO_CHANGED_ACTION carries "com.wellanex.flow.bankcard_operate", and receivers compare
     * that string, not the field name.
     */
    public final static class BrodCast {
        /**
         * Every action here starts with com.wellanex.flow., and each string should stay unique. A
         * receiver registered for a string also gets broadcasts sent through any other field that
         * carries the same string.
         */
        public final static String PHONE_DEPOSIT_STATE_ACTION = "com.wellanex.flow.phone_deposit_state";
        public final static String PAY_DEVICE_OR_CARD_STATE_ACTION = "com.wellanex.flow.pay_device_or_card_state";
        public final static String FLOW_BUY_SUCCESS_ACTION = "com.wellanex.flow.flow_buy_success";
        public final static String BIND_CARD_SUCCESS_ACTION = "com.wellanex.flow.bind_card_success";
        public final static String WALLET_DEPOSIT_STATE_ACTION = "com.wellanex.flow.wallet_deposit_state";
        public final static String DRAW_PAY_SUCCESS_ACTION = "com.wellanex.flow.draw_pay_success";
        public final static String ACCOUNT_INFO_CHANGED_ACTION = "com.wellanex.flow.bankcard_operate";
        public final static String PRIZE_SALE_SUCCESS_ACTION = "com.wellanex.flow.prize_sale_success";
        public final static String SIGN_SUCCESS_ACTION = "com.wellanex.flow.sign_success";
        public final static String MESSAGE_DELETED_ACTION = "com.wellanex.flow.message_deleted";
        /**
         * The strings from here down drop the underscore used above them, so headupdate,
         * userregister, userlogin and exitlogin must be matched exactly as written.
         */
        public final static String MINE_HEAD_UPDATE_ACTION = "com.wellanex.flow.headupdate";
        public final static String MINE_USER_REGISTER_ACTION = "com.wellanex.flow.userregister";
        public final static String MINE_USER_LOGIN_ACTION = "com.wellanex.flow.userlogin";
        public final static String EXIT_LOGIN_ACTION = "com.wellanex.flow.exitlogin";
    }


    /**
     * Plain-HTTP addresses of the MiFi device (setting mifi.url). They are not built from BASE_PATH, so
     * changing the server address leaves them unchanged.
     */
    public static final class MifiUrl {

        /** 设备地址: 系统属性 mifi.url, 默认 http://192.168.1.1 (每次读取) */
        public static String host() {
            return System.getProperty("mifi.url", "http://192.168.1.1");
        }

        public static final String FIRST_URL = host() + "/index.html";

        /**
         * Path /Forms/config on the same host; like FIRST_URL, it keeps the host that was read at
         * initialization.
         */
        public static final String LOGIN_URL = host() + "/Forms/config";

        public static final String LOOK_WIFIINFO_URL = host() + "/security.html";

        public static final String LOOK_USER_URL = host() + "/wifiuser.html";

    }


    /**
     * These are keys for the three values named here, and the code that writes a value and the
     * code that reads it must use the same string. Each string differs from its field name:
     * STitle, for example, holds showmsg_title.
     */
    public final static class ShowMsgActivity {

        public final static String BAThumbData = "showmsg_thumb_data";
        public final static String STitle = "showmsg_title";
        public final static String SMessage = "showmsg_message";

    }


}
