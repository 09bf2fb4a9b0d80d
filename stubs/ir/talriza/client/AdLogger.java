// Stand-in for the Adad ad SDK's AdLogger (the SDK is not served by any registry).
package ir.talriza.client;

import android.util.Log;

final class AdLogger {
    private AdLogger() {
    }

    static void log(String message) {
        Log.d("Adad", message);
    }
}
