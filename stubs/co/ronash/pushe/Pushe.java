// Stand-in for the Pushe push SDK (co.ronash.pushe, not served by the registries here).
// Plain push service stand-in: initialize registers with no server; it only logs the call.
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public final class Pushe {
    private Pushe() {
    }

    public static void initialize(Context context, boolean showGooglePlayDialog) {
        Log.i("Pushe", "initialized (stand-in, no push server)");
    }
}
