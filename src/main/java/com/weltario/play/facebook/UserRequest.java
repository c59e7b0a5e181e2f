/*
 * Sends an asynchronous Graph API GET to /me with the current access token, asking for picture,
 * name, id, email and permissions, and hands the response to the caller's callback.
 */
package com.weltario.play.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class UserRequest {
    private static final String ME_ENDPOINT = "/me";

    public static void makeUserRequest(final GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name,id,email,permissions");
        GraphRequest meRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(), ME_ENDPOINT,
                parameters, HttpMethod.GET, callback);

        meRequest.executeAsync();
    }
}
