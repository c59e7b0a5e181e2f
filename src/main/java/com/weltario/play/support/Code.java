/*
 * Defines integer result codes as compile-time constants: four positive codes from 1 to 4 and
 * negative status codes from -1 down to -41. Because they are static final primitives, their
 * values are copied into calling classes at compile time, so changing one means rebuilding those
 * classes. Several names share a value, so code that compares against one of them also matches the
 * other.
 */
package com.weltario.play.support;

/**
 * 返回code值列表
 */
public class Code {
    
    /**
     * Zero is not assigned to any code here, so an unset int field holding 0 matches none of these
     * constants.
     */
    public static final int SUCCESS = 1;
    
    public static final int NET_ERROR = 2;
    
    public static final int Error = 3;
    
    public static final int Cancel = 4;
    
    
    
    /**
     * Negative codes run consecutively from -1 to -17, then resume at -21, leaving -18 to -20
     * unused in this class.
     */
    public static final int STATUS_ACCOUNT_EXIST = -1;
    
    /**
     * 账号不存在
     */
    public static final int STATUS_ACCOUNT_DO_NOT_EXIST = -2;
    /**
     * 密码错误
     */
    public static final int STATUS_PASSWORD_ERROR = -3;
    
    public static final int STATUS_EMAIL_EXIST = -4;
    
    /**
     * 参数错误
     */
    public static final int STATUS_PARAMETER_ERROR = -5;
    
    public static final int STATUS_TICKET_INVALID = -6;
    
    public static final int STATUS_VERIFY_INVALID = -7;
    
    /** 账号已经绑定过的 */
    public static final int STATUS_ACCOUNT_BOUND = -8;
    
    
    /** 游戏参数错误 */
    public static final int STATUS_GAME_INVALID = -9;
    
    /** 用户被冻结 */
    public static final int STATUS_USER_FROZEN = -10;
    
    /** 用户账号格式错误 */
    public static final int STATUS_ACCOUNT_ERROR = -11;
    /** 邮箱未认证*/
    public static final int STATUS_EMAIL_NOT_FIXED = -12;
    
    public static final int STATUS_TOKEN_INVALID = -13;
    
    /**  "Email format invalid"*/
    public static final int STATUS_EMAIL_FORMAT_INVALID = -14;
    
    /**  "Account format invalid"*/
    public static final int STATUS_ACCOUNT_FORMAT_INVALID = -15;
    
    public static final int STATUS_PASSWD_FORMAT_INVALID = -16;
    
    public static final int STATUS_SERVER_INVALID = -17;
    
    
    /**
     * 支付失败，余额不足
     */
    public static final int STATUS_PAY_BALANCE_NOT_ENOUGH = -22;
    
    public static final int STATUS_PAY_FAIL = -21;
    
    /**
     * 可以存入余额
     */
    public static final int STATUS_PAY_SAVE_TO_BALANCE = -23;
    
    /**
     * 余额加押金总额小于总支付金额
     */
    public static final int STATUS_PAY_BALANCE_PLUS_DEPOSIT_NOT_ENOUGH = -24;
    
    public static final int STATUS_DEAL_BALANCE_FAIL = -25;
    
    public static final int STATUS_PRODUCTION_DO_NOT_EXIST = -26;
    
    
    public static final int STATUS_CARD_USED = -27;
    
    public static final int STATUS_CARD_OR_PASS_INVALID = -28;
    
    /** 第三方账号被使用 */
    public static final int STATUS_THIRD_ACCOUNT_USED = -29;
    
    /** 已交易成功 */
    public static final int STATUS_TRANSACTION_DONE = -30;
    
    
    public static final int STATUS_LIST_EMPTY = -31;
    
    /**
     * 防沉迷已经存在
     */
    public static final int STATUS_ANTIADDICTIVE_ALREADY_EXIST = -32;
    
    /**
     * Shares -32 with STATUS_ANTIADDICTIVE_ALREADY_EXIST, so the two cannot both appear as case
     * labels in one switch.
     */
    public static final int STATUS_SUBSCRIPTIONS_EXIST = -32;
    
    public static final int STATUS_SUBSCRIPTIONS_NOT_EXIST = -33;
    
    public static final int STATUS_SUBSCRIPTIONS_EXPIRE = -34;
    
    /**
     * This value, -33, and the next one, -34, repeat STATUS_SUBSCRIPTIONS_NOT_EXIST and
     * STATUS_SUBSCRIPTIONS_EXPIRE, so a code of -33 or -34 on its own does not tell which
     * condition applies.
     */
    public static final int STATUS_TEMPEMAILBIND_NOT_EXIST = -33;
    
    public static final int STATUS_TEMPEMAILBIND_CODE_INVALID = -34;
    
    public static final int STATUS_TEMPEMAILBIND_EMAIL_NOT_MATCH = -35;
    
    public static final int STATUS_TEMPEMAILBIND_SEND_EMAIL_FAIL = -36;
    
    public static final int STATUS_ACCOUNT_NOT_BOUND = -37;
    
    /**
     * Last of the run from -35 to -38; -39 and -40 are unused before the -41 below.
     */
    public static final int STATUS_TEMPEMAILBIND_ALREADY_EXIST = -38;
    
    //邮箱信息不存在
    public static final int STATUS_EMAIL_NOT_EXIST = -41;
    
    
}
