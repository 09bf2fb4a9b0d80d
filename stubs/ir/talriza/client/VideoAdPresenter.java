// Stand-in for the Adad ad SDK's VideoAdPresenter (the SDK is not served by any registry).
// Plain stand-in: there is no video ad, so the ad screen closes.
package ir.talriza.client;

import java.util.Map;

final class VideoAdPresenter {
    private VideoAdPresenter() {
    }

    static void present(Rich rich, Map params) {
        AdLogger.log("no video ad to present");
        rich.getParentActivity().finish();
    }
}
