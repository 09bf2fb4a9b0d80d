// Stand-in for the Adad ad SDK's AdViewBase, the base view of its ad views (the SDK is not served
// by any registry). It draws nothing.
package ir.talriza.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public abstract class AdViewBase extends View {
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public AdViewBase(Context context) {
        super(context);
    }

    public AdViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The kind of ad view, used in log lines. */
    abstract String getRole();

    synchronized void clientStatedReady() {
        ready = true;
        AdLogger.log(getRole() + " ready");
    }

    /** There is no ad content; the view stays empty. */
    void presentAd() {
        AdLogger.log(getRole() + (ready ? " has no ad to present" : " not ready"));
    }
}
