/*
 * Drives the SDK's login screens end to end under Robolectric. Each test initialises the SDK,
 * opens the NutsLoginActivity the SDK started, types into and clicks views found by resource name,
 * and then checks the page that SDKManager reports along with toasts, dialogs and recorded
 * callbacks. Steps that wait on a server reply go through await. Steps that stay local only idle
 * the main looper. The server sits in a static field and keeps its accounts from test to test,
 * which is why each test registers a name of its own.
 */
package com.weltario.play;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.fragment.AskPermissionAgainDialog;
import com.weltario.play.fragment.AskPermissionThirdDialog;
import com.weltario.play.fragment.TipDialog;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.utils.NutsToast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensJobsTest extends SdkTestBase {

    /**
     * Presses the positive button of the latest AlertDialog, then idles the main looper so that
     * whatever the click posted has run before the test goes on.
     */
    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The test compares this value with the NutsConstant page constants to learn which screen is
     * showing.
     */
    private static int page() {
        return SDKManager.getInstance().getCurrentPage();
    }

    @Test
    public void forgotPasswordResetsWithMailedCode() {
        init();
        register("forget1");
        // register() leaves the new account signed in, so this logs it out and the login flow that
        // follows starts signed out.
        NutsGameSDK.NutsLogOut(game, result -> { });
        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        click(screen, "login_btn_login");
        click(screen, "login_tv_getpw");
        // The forgotten-password link first shows a confirmation dialog, and only after accepting
        // it is the reset page current.
        answerYes();
        assertEquals(NutsConstant.Page_ForgetPsw, page());

        type(screen, "nuts_forget_name", "forget1");
        click(screen, "nuts_forget_get");
        // The server records the reset code under the typed text in lower case, so
        // lastCode("forget1") turns non-null once the request is handled. The toast condition also
        // makes the test wait until the reply has reached the main looper.
        await(() -> server.lastCode("forget1") != null && lastToast().contains("code sent"));
        // Two seconds of looper time let the countdown on the send button tick. The next lines
        // expect the label to read "58s" and the button to refuse clicks while the countdown runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Button getCode = view(screen, "nuts_forget_get");
        assertEquals("58s", getCode.getText().toString());
        assertFalse(getCode.isClickable());

        // The test has no mailbox, so it reads the mailed code straight from the server.
        type(screen, "nuts_forget_code", server.lastCode("forget1"));
        type(screen, "nuts_forget_pw", "newpass1");
        click(screen, "nuts_forget_yes");
        // The reset reply carries a fresh ticket, so once the SDK is back on the login page the
        // user must hold a non-empty ticket.
        await(() -> page() == NutsConstant.Page_Login);
        assertFalse(SDKManager.getInstance().getUser().getTicket().isEmpty());

        type(screen, "login_user_name", "forget1");
        type(screen, "login_user_pw", "newpass1");
        click(screen, "login_btn_login");
        // Only a successful sign-in with "newpass1" finishes the screen, so this confirms that the
        // stored password changed.
        await(screen::isFinishing);
    }

    @Test
    public void accountUserBindsEmailWithCode() {
        init();
        register("mailer1");
        NutsGameSDK.bindEmail(game, bindCallback);
        NutsLoginActivity screen = openStartedScreen();
        type(screen, "nuts_bind_name", "m@example");
        click(screen, "nuts_bind_get");
        // No await separates the click from this check, so the "valid email" toast has to come
        // from a check inside the app rather than from a server reply.
        assertTrue(lastToast().contains("valid email"));
        type(screen, "nuts_bind_name", "m@example.com");
        click(screen, "nuts_bind_get");
        await(() -> server.lastCode("m@example.com") != null);

        // Picks a value that cannot match the mailed code: "111111" if the server happened to send
        // "000000", and "000000" otherwise. The server answers -7 for a wrong code, which the bind
        // callback records as "fail -7", and the screen stays open for a second try.
        type(screen, "nuts_bind_pw", "000000".equals(server.lastCode("m@example.com")) ? "111111" : "000000");
        click(screen, "nuts_bind_yes");
        await(() -> !bind.isEmpty());
        assertEquals("fail -7", bind.get(0));

        // The right code on the same screen succeeds, so the callback's second entry is "success",
        // the user is marked email-bound and the activity finishes.
        type(screen, "nuts_bind_pw", server.lastCode("m@example.com"));
        click(screen, "nuts_bind_yes");
        await(() -> bind.size() == 2);
        assertEquals("success", bind.get(1));
        assertTrue(SDKManager.getInstance().getUser().isBindEmail());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestBindsAccountThenGoesToBindEmail() {
        init();
        guestLogin();
        NutsGameSDK.bindEmail(game, bindCallback);
        // For a guest, bindEmail first asks for confirmation, and accepting it leads to the page
        // for binding an account that the next lines fill in.
        answerYes();
        NutsLoginActivity screen = openStartedScreen();
        type(screen, "nuts_bind_nuts_name", "bound01");
        type(screen, "nuts_bind_nuts_pw", "secret1");
        type(screen, "nuts_bind_pw", "secret1");
        click(screen, "nuts_bind_nuts_yes");
        // Binding renames the guest's server account to the typed name, after which the SDK moves
        // on to the email page and reports the user as an "account" type named "bound01".
        await(() -> page() == NutsConstant.Page_Bind_Email);
        assertEquals("account", SDKManager.getInstance().getUser().getSdkmemberType());
        assertEquals("bound01", SDKManager.getInstance().getUser().getUserName());
    }

    @Test
    public void userCenterOnlyAfterLoginShowsFacebookButtonAndCloses() {
        init();
        NutsGameSDK.showUserCenter(game);
        // Before anyone is logged in, the user center starts no activity at all.
        assertNull(shadowOf(game).getNextStartedActivity());

        guestLogin();
        NutsGameSDK.showUserCenter(game);
        NutsLoginActivity screen = openStartedScreen();
        // The test awaits this instead of asserting it at once, because the button's visibility
        // can change only after the screen's requests are answered on the main looper.
        await(() -> view(screen, "bind_facebook").getVisibility() == View.VISIBLE);
        click(screen, "bin_email");
        answerYes();
        // From the user center, a guest who asks to bind an email is sent to the account-binding
        // page first.
        assertEquals(NutsConstant.Page_Guest_Bind_Nuts, page());

        // Back goes from account binding to the email page and then to the user center, one step
        // at a time.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NutsConstant.Page_Bind_Email, page());
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NutsConstant.Page_UserCenter, page());
        click(screen, "design_close");
        assertTrue(screen.isFinishing());
    }

    /**
     * Back from the register page and from the login page returns to the choose page. Back from
     * the forgotten-password page returns to the login page.
     */
    @Test
    public void backKeyMapsLoginPagesToTheirParents() {
        init();
        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        click(screen, "login_btn_reg");
        assertEquals(NutsConstant.Page_Register, page());
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NutsConstant.Page_Login_Choose, page());

        click(screen, "login_btn_login");
        click(screen, "login_tv_getpw");
        answerYes();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NutsConstant.Page_Login, page());
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NutsConstant.Page_Login_Choose, page());
    }

    @Test
    public void refusedPermissionsAskAgainThenPointToSettings() {
        init();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog);
        // init() shows a TipDialog, and its "info_yes" button requests permissions with request
        // code 19.
        tip.findViewById(game.getResources().getIdentifier("info_yes", "id", game.getPackageName())).performClick();
        assertEquals(19, shadowOf(game).getLastRequestedPermission().requestCode);

        // An interrupted request delivers empty results and shows nothing.
        SDKManager.getInstance().onRequestPermissionsResult(game, 19, new String[0], new int[0]);
        // The latest dialog is still the tip, so the empty result opened no new one.
        assertEquals(tip, ShadowDialog.getLatestDialog());

        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A first refusal of both storage permissions brings AskPermissionAgainDialog. A second
        // refusal brings AskPermissionThirdDialog, whose "btn_again" button opens the app's
        // details page in system settings.
        SDKManager.getInstance().onRequestPermissionsResult(game, 19, permissions, denied);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AskPermissionAgainDialog);
        SDKManager.getInstance().onRequestPermissionsResult(game, 19, permissions, denied);
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(third instanceof AskPermissionThirdDialog);
        third.findViewById(game.getResources().getIdentifier("btn_again", "id", game.getPackageName())).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void toastAndProgressShowTheirText() {
        // The test sets only the activity and skips init(), so the toast and the progress dialog
        // are checked without any server traffic.
        SDKManager.getInstance().setActivity(game);
        NutsToast.getInstance().ToastShow("Saved", 1);
        // endsWith instead of equals accepts text placed before the message.
        assertTrue(lastToast().endsWith("Saved"));

        SDKManager.getInstance().showProgress(game, "Loading gems");
        Dialog progress = ShadowDialog.getLatestDialog();
        TextView info = progress.findViewById(game.getResources().getIdentifier("nuts_dialog_info", "id", game.getPackageName()));
        assertEquals("Loading gems", info.getText().toString());
        SDKManager.getInstance().hideProgress();
        assertFalse(progress.isShowing());
    }

    @Test
    public void inputRulesRejectBeforeAnyRequest() {
        init();
        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        click(screen, "login_btn_reg");
        type(screen, "nuts_reg_name", "player2");
        type(screen, "nuts_reg_pw", "secret1");
        // nuts_reg_mail takes the password confirmation, as it does in register(). A value unlike
        // the password must be refused locally with "do not match".
        type(screen, "nuts_reg_mail", "secret2");
        click(screen, "nuts_reg_yes");
        assertTrue(lastToast().contains("do not match"));

        // This returns to the choose page so the login button is present for the next click.
        screen.onBackPressed();
        click(screen, "login_btn_login");
        click(screen, "login_tv_getpw");
        answerYes();
        type(screen, "nuts_forget_name", "player2");
        // A two-digit code fails the six-digit rule before anything is sent. The server's codes
        // always have six digits.
        type(screen, "nuts_forget_code", "12");
        type(screen, "nuts_forget_pw", "secret1");
        click(screen, "nuts_forget_yes");
        assertTrue(lastToast().contains("6 digits"));
        // Neither form reached a successful request, so nobody is logged in.
        assertFalse(SDKManager.getInstance().isLogin());
    }
}
