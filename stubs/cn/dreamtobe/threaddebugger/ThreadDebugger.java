// Stand-in for ThreadDebugger's ThreadDebugger (cn.dreamtobe.threaddebugger, not served by the
// registries here). Small working replacement: one daemon thread recounts the live threads every
// interval and tells the callback when the counts change.
package cn.dreamtobe.threaddebugger;

import android.util.Log;

public final class ThreadDebugger {
    /** Told of each change; by default it logs the new counts. */
    public interface ThreadChangedCallback {
        default void onChanged(IThreadDebugger debugger) {
            Log.d("ThreadDebugger", debugger.getThreadInfo());
        }
    }

    private static IThreadDebugger debugger;
    private static ThreadChangedCallback callback;
    private static int intervalMillis;
    private static Thread watcher;

    private ThreadDebugger() {
    }

    /** Watches with debugger; a later install replaces the earlier one. */
    public static synchronized void install(IThreadDebugger debugger, int intervalMillis, ThreadChangedCallback callback) {
        ThreadDebugger.debugger = debugger;
        ThreadDebugger.callback = callback;
        ThreadDebugger.intervalMillis = intervalMillis;
        if (watcher != null) return;
        watcher = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    IThreadDebugger d;
                    ThreadChangedCallback c;
                    int wait;
                    synchronized (ThreadDebugger.class) {
                        d = ThreadDebugger.debugger;
                        c = ThreadDebugger.callback;
                        wait = ThreadDebugger.intervalMillis;
                    }
                    if (d.refresh()) c.onChanged(d);
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "ThreadDebugger");
        watcher.setDaemon(true);
        watcher.start();
    }
}
