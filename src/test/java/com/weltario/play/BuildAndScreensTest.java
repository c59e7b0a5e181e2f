/*
 * Two Robolectric checks: paying before SDK initialisation fails through the callback, and each
 * OPEN_TYPE value given to NutsLoginActivity inflates a page that holds one expected view.
 */
package com.weltario.play;

import android.content.Intent;
import android.view.View;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.User;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsGameSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BuildAndScreensTest extends SdkTestBase {

    @Test
    public void payBeforeInitReportsItsFailure() {
        List<String> results = new ArrayList<>();
        // The empty fourth argument is passed straight to startNutsPay.
        NutsGameSDK.startNutsPay(game, "gem_100", "order-1", "", new NutsPayCallback() {
            @Override
            public void onSuccess(Bundle message) {
                results.add("success");
            }

            @Override
            public void onCancel(String msg) {
                results.add("cancel");
            }

            @Override
            public void onFail(int code, String msg, String extInfo) {
                // Records only the code and extInfo, so the expected text below leaves out msg.
                results.add(code + ":" + extInfo);
            }
        });
        // Checked right after the call with no waiting, so the failure, code 3 with the
        // not-initialised text in extInfo, must be reported synchronously.
        assertEquals("[3:请先初始化SDK]", results.toString());
    }

    @Test
    public void eachOpenTypeShowsItsPage() {
        // A current activity and a user with a ticket and the "account" member type are set before
        // any page is built.
        SDKManager.getInstance().setActivity(game);
        User user = new User();
        user.setTicket("ticket");
        user.setSdkmemberType("account");
        SDKManager.getInstance().setUser(user);
        // Each pair maps an OPEN_TYPE extra to the id name of a view that only its page is
        // expected to show.
        String[][] pages = {{"NUTS_SWITCH_ACCOUNT", "login_btn_guest"}, {"NUTS_BIND_NUTS", "nuts_bind_nuts_yes"},
                {"NUTS_BIND_EMAIL", "nuts_bind_get"}, {"NUTS_USER_CENTER", "bin_email"}};
        for (String[] page : pages) {
            Intent intent = new Intent(game, NutsLoginActivity.class).putExtra("OPEN_TYPE", page[0]);
            NutsLoginActivity activity = Robolectric.buildActivity(NutsLoginActivity.class, intent).setup().get();
            // getIdentifier resolves the id name at runtime; assertNotNull is given the open type
            // as its message, so a failure names the page that lacked its view.
            View view = activity.findViewById(activity.getResources().getIdentifier(page[1], "id", activity.getPackageName()));
            assertNotNull(page[0], view);
        }
    }
}
