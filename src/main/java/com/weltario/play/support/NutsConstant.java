/*
 * Collects shared constants: an activity request code, two item-type strings, string keys for
 * user, binding, account-switching and payment data, login type values, int constants named after
 * their numbers, permission request codes and page numbers. Most members are compile-time
 * constants, but switchAccount and the Page_ fields are plain mutable statics whose values any
 * code can change at runtime.
 */
package com.weltario.play.support;

/**
 * Common String
 */

public class NutsConstant {
    
    /**
     * 0x11 is 17, which differs from the permission request codes 19 and 20 below.
     */
    public static final int SHARE_PHOTO_REQUEST_CODE = 0x11;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    
    
    /**
     * 用户唯一标识的key
     */
    public static final String NUTS_USER_ID = "NUTS_USER_ID";
    
    /** 分享URL Key*/
    public static final String SHARE_URL = "share_url";
    
    /**
     * 鉴权的key
     */
    public static final String NUTS_USER_TICKET = "NUTS_USER_TICKET";
    
    /**
     * 用户类型的key（account/facebook/google/android）
     */
    public static final String NUTS_USER_TYPE = "NUTS_USER_TYPE";
    
    /** 打开类型 */
    public static final String OPEN_TYPE = "OPEN_TYPE";

    
    
    
    /** 账号 */
    public static final String NUTS_USER_NUTS = "account";
    /** facebook */
    public static final String NUTS_USER_FACEBOOK = "facebook";
    /** google */
    public static final String NUTS_USER_GOOGLE = "google";
    /** 游客 */
    public static final String NUTS_USER_GUEST = "android";
    
    
    
    //绑定的邮箱
    public static final String NUTS_USER_EMAIL_BIND = "NUTS_USER_EMAIL_BIND";
    
    /**facebook */
    public static final String NUTS_USER_FACEBOOK_BIND = "NUTS_USER_FACEBOOK_BIND";
    
    public static final String NUTS_SWITCH_ACCOUNT = "NUTS_SWITCH_ACCOUNT";
    /**
     * Not final: a single process-wide flag that starts false each time the class loads and keeps
     * whatever value was last written.
     */
    public static boolean switchAccount = false;
    
    
    public static final String NUTS_BIND_NUTS = "NUTS_BIND_NUTS";
    
    public static final String NUTS_BIND_EMAIL = "NUTS_BIND_EMAIL";
    
    public static final String NUTS_BIND_FACEBOOK = "NUTS_BIND_FACEBOOK";
    
    public static final String NUTS_USER_CENTER = "NUTS_USER_CENTER";
    
    
    
    /**
     * Each payment key's value is the same text as its name.
     */
    public static final String PAY_NUTS = "PAY_NUTS";
    public static final String PAY_GOOGLE = "PAY_GOOGLE";
    public static final String PAY_NUTSVALUE = "PAY_NUTSVALUE";
    public static final String PAY_CURRENCY = "PAY_CURRENCY";
    public static final String PAY_TRANSACTIONID = "PAY_TRANSACTIONID";
    
    public static final int logout = -1;
    
    /**
     * Each constant's value equals the number its name spells, from zero = 0 up to twentyTwo = 22.
     */
    public static final int zero = 0;
    public static final int one = 1;
    public static final int two = 2;
    public static final int three = 3;
    public static final int four = 4;
    public static final int five = 5;
    public static final int six = 6;
    public static final int seven = 7;
    public static final int eight = 8;
    public static final int nine = 9;
    public static final int ten = 10;
    public static final int eleven = 11;
    public static final int twelve = 12;
    public static final int thirteen = 13;
    public static final int fourteen = 14;
    public static final int fifteen = 15;
    public static final int sixteen = 16;
    public static final int seventeen = 17;
    public static final int eighteen = 18;
    public static final int nineteen = 19;
    public static final int twenty = 20;
    public static final int twentyOne = 21;
    public static final int twentyTwo = 22;
    
    
    /**
     * Equal in value to nineteen and twenty above, but these are separate fields, so changing one
     * does not change the other.
     */
    public final static int permission_request_code = 19;
    
    public final static int permission_request_code_2 = 20;
    
    /**
     * The Page_ fields number pages 1 to 7 but are not final, so they are not compile-time
     * constants and cannot be used as switch case labels.
     */
    public static int Page_Register = 1;
    
    public static int Page_Login = 2;
    
    public static int Page_Login_Choose = 3;
    
    public static int Page_Bind_Email = 4;
    
    public static int Page_Guest_Bind_Nuts = 5;
    
    public static int Page_ForgetPsw = 6;
    
    public static int Page_UserCenter = 7;
}
