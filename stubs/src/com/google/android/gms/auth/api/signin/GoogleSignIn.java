// Stand-in for Google Play services' GoogleSignIn (not the real library). The sign-in screen is
// the host's: the result Intent carries the account in EXTRA_ID, EXTRA_DISPLAY_NAME, EXTRA_EMAIL
// and EXTRA_PHOTO_URL, or a failure status in EXTRA_STATUS_CODE. No data (the user backed out) or
// data without an account and status is the user cancelling, status 16 (CommonStatusCodes.CANCELED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.SCOPES";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.REQUEST_EMAIL";
    public static final String EXTRA_ID = "com.google.android.gms.auth.ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.PHOTO_URL";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.STATUS_CODE";

    private static final int STATUS_CANCELED = 16;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            int status = data == null ? STATUS_CANCELED : data.getIntExtra(EXTRA_STATUS_CODE, STATUS_CANCELED);
            return Tasks.forException(new ApiException(status));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL),
                photoUrl == null ? null : Uri.parse(photoUrl)));
    }
}
