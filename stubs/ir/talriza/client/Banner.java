// Stand-in for the Adad ad SDK's Banner view (the SDK is not served by any registry).
// Plain stand-in: it serves no ad and reports onAdFailedToLoad to its listener.
package ir.talriza.client;

import android.content.Context;

public class Banner extends AdViewBase {
    private AdListener adListener;

    public Banner(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
        if (!Adad.bannersEnabled()) AdLogger.log("banner ads are disabled");
        Adad.reportNoAd(adListener);
    }

    @Override
    String getRole() {
        return "banner";
    }
}
