package com.weltario.play;

import android.app.Activity;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.managers.APIManager;
import com.weltario.play.managers.GooglePayManager;
import com.weltario.play.managers.NutsLoginManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.NutsGameUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as a game does: a host activity, the SDK server stand-in on this machine, and
 * the SDK's static singletons fresh for each test (Robolectric keeps them across tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static SdkServer server;
    protected Activity game;

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            // A fixed port, so that a test may stop and restart the server under the same host.
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = new SdkServer(port);
            server.start();
            System.setProperty("nuts.sdk.host", "http://127.0.0.1:" + server.port());
        }
        for (Class<?> singleton : new Class<?>[]{SDKManager.class, APIManager.class, GooglePayManager.class,
                NutsLoginManager.class, NutsLangConfig.class}) {
            setStatic(singleton, "INSTANCE", null);
        }
        setStatic(NutsGameUtils.class, "lastClickTime", -1000L);
        NutsConstant.switchAccount = false;
        NutsSDKConfig.setLanguage(null);
        // The system creates the Facebook SDK's init provider before the game starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static InitParameters params() {
        InitParameters parameters = new InitParameters();
        parameters.setAppId("1001");
        parameters.setAppKey("demo-key");
        parameters.setLanguage("en_us");
        return parameters;
    }

    /** Runs the main looper until the condition holds (replies of the SDK server arrive there). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
