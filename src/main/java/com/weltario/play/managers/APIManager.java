/*
 * Builds the SDK's HTTP requests for sign-in, account binding, payments, invites, password reset
 * and logging, and hands each one to NetClient. Each request method fills a key-sorted TreeMap,
 * mostly with the client ID, the NutsSDKConfig token and language, and a device tag. It passes
 * that map, a URL and the caller's JsonCallback to NetClient, and returns nothing. None of these
 * methods reads the reply; the callback gets it. The client ID, app key and package name are read
 * once in the constructor, so SDKManager must already hold init parameters and an activity when
 * getInstance is first called.
 */
package com.weltario.play.managers;

import com.weltario.play.bean.InitParameters;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.network.NetClient;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.encryption.NutsMD5;
import com.weltario.play.utils.encryption.SHA1Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lazily created singleton: every caller that goes through getInstance shares the identity fields
 * captured when the first instance was built.
 */
public class APIManager {
    /** The SDK server; the system property nuts.sdk.host points it elsewhere, e.g. at a test server. */
    private static final String HOST = System.getProperty("nuts.sdk.host", "https://api.sdkservice.example");
    /**
     * Root for most endpoints: methods append a name, giving for example HOST + "/SDKV2/init.do".
     * The VietnamSDK email call and the three Pay/Notify calls build their URLs from HOST instead.
     */
    private String BASE_URL = HOST + "/SDKV2/";
    /**
     * App ID from the init parameters. It is sent as clientID and, in pushLog, also as gameId.
     */
    private String mClientID;
    /**
     * App key. It only feeds the init signature and is never sent as a field itself.
     */
    private String mKey;

    /**
     * Stays empty unless the constructor reaches the activity lookup. Only pushLog sends it.
     */
    private String packageName = "";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static APIManager INSTANCE;

    public APIManager() {
        InitParameters initParameter = SDKManager.getInstance().getInitParameter();
        // With no init parameters the constructor stops here. mClientID and mKey stay null and
        // packageName stays empty, and the instance cached by getInstance keeps those values.
        if (initParameter == null) {
            System.out.println("ApiManager construction failed:initParameter is null.");

            return;
        }

        mClientID = initParameter.getAppId();
        mKey = initParameter.getAppKey();

        // If getActivity returns null, this call throws a NullPointerException from the
        // constructor.
        packageName = SDKManager.getInstance().getActivity().getPackageName();

    }

