// Stand-in for the Facebook SDK's com.facebook.Profile (not the real SDK): the signed-in user's
// public profile, set by LoginManager from the sign-in result; a change is told to every
// ProfileTracker that is tracking.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public class Profile {

    private static Profile sCurrentProfile;
    static final ArrayList<ProfileTracker> sTrackers = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrentProfile;
        sCurrentProfile = profile;
        for (ProfileTracker tracker : new ArrayList<>(sTrackers)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The Graph API address of the user's picture at the given size. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture")
                .buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
