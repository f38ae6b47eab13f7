// Stand-in for the Facebook SDK's com.facebook.ProfileTracker (not the real SDK): told of each
// change of the current Profile from construction until stopTracking.
package com.facebook;

public abstract class ProfileTracker {

    public ProfileTracker() {
        Profile.sTrackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.sTrackers.remove(this);
    }
}