    public static APIManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (INSTANCE == null) {
            synchronized (APIManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new APIManager();
            }
        }
        return INSTANCE;
    }


    /**
     * 初始化
     *
     * @param resultCallBack
     */
    public void NutsInit(JsonCallback resultCallBack) {
        // Init is the only request that carries a signature, and it sends no token.
        String url = BASE_URL + "init.do";

        Map<String, String> params = new TreeMap<String, String>();

        // Read once into a local so the time field and the signed string hold the same second. Two
        // loadTime calls could straddle a second boundary and disagree.
        String time = loadTime();
        params.put("clientID", mClientID);
        params.put("time", time);
        // The mac is the MD5 of client ID, time and key joined in that order. For example, ID
        // "100", time "1700000000" and key "abc" hash "1001700000000abc".
        params.put("mac", NutsMD5.toMD5(mClientID + time + mKey));
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 原生登录
     *
     * @param resultCallBack
     */
    public void NutsLogin(JsonCallback resultCallBack, String account, String password) {
        // Sign-in with account and password, sent by POST rather than GET.
        String url = BASE_URL + "backendSignin.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("account", account);
        // The password leaves the device only as its SHA-1 hash, under the key second.
        params.put("second", SHA1Utils.sha1(password));
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientPost(url, params, null, resultCallBack);
    }

    /**
     * 游客登录
     *
     * @param resultCallBack
     */
    public void NutsGuestLogin(JsonCallback resultCallBack, String oauthId) {
        // Same oauth.do endpoint as NutsOauthOther, but oauthSource is fixed to android.
        String url = BASE_URL + "oauth.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("oauthSource", "android");
        params.put("oauthId", oauthId);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 绑定邮箱验证码
     *
     * @param resultCallBack
     */
    public void NutsBindEmailCode(JsonCallback resultCallBack, String ticket, String email) {
        // Email-binding code request. NutsBindEmail later sends the received code with the same
        // ticket and email.
        String url = BASE_URL + "backendBindEmail.do";

        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);

        params.put("email", email);
        params.put("time", loadTime());
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 绑定邮箱
     *
     * @param resultCallBack
     */
    public void NutsBindEmail(JsonCallback resultCallBack, String ticket, String email, String code) {
        // Submits the code as the caller's string, with a fresh time value.
        String url = BASE_URL + "backendVerifyEmailByCode.do";
        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        params.put("email", email);
        params.put("code", code);
        params.put("time", loadTime());
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 第三方登录
     *
     * @param resultCallBack
     */
    public void NutsOauthOther(JsonCallback resultCallBack, String oauthId, String source) {
        // Same fields as NutsGuestLogin, except the caller chooses oauthSource.
        String url = BASE_URL + "oauth.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("oauthSource", source);
        params.put("oauthId", oauthId);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 第三方帐号绑定NUTS 接口
     *
     * @param resultCallBack
     */
    public void NutsGuestBindNuts(JsonCallback resultCallBack, String oauthId, String password, String account, String source) {
        // Links a third-party identity to an account/password pair by POST, with the password
        // SHA-1 hashed into passwd.
        String url = BASE_URL + "thirdBindAccount.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("oauthSource", source);
        params.put("oauthId", oauthId);
        String time = loadTime();
        params.put("time", time);
        params.put("passwd", SHA1Utils.sha1(password));
        params.put("account", account);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientPost(url, params, null, resultCallBack);
    }

    /**
     * fb绑定
     *
     * @param resultCallBack
     */
    public void NutsBindFacebook(JsonCallback resultCallBack, String oauthId, String ticket, String source) {
        // bindFB calls this with the Facebook user ID, the current user's ticket and the source
        // "facebook".
        String url = BASE_URL + "accountBindThird.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("oauthSource", source);
        params.put("oauthId", oauthId);
        String time = loadTime();
        params.put("time", time);
        params.put("ticket", ticket);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);

    }


    /**
     * 越南绑定邮箱
     *
     * @param resultCallBack
     */
    public void NutsEmailBind(JsonCallback resultCallBack, String clientId, String ticket, String email, int code) {
        // Takes the client ID from the caller instead of mClientID, and targets the VietnamSDK
        // path on HOST rather than BASE_URL.
        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", clientId);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        params.put("email", email);
        params.put("time", loadTime());
        // String concatenation turns the int into its decimal text, e.g. 4821 becomes "4821".
        params.put("code", code + "");
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientGet(HOST + "/VietnamSDK/backendVerifyEmailByCode.do", params, null, resultCallBack);
    }


    /**
     * 注册
     *
     * @param resultCallBack
     */
    public void NutsSignUp(JsonCallback resultCallBack, String account, String password) {

        // Uses the same fields as NutsLogin, including the SHA-1 hashed password under second, and
        // also goes by POST.
        String url = BASE_URL + "backendSignup.do";
        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("account", account);
        params.put("second", SHA1Utils.sha1(password));
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientPost(url, params, null, resultCallBack);

    }


    /**
     * 商品列表
     *
     * @param resultCallBack
     */
    public void thirdProductList(JsonCallback resultCallBack) {

        // Sends no ticket, so the product list request does not depend on a signed-in user.
        String url = BASE_URL + "thirdProductList.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientGet(url, params, null, resultCallBack);

    }

    /**
     * 余额查询
     *
     * @param resultCallBack
     */
    public void NutsUserBalance(JsonCallback resultCallBack, String ticket) {
        // Balance is looked up for the given ticket, with a fresh time value.
        String url = BASE_URL + "balance.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        String time = loadTime();
        params.put("time", time);

        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientGet(url, params, null, resultCallBack);

    }

    /**
     * @param resultCallBack
     * @param ticket         token
     * @param serverCode     区服id
     * @param cardType       卡类型
     * @param cardNo         面额序列号
     * @param cardPass       密码
     * @param gameExt        透传参数
     * @param prepareValue   预充额
     * @param referenceId    道具合ID
     */
    public void NutsVietnamRecharge(JsonCallback resultCallBack, String ticket, String serverCode, String cardType, String cardNo,
                                    String cardPass, String gameExt, int prepareValue, String referenceId) {
        // Card recharge sent by POST. The card fields use the lowercase keys cardtype, cardno and
        // cardpass.
        String url = BASE_URL + "pay.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        params.put("serverCode", serverCode);
        params.put("cardtype", cardType);
        params.put("cardno", cardNo);
        params.put("cardpass", cardPass);
        params.put("gameExt", gameExt);
        // The int prepareValue is concatenated into text, e.g. 50000 becomes "50000".
        params.put("prepareValue", prepareValue + "");
        params.put("referenceId", referenceId);

        String time = loadTime();
        params.put("time", time);

        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientPost(url, params, null, resultCallBack);

    }

    /**
     * 判断nuts用户是否存在
     *
     * @param
     */
    public void backendAccountExist(JsonCallback resultCallBack, String account) {
        // Unlike the neighbouring requests, this one sends no language field.
        String url = BASE_URL + "backendAccountExist.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("account", account);
        params.put("device", "Android");

        NetClient.getInstance().clientGet(url, params, null, resultCallBack);

    }

    public void getUserInfo(JsonCallback resultCallBack, String ticket, String oauthId, String oauthSource) {
        // Sends the ticket together with the third-party source and ID to oauthAccount.do.
        String url = BASE_URL + "oauthAccount.do";

        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        params.put("oauthSource", oauthSource);
        params.put("oauthId", oauthId);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");

        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 查询授权信息
     *
     * @param resultCallBack
     * @param ticket         用户令牌
     */

    public void getOauthInfo(final JsonCallback resultCallBack, String ticket) {
        // Only the ticket plus the common identity fields are sent.
        String url = BASE_URL + "queryOauthInfo.do";
        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("ticket", ticket);
        params.put("token", NutsSDKConfig.getToken());
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 获取产品信息
     *
     * @param resultCallBack
     * @param ticket
     * @param referenceId    产品ID
     */

    public void getProductInfo(final JsonCallback resultCallBack, String ticket, String referenceId) {
        String url = BASE_URL + "productInfo.do";
        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        // The ticket is added only when non-null and longer than 8 characters. A 6-character
        // ticket is dropped and the request still goes out; a 9-character ticket is sent.
        if (ticket != null && ticket.length() > 8) {
            params.put("ticket", ticket);
        }
        params.put("referenceId", referenceId);

        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /**
     * 申请Google内购
     *
     * @param resultCallBack
     * @param ticket         用户令牌
     * @param referenceId    产品ID
     * @param serverCode     区服Id
     * @param gameExt        透传数据
     */

    public void getApplyGoogleIap(final JsonCallback resultCallBack, String ticket, String referenceId, String serverCode, String gameExt) {
        // Carries product, server code and passthrough gameExt data for a Google in-app purchase
        // application.
        String url = BASE_URL + "applyGoogleIap.do";
        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        // Same ticket rule as getProductInfo: null or 8 characters or fewer means no ticket field.
        if (ticket != null && ticket.length() > 8) {
            params.put("ticket", ticket);
        }
        params.put("referenceId", referenceId);
        params.put("serverCode", serverCode);
        params.put("gameExt", gameExt);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /***
     * 通知nuts发放道具
     */

    public void NotifyGoogle(final JsonCallback resultCallBack, String purchase) {
        // Notify endpoints live under HOST/Pay/Notify rather than BASE_URL. The purchase data goes
        // under the capitalised key Purchase.
        String url = HOST + "/Pay/Notify/googleiap.do";

        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("Purchase", purchase);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /***
     * 通知nuts发送金币
     *
     * @param resultCallBack
     * @param purchase
     */
    public void NotifyGoogleGPP(JsonCallback resultCallBack, String purchase, String ticket) {
        // Like NotifyGoogle, but a different endpoint and it also sends the ticket.
        String url = HOST + "/Pay/Notify/googlepoints.do";

        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        params.put("Purchase", purchase);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /***
     * 通知nuts订阅购买
     *
     * @param resultCallBack
     * @param purchase
     */

    public void NotifySubs(JsonCallback resultCallBack, String purchase) {
        // Subscription variant of NotifyGoogle, with the same fields and no ticket.
        String url = HOST + "/Pay/Notify/googlesubscriptions.do";

        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("Purchase", purchase);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }


    /***
     * 推送通知给邀请人
     *
     * @param resultCallBack
     */

    public void PushInvite(JsonCallback resultCallBack, String ticket, String receiver) {
        // Sends the receiver with the sender's ticket.
        String url = BASE_URL + "pushInvite.do";
        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        params.put("receiver", receiver);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /***
     * 查询邀请信息
     *
     * @param resultCallBack
     * @param ticket
     */

    public void InviteInfo(JsonCallback resultCallBack, String ticket) {
        // Ticket-only query on top of the common fields.
        String url = BASE_URL + "inviteInfo.do";
        Map<String, String> params = new TreeMap<String, String>();

        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /***
     * 邀请人领取奖励
     *
     * @param resultCallBack
     * @param ticket
     * @param bonusLevel
     */
    public void InviteBonus(JsonCallback resultCallBack, String ticket, int bonusLevel) {
        String url = BASE_URL + "inviteBonus.do";
        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("ticket", ticket);
        // The bonus level is sent as its decimal text, e.g. 3 becomes "3".
        params.put("bonusLevel", bonusLevel + "");
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /***
     * 发起重置请求
     *
     * @param resultCallBack
     * @param email
     */
    public void backendResetPasswordEmailSend(JsonCallback resultCallBack, String email) {
        // Sends the email with a fresh time value and no ticket.
        String url = BASE_URL + "backendResetPasswordEmailSend.do";
        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("email", email);
        params.put("time", loadTime());
        params.put("language", NutsSDKConfig.getLanguage());
        params.put("device", "Android");
        NetClient.getInstance().clientGet(url, params, null, resultCallBack);
    }

    /***
     * Nuts帐号，邮箱验证码重置密码
     *
     * @param resultCallBack
     * @param email
     * @param code
     * @param password
     */
    public void backendResetPasswordByCode(JsonCallback resultCallBack, String email, String code, String password) {
        // Sent by POST with the new password SHA-1 hashed. Unlike most requests here, it sends no
        // device field.
        String url = BASE_URL + "backendResetPasswordByCode.do";

        Map<String, String> params = new TreeMap<String, String>();
        params.put("clientID", mClientID);
        params.put("token", NutsSDKConfig.getToken());
        params.put("email", email);
        params.put("code", code);
        params.put("secound", SHA1Utils.sha1(password));
        params.put("time", loadTime());
        params.put("language", NutsSDKConfig.getLanguage());
        NetClient.getInstance().clientPost(url, params, null, resultCallBack);

    }


    public void pushLog(JsonCallback resultCallback,String userId,String logContent,String deviceId){

        // Sends no device field, but tags the log with clientType android and the package name
        // captured in the constructor. gameId repeats the client ID.
        String url = BASE_URL + "pushLog.do";

        Map<String, String> params = new TreeMap<String, String>();
        params.put("token",NutsSDKConfig.getToken());
        params.put("clientID",mClientID);
        params.put("packageName",packageName);
        params.put("clientType","android");
        params.put("userid",userId);
        params.put("gameId",mClientID);
        params.put("deviceId",deviceId);
        params.put("logContent",logContent);
        params.put("language",NutsSDKConfig.getLanguage());
        NetClient.getInstance().clientGet(url,params,null,resultCallback);
    }

    private static String loadTime() {
        // Unix time in whole seconds as text: 1700000000999 ms divides down to "1700000000".
        return System.currentTimeMillis() / 1000 + "";
    }
}
