package com.weltario.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.util.Base64;

import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsLogger;
import com.nutspower.commonlibrary.utils.StringUtils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Input rules, the server-message toast, the yes/no dialog and small helpers of the SDK's pages.
 */
public class NutsGameUtils {

    private static final long MULTI_CLICK_INTERVAL = 1000;
    private static long lastClickTime = -MULTI_CLICK_INTERVAL;

    /** True when called again within a second of the last accepted call. */
    public static synchronized boolean isMultiClicks() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MULTI_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Login account: 6 to 20 letters, digits or underscores, or an email address. */
    public static boolean matchAccount(String account) {
        return check(account != null && (account.matches("\\w{6,20}") || isEmail(account)), "nutsplay_viewstring_account_tips");
    }

    /** A new account: 6 to 20 letters, digits or underscores, starting with a letter. */
    public static boolean matchAccountReg(String account) {
        return check(account != null && account.matches("[A-Za-z]\\w{5,19}"), "nutsplay_viewstring_account_tips");
    }

    /** Password: 6 to 20 characters without spaces. */
    public static boolean matchPw(String password) {
        return check(password != null && password.matches("\\S{6,20}"), "nutsplay_viewstring_password_tips");
    }

    /** Verification code: 6 digits. */
    public static boolean matchCode(String code) {
        return check(code != null && code.matches("\\d{6}"), "44");
    }

    public static boolean matchEmail(String email) {
        return check(isEmail(email), "nuts_email");
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Shows the rule behind messageKey when the value breaks it. */
    private static boolean check(boolean matches, String messageKey) {
        if (!matches) {
            NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage(messageKey), 3);
        }
        return matches;
    }

    /** Shows a server refusal: its message, or the general service error when it has none. */
    public static void showServiceInfo(int code, String message) {
        NutsLogger.e("service code " + code + ": " + message);
        NutsToast.getInstance().ToastShow(StringUtils.isEmpty(message) ? NutsLangConfig.getInstance().findMessage("nuts_service_err") : message, 4);
    }

    /** A question with a yes button (yesText) and a cancel button; the answer goes to callback. */
    public static void showInfoDialog(Activity activity, String message, String yesText, final NutsDialogInfoCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(yesText, (dialog, which) -> callback.onResult(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResult(false))
                .setCancelable(false)
                .show();
    }

    /** Logs the key hash of the app's signature, which Facebook login needs registered. */
    public static void getKeyHash(Activity activity) {
        try {
            Signature[] signatures = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) {
                return;
            }
            for (Signature signature : signatures) {
                byte[] sha = MessageDigest.getInstance("SHA").digest(signature.toByteArray());
                NutsLogger.d("KeyHash", Base64.encodeToString(sha, Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The customer-service language name of an SDK language code, e.g. "zh_tw" → "zh-TW", "en_us" → "en". */
    public static String getAIHelpLanguageAlia(String language) {
        if (StringUtils.isEmpty(language)) {
            return "en";
        }
        String[] parts = language.toLowerCase(Locale.ROOT).split("[_-]");
        if (parts[0].equals("zh") && parts.length > 1) {
            return "zh-" + parts[1].toUpperCase(Locale.ROOT);
        }
        return parts[0];
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
