// Stand-in for the Facebook SDK's com.facebook.CallbackManager (not the real SDK): routes an
// activity result to the callback registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public interface CallbackManager {

    /** True when a registered callback handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Handles one activity result for a request code. */
    interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Registers callbacks by request code; used by LoginManager. */
    void registerCallback(int requestCode, Callback callback);

    void unregisterCallback(int requestCode);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                private final HashMap<Integer, Callback> callbacks = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    callback.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(requestCode, callback);
                }

                @Override
                public void unregisterCallback(int requestCode) {
                    callbacks.remove(requestCode);
                }
            };
        }
    }
}
