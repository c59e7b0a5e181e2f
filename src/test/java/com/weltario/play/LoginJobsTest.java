/*
 * Drives initialisation, guest and account login, registration, logout, account switching and
 * language updates against the base class's test server and the real login screens. Outcomes
 * arrive as strings in results, and its last entry is checked after each step; screens are reached
 * through openStartedScreen and driven by view id names. Several steps wait with await because
 * requests answer on other threads.
 */
package com.weltario.play;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.support.NutsSDKConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends SdkTestBase {

    @Test
    public void initStoresTokenAndLoginOptions() {
        // Set to true first so that the assertion below proves init replaced it with the server's
        // debug mark.
        NutsLogger.isDebug = true;
        init();
        assertFalse("the server's debug mark 0 turns logging off", NutsLogger.isDebug);
        assertFalse(NutsSDKConfig.getToken().isEmpty());
        // The Facebook and Google login flags come from the init response, not from the
        // parameters.
        assertTrue(NutsSDKConfig.isIsShowFacebookLogin());
        assertFalse(NutsSDKConfig.isIsShowGoogleLogin());
        assertTrue(SDKManager.getInstance().isInitStatus());
    }

    @Test
    public void initRefusedByServerAndNetworkFailureReachOnFailure() {
        InitParameters wrongKey = params();
        // A wrong app key is refused by the server, which answers -9.
        wrongKey.setAppKey("wrong");
        NutsGameSDK.SDKInitialize(game, wrongKey, results);
        await(() -> !results.list.isEmpty());
        assertEquals("initFail -9", results.last());

        // With the server down, the network error reaches onFailure as code 2.
        server.stop();
        try {
            NutsGameSDK.SDKInitialize(game, params(), results);
            await(() -> results.list.size() == 2);
            assertEquals("initFail 2", results.last());
        } finally {
            // Restarted in finally so that later tests still have a server even if this one fails.
            server.start();
        }
        // Neither failure leaves the SDK marked as initialised.
        assertFalse(SDKManager.getInstance().isInitStatus());
    }

    @Test
    public void autoLoginWithoutCachedUserOpensLoginScreen() {
        NutsGameSDK.SDKAutoLogin(game, params(), results);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Without a cached user, auto login opens the login screen on its account-switch page.
        assertEquals("NUTS_SWITCH_ACCOUNT", shadowOf(game).getNextStartedActivity().getStringExtra("OPEN_TYPE"));
    }

    @Test
    public void loginAskedBeforeInitCompletesOpensLoginScreenAfterInit() {
        NutsGameSDK.SDKInitialize(game, params(), results);
        // Called right after SDKInitialize without waiting, so the login request arrives while
        // init is still running.
        NutsGameSDK.startNutsLogin(game, results);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("NUTS_SWITCH_ACCOUNT", shadowOf(game).getNextStartedActivity().getStringExtra("OPEN_TYPE"));
    }

    @Test
    public void guestLoginThenCachedLoginWithoutScreen() {
        init();
        guestLogin();
        assertTrue(SDKManager.getInstance().isLogin());

        results.list.clear();
        // Only the logged-in flag is cleared; the cached guest user stays.
        SDKManager.getInstance().setLogin(false);
        NutsGameSDK.startNutsLogin(game, results);
        // Two seconds of looper time let the cached login finish without any screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[login android true]", results.list.toString());
        // No activity was started, so the login came from cache alone.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void registerWithExistsCheckThenAccountLoginWithWrongAndRightPassword() {
        init();
        register("player1");
        assertEquals("login account true", results.last());
        String signIn = server.lastRequest("/SDKV2/backendSignin.do");
        // Sign-in goes out as POST and its request has no "second" in it, nor does the sign-up
        // request.
        assertTrue(signIn, signIn.startsWith("POST ") && !signIn.contains("second"));
        assertFalse(server.lastRequest("/SDKV2/backendSignup.do").contains("second"));
        // The preferences dump must not show the password in plain text.
        assertFalse(game.getSharedPreferences("nuts_sdk", 0).getAll().toString().contains("secret1"));

        NutsGameSDK.NutsLogOut(game, result -> results.list.add("logout " + result));
        assertEquals("logout true", results.last());
        // Logout empties the current user's ticket and reports true at once.
        assertTrue(SDKManager.getInstance().getUser().getTicket().isEmpty());

        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        click(screen, "login_btn_reg");
        type(screen, "nuts_reg_name", "player1");
        EditText name = view(screen, "nuts_reg_name");
        // The IME "next" action on the name field triggers the name check, which finds player1
        // taken.
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        await(() -> lastToast().contains("already exists"));
        screen.onBackPressed();
        click(screen, "login_btn_login");
        // After going back, the login page is filled with the remembered name and password.
        assertEquals("player1", ((EditText) view(screen, "login_user_name")).getText().toString());
        assertEquals("secret1", ((EditText) view(screen, "login_user_pw")).getText().toString());
        type(screen, "login_user_pw", "wrong99");
        click(screen, "login_btn_login");
        await(() -> ShadowToast.shownToastCount() > 0 && lastToast().contains("password"));
        // A wrong password shows a toast but reports nothing new, so the last result is still the
        // logout.
        assertEquals("logout true", results.last());

        type(screen, "login_user_pw", "secret1");
        click(screen, "login_btn_login");
        await(() -> results.last().startsWith("login "));
        assertEquals("login account true", results.last());
    }

    @Test
    public void emptyAccountIsRejectedBeforeAnyRequest() {
        init();
        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        click(screen, "login_btn_login");
        type(screen, "login_user_name", "");
        type(screen, "login_user_pw", "secret1");
        click(screen, "login_btn_login");
        // An empty account name is caught on the screen with a toast, and no login follows.
        assertTrue(lastToast().contains("Account"));
        assertFalse(SDKManager.getInstance().isLogin());
    }

    @Test
    public void lastLoginMarkerShowsGuest() {
        init();
        guestLogin();
        NutsGameSDK.NutsLogOut(game, result -> { });
        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        // After a guest login and logout, the top marker shows and the bottom one stays invisible.
        assertEquals(View.VISIBLE, view(screen, "last_login_top").getVisibility());
        assertEquals(View.INVISIBLE, view(screen, "last_login_bottom").getVisibility());
    }

    @Test
    public void switchAccountCloseRestoresOldUserAndCancels() {
        init();
        guestLogin();
        String ticket = SDKManager.getInstance().getUser().getTicket();
        NutsGameSDK.switchAccount(game, results);
        // switchAccount marks the player logged out before the screen appears.
        assertFalse(SDKManager.getInstance().isLogin());
        NutsLoginActivity screen = openStartedScreen();
        assertEquals(View.VISIBLE, view(screen, "design_close").getVisibility());
        // Closing reports cancel and puts back the same user, ticket and login state.
        click(screen, "design_close");
        assertEquals("cancel", results.last());
        assertEquals(ticket, SDKManager.getInstance().getUser().getTicket());
        assertTrue(SDKManager.getInstance().isLogin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateLangReachesLaterRequests() {
        init();
        NutsGameSDK.updateLang("zh_tw");
        guestLogin();
        // The newest server log line, written by the guest login, carries the language set
        // earlier.
        assertTrue(server.logs().get(server.logs().size() - 1).contains("lang=zh_tw"));
    }
}
