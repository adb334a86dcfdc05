/*
 * Posted on the main handler by LocationPlugin: kind 1 bounds the wait for a permission result,
 * kind 0 the wait for a fix.
 */
package galveza.plugins;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Completes the pending location request: kind 0 with "timeout", any other kind with "denied". */
public final class StateResultTask implements Runnable {
    public final int kind;
    public final LocationPlugin plugin;

    public StateResultTask(LocationPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // finish sends nothing if the request was already answered.
                this.plugin.finish(MapsKt.mapOf(new Pair<>("state", "timeout")));
                return;
            default:
                this.plugin.finish(MapsKt.mapOf(new Pair<>("state", "denied")));
                return;
        }
    }
}
