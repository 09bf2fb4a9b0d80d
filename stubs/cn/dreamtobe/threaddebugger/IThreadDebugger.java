// Stand-in for ThreadDebugger's IThreadDebugger (cn.dreamtobe.threaddebugger, not served by the registries here).
package cn.dreamtobe.threaddebugger;

/** Counts the live threads of the process by category. */
public interface IThreadDebugger {
    /** Counts the live threads again; true when the counts changed since the last call. */
    boolean refresh();

    /** The last counts, e.g. "total 12: Binder=2, Network=1, other=9". */
    String getThreadInfo();
}
