/*
 * Exercises Facebook login, binding, URL sharing and photo sharing through the SDK. Facebook
 * itself is never reached: facebookStarted waits until the SDK starts NutsFacebookActivity,
 * consumes that start, and returns the FbLoginListener that NutsLoginManager holds, so a test can
 * answer as Facebook would. Callback outcomes are collected as strings in events, or in the base
 * class's results and bind lists. MediaStoreProvider stands in for the media store so sharePhoto
 * can write an image from a file path.
 */
package com.weltario.play;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.callback.BindFBCallback;
import com.weltario.play.callback.FbLoginListener;
import com.weltario.play.callback.ShareResultCallBack;
import com.weltario.play.facebook.FacebookUser;
import com.weltario.play.managers.NutsLoginManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsGameSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookShareJobsTest extends SdkTestBase {

    /**
     * Filled by the callbacks each test defines; starts empty for every test because JUnit makes a
     * new instance per test method.
     */
    private final List<String> events = new ArrayList<>();

    /** The Facebook screen the SDK started, and Facebook's answer through the SDK's listener. */
    private FbLoginListener facebookStarted() {
        // peek waits without consuming; the getNext call below consumes the start, so the next
        // facebookStarted call waits for a fresh one.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(NutsFacebookActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        return NutsLoginManager.getInstance().getFBLoginListener();
    }

    @Test
    public void facebookActivityHandsCancelToListener() {
        init();
        NutsLoginManager.getInstance().setFBLoginListener(new FbLoginListener() {
            @Override
            public void onSuccess(FacebookUser user) {
                events.add("user " + user.getId());
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onFailure(int code, String errMsg) {
                events.add("fail " + code);
            }
        });
        NutsFacebookActivity activity = Robolectric.buildActivity(NutsFacebookActivity.class).setup().get();
        // On setup the activity starts Facebook's screen for a result; the test reads that intent
        // so it can answer it.
        Intent facebookScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data must reach only onCancel, and the activity must then
        // finish.
        shadowOf(activity).receiveResult(facebookScreen, Activity.RESULT_CANCELED, null);
        assertEquals("[cancel]", events.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookLoginFromChoosePageWithCancelAndError() {
        init();
        NutsGameSDK.startNutsLogin(game, results);
        Activity screen = openStartedScreen();
        click(screen, "login_btn_facebook");
        // Each login attempt clicks the Facebook button again, so the choose page stays usable
        // after a cancel or a failure.
        facebookStarted().onCancel();
        assertEquals("cancel", results.last());
        click(screen, "login_btn_facebook");
        // The failure code passes through unchanged and shows up as "loginFail 3".
        facebookStarted().onFailure(3, "network error");
        assertEquals("loginFail 3", results.last());

        click(screen, "login_btn_facebook");
        facebookStarted().onSuccess(new FacebookUser("fb1001", "Ann"));
        // Success is finished asynchronously, unlike cancel and failure, hence the wait.
        await(() -> results.last().startsWith("login "));
        assertEquals("login facebook true", results.last());
    }

    @Test
    public void bindFacebookAndFacebookUsedByAnotherAccount() {
        init();
        register("fbowner1");
        NutsGameSDK.isBindFacebook(game, new BindFBCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                events.add("fail " + errorCode);
            }

            @Override
            public void onSuccess(boolean binded) {
                events.add("isBind " + binded);
            }
        });
        // The bind check answers asynchronously; waiting here keeps its event ahead of the bind
        // flow.
        await(() -> !events.isEmpty());
        NutsGameSDK.bindFacebook(game, bindCallback);
        facebookStarted().onSuccess(new FacebookUser("fb2001", "Bob"));
        await(() -> !bind.isEmpty());
        assertEquals("[isBind false]", events.toString());
        assertEquals("[success]", bind.toString());
        // A successful bind switches the current user's member type to "facebook".
        assertEquals("facebook", SDKManager.getInstance().getUser().getSdkmemberType());

        // A second account tries to bind the Facebook id already tied to the first one.
        register("fbother1");
        NutsGameSDK.bindFacebook(game, bindCallback);
        facebookStarted().onSuccess(new FacebookUser("fb2001", "Bob"));
        await(() -> bind.size() == 2);
        // That is refused with code -29, and the member type stays "account".
        assertEquals("fail -29", bind.get(1));
        assertEquals("account", SDKManager.getInstance().getUser().getSdkmemberType());
    }

    @Test
    public void facebookShareUrlReportsTheShareResult() {
        init();
        ShareResultCallBack share = new ShareResultCallBack() {
            @Override
            public void onSuccess() {
                events.add("shared");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add("fail " + code);
            }
        };
        NutsGameSDK.facebookShareUrl(game, "", share);
        // An empty URL starts no activity at all.
        assertNull(shadowOf(game).getNextStartedActivity());

        NutsGameSDK.facebookShareUrl(game, "https://example.com/game", share);
        Intent started = shadowOf(game).getNextStartedActivity();
        // The URL travels to NutsFacebookActivity as the "share_url" extra.
        assertEquals("https://example.com/game", started.getStringExtra("share_url"));
        // The started intent is replayed into a real activity, which then opens Facebook's share
        // screen for a result.
        NutsFacebookActivity activity = Robolectric.buildActivity(NutsFacebookActivity.class, started).setup().get();
        Intent facebookScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Facebook's share screen answers that the player cancelled.
        shadowOf(activity).receiveResult(facebookScreen, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(facebookScreen, null, new FacebookOperationCanceledException()));
        // A cancel wrapped in Facebook's protocol result reaches only the share callback's
        // onCancel.
        assertEquals("[cancel]", events.toString());
    }

    /** The device's media store, as far as insertImage uses it: images written to files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers just enough of the media store for insertImage: each insert gets id 1 and each
         * file open maps to the single cache file "media1".
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri maps to the same file, opened with the caller's mode string such as "w" or
            // "r".
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media1"), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Claims one row changed so that any update made after writing counts as done.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No rows are ever served; only insert, openFile and update are expected to be used.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /**
     * Checks three ways to share a picture: by uri, by file path, and through the system chooser
     * using a file provider.
     */
    @Test
    public void sharePhotoStartsChooserWithTheImage() throws Exception {
        Uri uri = Uri.parse("content://media/external/images/media/1");
        NutsGameSDK.sharePhoto(game, uri);
        // Sharing by uri starts an activity for result with request code 17.
        assertEquals(17, shadowOf(game).getNextStartedActivityForResult().requestCode);

        // A 4×4 PNG in the app's files dir gives the path-based calls a real image to read.
        File file = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the provider under the media store's authority so the path variant has
        // somewhere to insert the image.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        NutsGameSDK.sharePhoto(game, file.getPath());
        // The path variant ends in the same request code 17 once the image is inserted.
        assertEquals(17, shadowOf(game).getNextStartedActivityForResult().requestCode);

        // Clears earlier starts so the next read returns only the chooser.
        shadowOf(game).clearNextStartedActivities();
        NutsGameSDK.systemSharePhoto(game, "com.weltario.play.fileprovider", file.getPath());
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // The chooser wraps the send intent under EXTRA_INTENT, and the image uri is that intent's
        // EXTRA_STREAM.
        Uri shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://com.weltario.play.fileprovider/files/shot.png", shared.toString());

        NutsGameSDK.systemSharePhoto(game, "undeclared.authority", file.getPath());
        // With an authority no provider declares, nothing is started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
