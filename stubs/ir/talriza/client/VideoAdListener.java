// Stand-in for the Adad ad SDK's VideoAdListener (the SDK is not served by any registry).
package ir.talriza.client;

/** Told what became of a video ad. */
public interface VideoAdListener extends AdListener {
}
