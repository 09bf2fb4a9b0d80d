// Stand-in for the Adad ad SDK's AdListener (the SDK is not served by any registry).
package ir.talriza.client;

import org.json.JSONObject;

/** Told what became of an ad. */
public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onMessageReceive(JSONObject message);

    void onRemoveAdsRequested();
}
