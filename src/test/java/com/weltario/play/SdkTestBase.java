/*
 * Gives each Robolectric test a host activity and an SDK returned to its first-use state, and
 * supplies the steps the tests repeat. setUpSdk starts one server per JVM on a free loopback port
 * unless nuts.sdk.host is already set. It then uses reflection to null the SDK singletons and the
 * click time, installs the in-memory keystore and builds the host activity. The UI helpers find
 * views by resource name, while click and await advance the main looper so posted work and server
 * replies run. Callback outcomes are kept as short strings in results and bind for the tests to
 * compare.
 */
package com.weltario.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.internal.FacebookInitProvider;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.callback.BindResultCallBack;
import com.weltario.play.callback.NutsInitCallback;
import com.weltario.play.callback.NutsLoginCallback;
import com.weltario.play.managers.APIManager;
import com.weltario.play.managers.GooglePayManager;
import com.weltario.play.managers.NutsLoginManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.NutsGameUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as a game does: a host activity, the SDK server stand-in on this machine, and
 * the SDK's static singletons fresh for each test (Robolectric keeps them across tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static so that one server serves every test in the JVM, and the system property set below
     * survives with it.
     */
    protected static SdkServer server;
    /**
     * Rebuilt before each test.
     */
    protected Activity game;

    @Before
    public void setUpSdk() throws Exception {
        // -Dnuts.sdk.host=... points the SDK at a server already running.
        if (server == null && System.getProperty("nuts.sdk.host") == null) {
            // A fixed port, so that a test may stop and restart the server under the same host.
            int port;
            // Binding port 0 makes the OS pick a free port. The socket is closed and the number
            // handed to SdkServer, and since port() returns that requested number while the server
            // is stopped, the URL stays right across a restart.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = new SdkServer(port);
            server.start();
            // The same property that -D can supply, with this server's address filled in.
            System.setProperty("nuts.sdk.host", "http://127.0.0.1:" + server.port());
        }
        // Setting each static INSTANCE field to null drops the objects left by earlier tests. A
        // class without such a field makes setStatic throw NoSuchFieldException, which fails
        // setup.
        for (Class<?> singleton : new Class<?>[]{SDKManager.class, APIManager.class, GooglePayManager.class,
                NutsLoginManager.class, NutsLangConfig.class}) {
            setStatic(singleton, "INSTANCE", null);
        }
        // Resets the last click time so that no click from an earlier test counts against the
        // first click of this one.
        setStatic(NutsGameUtils.class, "lastClickTime", -1000L);
        NutsConstant.switchAccount = false;
        NutsSDKConfig.setLanguage(null);
        // The system grants the manifest's normal permissions, has its keystore and creates the
        // Facebook SDK's init provider before the game starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Security providers are JVM-wide, so the keystore is added only on the first run.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new TestKeyStoreProvider());
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // A plain Activity plays the game whose context the SDK uses.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The pair "1001" and "demo-key" is the app that SdkServer registers in its constructor.
     * init.do accepts a request only if mac equals the MD5 of clientID, time and this key.
     */
    protected static InitParameters params() {
        InitParameters parameters = new InitParameters();
        parameters.setAppId("1001");
        parameters.setAppKey("demo-key");
        parameters.setLanguage("en_us");
        return parameters;
    }

    /** Runs the main looper until the condition holds (replies of the SDK server arrive there). */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 10 s of wall-clock time, measured from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs whatever has been posted to the main looper, where the replies land. The 5 ms
            // sleep gives the server's thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Records each callback's result as text. */
    protected static class Results implements NutsInitCallback, NutsLoginCallback {
        final List<String> list = new ArrayList<>();

        @Override
        public void onSuccess() {
            list.add("init");
        }

        @Override
        public void onFailure(int code, String msg) {
            list.add("initFail " + code);
        }

        @Override
        public void onSuccess(Bundle message) {
            // Records the user type and whether the ticket is non-empty, for example "login
            // android true". A message without a ticket throws a NullPointerException here.
            list.add("login " + message.getString("NUTS_USER_TYPE") + " " + !message.getString("NUTS_USER_TICKET").isEmpty());
        }

        @Override
        public void onCancel() {
            list.add("cancel");
        }

        @Override
        public void onFail(int code, String msg) {
            list.add("loginFail " + code);
        }

        /**
         * Returns "" on an empty list, so startsWith checks on it are safe before any callback has
         * arrived.
         */
        String last() {
            return list.isEmpty() ? "" : list.get(list.size() - 1);
        }
    }

    protected final Results results = new Results();

    protected void init() {
        NutsGameSDK.SDKInitialize(game, params(), results);
        // Waits for any callback, then requires that it was the init success.
        await(() -> !results.list.isEmpty());
        assertEquals("init", results.last());
    }

    /** Opens the screen that startNutsLogin asked for, as the system would. */
    protected NutsLoginActivity openStartedScreen() {
        Intent started = shadowOf(game).getNextStartedActivity();
        // Fails if the next intent started from the host targets another class. If nothing was
        // started, started is null and this throws.
        assertEquals(NutsLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NutsLoginActivity.class, started).setup().get();
    }

    protected static <T extends View> T view(android.app.Activity activity, String id) {
        // The cast to T is unchecked, so the wrong view type shows up as a ClassCastException at
        // the caller. A name with no resource gives identifier 0 from getIdentifier.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void type(android.app.Activity activity, String id, String text) {
        EditText field = view(activity, id);
        field.setText(text);
    }

    /** Clicks as a person does: not within a second of the last click. */
    protected static void click(android.app.Activity activity, String id) {
        // Advances 1100 ms of looper time first, so the click lands more than a second after the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        // Reads the toast's custom layout through its TextView with id "text" in the
        // com.weltario.play package. It throws if no toast has been shown.
        return ((TextView) view.findViewById(view.getResources().getIdentifier("text", "id", "com.weltario.play"))).getText().toString();
    }

    /** Logs in as a new guest through the choose page. */
    protected void guestLogin() {
        // Clearing the list first ensures last() reflects this login and not an earlier one.
        results.list.clear();
        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        click(screen, "login_btn_guest");
        await(() -> results.last().startsWith("login "));
        // The user type for a guest is "android", and a ticket must be present.
        assertEquals("login android true", results.last());
    }

    protected final List<String> bind = new ArrayList<>();

    protected final BindResultCallBack bindCallback = new BindResultCallBack() {
        @Override
        public void onSuccess() {
            bind.add("success");
        }

        @Override
        public void onCancel() {
            bind.add("cancel");
        }

        @Override
        public void onFail(int code, String msg) {
            bind.add("fail " + code);
        }
    };

    /** Registers a new account through the register page (logging out whoever is in) and logs it in. */
    protected void register(String name) {
        results.list.clear();
        // The empty callback ignores the logout result, since only the state afterwards matters.
        NutsGameSDK.NutsLogOut(game, result -> { });
        NutsGameSDK.startNutsLogin(game, results);
        NutsLoginActivity screen = openStartedScreen();
        click(screen, "login_btn_reg");
        type(screen, "nuts_reg_name", name);
        type(screen, "nuts_reg_pw", "secret1");
        // The same value twice, so the password confirmation check passes.
        type(screen, "nuts_reg_mail", "secret1");
        click(screen, "nuts_reg_yes");
        // A failure is recorded as "loginFail …", which does not start with "login ", so a failed
        // registration ends in a timeout.
        await(() -> results.last().startsWith("login "));
    }

    /**
     * Writes a static field, even a private one, by passing null as the receiver.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
