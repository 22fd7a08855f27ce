/*
 * Stand-in for the Facebook SDK's sign-in service (com.facebook.android.Facebook): Facebook is not asked.
 * authorize signs in (the listener's onComplete) only when an access token is held whose expiry,
 * where one is set, is still ahead; otherwise it answers onCancel.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

    private String accessToken = null;
    private long accessExpires = 0;

    public Facebook(String appId) {
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        // The SDK opens a sign-in dialog; here only the token decides.
        if (accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires)) {
            listener.onComplete(new Bundle());
        } else {
            listener.onCancel();
        }
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
