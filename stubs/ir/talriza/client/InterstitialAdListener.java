// Stand-in for the Adad ad SDK's InterstitialAdListener (the SDK is not served by any registry).
package ir.talriza.client;

/** Told what became of an interstitial ad. */
public interface InterstitialAdListener extends AdListener {
}
