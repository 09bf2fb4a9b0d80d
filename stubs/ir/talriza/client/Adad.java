// Stand-in for the Adad ad SDK's entry class (the SDK is not served by any registry).
// Plain ad service stand-in: it serves no ads; every request is reported as failed to load.
package ir.talriza.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Adad {
    private static boolean initialized;
    private static boolean bannersEnabled = true;

    private Adad() {
    }

    /** Starts following the running activity (AdRuntime.getActivity). */
    public static synchronized void initialize(Context context) {
        if (initialized) return;
        initialized = true;
        Context app = context.getApplicationContext();
        if (app instanceof Application) AdRuntime.follow((Application) app);
    }

    public static void prepareInterstitialAd(InterstitialAdListener listener) {
        reportNoAd(listener);
    }

    public static void showInterstitialAd(Context context) {
        AdLogger.log("no interstitial ad to show");
    }

    public static void prepareVideoAd(VideoAdListener listener) {
        reportNoAd(listener);
    }

    public static void showVideoAd(Activity activity) {
        AdLogger.log("no video ad to show");
    }

    public static void enableBannerAds() {
        bannersEnabled = true;
    }

    public static void disableBannerAds() {
        bannersEnabled = false;
    }

    static boolean bannersEnabled() {
        return bannersEnabled;
    }

    /** No ad is ever served: the listener hears onAdFailedToLoad on the main thread. */
    static void reportNoAd(final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdFailedToLoad();
            }
        });
    }
}
