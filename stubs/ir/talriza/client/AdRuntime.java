// Stand-in for the Adad ad SDK's AdRuntime (the SDK is not served by any registry): it follows the
// activity in front.
package ir.talriza.client;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class AdRuntime {
    private static Activity current;

    private AdRuntime() {
    }

    static void follow(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { current = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { current = a; }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { if (current == a) current = null; }
        });
    }

    static Activity getActivity() {
        return current;
    }

    static void attachRich(String params, Rich rich) {
    }
}
