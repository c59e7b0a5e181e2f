/*
 * Builds a game activity whose onCreate calls SDKAutoLogin, waits for the login screen that the
 * SDK starts, and opens that screen with the started intent. It then taps the guest button and
 * checks the first line the login callback printed. Results reach the test through the static
 * printed list, which lives as long as the class and is therefore cleared at the start of the
 * test.
 */
package com.weltario.play.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.weltario.play.SdkTestBase;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.callback.NutsLoginCallback;
import com.weltario.play.support.NutsGameSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The example: a game activity that logs in through the SDK. SdkTestBase does the host's part
 * (the Facebook init provider, the SDK server stand-in, or -Dnuts.sdk.host for a running one);
 * here the player taps "guest" on the login screen the SDK opens.
 * Run alone: mvn -B test -Dtest=ExampleGameTest
 */
public class ExampleGameTest extends SdkTestBase {

    /**
     * Static so that the static print method inside the nested activity class can add to it.
     */
    static final List<String> printed = new ArrayList<>();

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            InitParameters parameters = new InitParameters();
            parameters.setAppId("1001");
            parameters.setAppKey("demo-key");
            parameters.setLanguage("en_us");
            // The parameters match the app that SdkServer registers as "1001" with key "demo-key".
            NutsGameSDK.SDKAutoLogin(this, parameters, new NutsLoginCallback() {
                @Override
                public void onSuccess(Bundle message) {
                    print("login success: " + message.getString("NUTS_USER_TYPE") + " ticket " + message.getString("NUTS_USER_TICKET"));
                }

                @Override
                public void onCancel() {
                    print("login cancelled");
                }

                @Override
                public void onFail(int code, String msg) {
                    print("login failed: " + code + " " + msg);
                }
            });
        }

        private static void print(String line) {
            System.out.println("[example game] " + line);
            printed.add(line);
        }
    }

    @Test
    public void gameLogsInAsGuest() {
        printed.clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The login screen is started only after a reply comes back, so the test polls. peek
        // leaves the intent in place for the get on the next line, which consumes it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent loginScreen = shadowOf(game).getNextStartedActivity();
        NutsLoginActivity screen = Robolectric.buildActivity(NutsLoginActivity.class, loginScreen).setup().get();
        // Clicks directly instead of through click(), so no looper time passes before the tap.
        screen.findViewById(screen.getResources().getIdentifier("login_btn_guest", "id", screen.getPackageName())).performClick();
        await(() -> !printed.isEmpty());
        // "login success: " has 15 characters and "android" 7, so the first 22 cover the user type
        // and stop before the random ticket.
        assertEquals("login success: android", printed.get(0).substring(0, 22));
        // Lets any remaining posted work run before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
