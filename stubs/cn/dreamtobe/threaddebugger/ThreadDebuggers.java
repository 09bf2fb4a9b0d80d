// Stand-in for ThreadDebugger's ThreadDebuggers (cn.dreamtobe.threaddebugger, not served by the
// registries here). Small working replacement: threads are sorted into categories by name.
package cn.dreamtobe.threaddebugger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ThreadDebuggers implements IThreadDebugger {
    private final Map<String, String> categories = new LinkedHashMap<>();
    private Map<String, Integer> counts = new TreeMap<>();
    private int total;

    public static ThreadDebuggers create() {
        return new ThreadDebuggers();
    }

    /** Threads whose name holds key are counted under key. */
    public ThreadDebuggers add(String key) {
        return add(key, key);
    }

    /** Threads whose name holds key are counted under category. */
    public ThreadDebuggers add(String key, String category) {
        categories.put(key, category);
        return this;
    }

    @Override
    public synchronized boolean refresh() {
        Map<String, Integer> now = new TreeMap<>();
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) root = root.getParent();
        Thread[] threads = new Thread[root.activeCount() + 16];
        int n = root.enumerate(threads, true);
        for (int i = 0; i < n; i++) {
            String category = "other";
            for (Map.Entry<String, String> e : categories.entrySet()) {
                if (threads[i].getName().contains(e.getKey())) {
                    category = e.getValue();
                    break;
                }
            }
            Integer c = now.get(category);
            now.put(category, c == null ? 1 : c + 1);
        }
        boolean changed = n != total || !now.equals(counts);
        counts = now;
        total = n;
        return changed;
    }

    @Override
    public synchronized String getThreadInfo() {
        return "total " + total + ": " + counts;
    }
}
