/*
 * Serves one method, getCurrentPosition, on the "galveza/location" channel and replies with a
 * single map. d clamps the timeout, turns away a second request while one is pending, and either
 * asks for permission, continued in b, or goes straight to requestLocation. requestLocation
 * answers at once from a recent cached fix, or registers a PositionListener and posts a
 * StateResultTask timeout; whichever fires first calls finish. The fields pendingResult, listener,
 * locationManager and timeoutTask hold that one request in flight, and finish clears them before
 * replying.
 */
package galveza.plugins;

import A1.M2_2;
import A1.S4;

import J2.i_2;
import J2.n;
import J2.q_2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A single on-demand location fix over a method channel.
 *
 * <p>Replies with a map whose state is fix (with lat/lng), denied, unavailable
 * or timeout. Requests the location permission itself, answers with a cached
 * fix from getLastKnownLocation when it is recent enough, and otherwise waits
 * for one update via requestLocationUpdates.
 */
public final class LocationPlugin implements F2.b_2, n, G2.a_2, q_2 {
    /**
     * Ties the permission result in b to the request made in d.
     */
    private static final int PERMISSION_REQUEST_CODE = 4217;

    // Providers a one-shot fix is read from, in this order.
    private static final Iterable<String> PROVIDERS = CollectionsKt.listOf("gps", "network");

    public i_2 channel;
    public Context context;
    public Activity activity;
    public LocationManager locationManager;
    public PositionListener listener;
    public Runnable timeoutTask;
    public I2.q_2 pendingResult;
    /**
     * Kept from d for the permission path, because b must pass the clamped timeout on to
     * requestLocation after the dialog closes.
     */
    public long timeoutMs = 12000;
    /**
     * Timeouts run on the main looper, the same one location updates are delivered on, so finish
     * is only called from one thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Map for a fix: {state, lat, lng}. */
    public static Map positionToMap(Location location) {
        return MapsKt.mapOf(new Pair<>("state", "fix"),
                new Pair<>("lat", location.getLatitude()),
                new Pair<>("lng", location.getLongitude()));
    }

    // channel ---------------------------------------------------------------

    @Override
    public void onAttachedToEngine(F2.a_2 binding) {
        context = binding.a;
        channel = new i_2(binding.c, "galveza/location", 1);
        channel.b(this);
    }

    @Override
    public void onDetachedFromEngine(F2.a_2 binding) {
        // Stopping the timer and location updates first means neither can call finish after
        // detach.
        if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        PositionListener l = listener;
        if (l != null) {
            try {
                LocationManager mgr = locationManager;
                if (mgr != null) mgr.removeUpdates(l);
            } catch (Exception unused) {
            }
            listener = null;
        }
        locationManager = null;
        // Resolve a still-pending getCurrentPosition rather than dropping it, so
        // the Dart call never hangs when the engine detaches mid-request.
        I2.q_2 pending = pendingResult;
        pendingResult = null;
        if (pending != null) {
            try {
                pending.d(MapsKt.mapOf(new Pair<>("state", "unavailable")));
            } catch (Exception unused) {
            }
        }
        if (channel != null) channel.b(null);
        channel = null;
        context = null;
    }

    // activity attach/detach --------------------------------------------------

    @Override
    public void onAttachedToActivity(G2.b_2 binding) {
        // The activity is what d uses to ask for permission; while it is null, d answers denied
        // instead of asking.
        activity = ((A2.d_2) binding).a;
        ((A2.d_2) binding).c.add(this);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(G2.b_2 binding) {
        activity = ((A2.d_2) binding).a;
        ((A2.d_2) binding).c.add(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    // permission result -------------------------------------------------------

    @Override
    public boolean b(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Returning false leaves results with another code, or arriving with no pending request,
        // to other handlers.
        if (requestCode != PERMISSION_REQUEST_CODE) return false;
        I2.q_2 result = pendingResult;
        if (result == null) return false;
        // The pending request is taken over: its permission timeout is cancelled and the field
        // cleared, so requestLocation can set pendingResult again for the location wait.
        if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        pendingResult = null;
        boolean granted = false;
        // Any single grant counts; an empty result array leaves granted false and the reply is
        // denied.
        for (int g : grantResults) {
            // Either fine or coarse location is enough.
            if (g == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }
        Context ctx = context;
        // If detach cleared the context meanwhile, denied is sent as well.
        if (granted && ctx != null) {
            requestLocation(ctx, timeoutMs, result);
        } else {
            result.d(MapsKt.mapOf(new Pair<>("state", "denied")));
        }
        return true;
    }

    // method calls ------------------------------------------------------------

    @Override
    public void d(S4 call, I2.q_2 result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Context ctx = context;
        if (ctx == null) {
            result.d(MapsKt.mapOf(new Pair<>("state", "unavailable")));
            return;
        }
        if (!"getCurrentPosition".equals(call.S)) {
            result.b();
            return;
        }
        Number timeoutArg = (Number) call.h("timeoutMs");
        // Example: a missing value gives 12000, 500 becomes 1000 and 45000 becomes 30000.
        long timeoutMs = timeoutArg != null ? timeoutArg.longValue() : 12000L;
        if (timeoutMs < 1000) timeoutMs = 1000;
        if (timeoutMs > 30000) timeoutMs = 30000;
        // Only one request runs at a time; a call made while another is pending gets timeout at
        // once and the first is left alone.
        if (pendingResult != null) {
            result.d(MapsKt.mapOf(new Pair<>("state", "timeout")));
            return;
        }
        boolean fineGranted = M2_2.a(ctx, "android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED;
        boolean coarseGranted = M2_2.a(ctx, "android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED;
        if (!fineGranted && !coarseGranted) {
            Activity act = activity;
            if (act == null) {
                result.d(MapsKt.mapOf(new Pair<>("state", "denied")));
                return;
            }
            // The reply waits in pendingResult for b; if no permission result arrives within
            // timeoutMs, StateResultTask kind 1 finishes it with denied.
            pendingResult = result;
            this.timeoutMs = timeoutMs;
            Runnable task = new StateResultTask(this, 1);
            timeoutTask = task;
            mainHandler.postDelayed(task, timeoutMs);
            M2_2.b(act, new String[]{"android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"}, PERMISSION_REQUEST_CODE);
            return;
        }
        // With either permission already held, no dialog is shown.
        requestLocation(ctx, timeoutMs, result);
    }

    public final void requestLocation(Context ctx, long timeoutMs, I2.q_2 result) {
        Object systemService = ctx.getSystemService("location");
        // A missing service, or one that is not a LocationManager, means no fix can be had.
        LocationManager mgr = (systemService instanceof LocationManager) ? (LocationManager) systemService : null;
        if (mgr == null) {
            result.d(MapsKt.mapOf(new Pair<>("state", "unavailable")));
            return;
        }

        // Only enabled providers; a provider whose check throws counts as disabled.
        List<String> eligible = new ArrayList<>();
        for (String p : PROVIDERS) {
            boolean enabled = false;
            try {
                enabled = mgr.isProviderEnabled(p);
            } catch (Exception ignored) {
            }
            if (enabled) eligible.add(p);
        }
        if (eligible.isEmpty()) {
            // No enabled provider.
            result.d(MapsKt.mapOf(new Pair<>("state", "unavailable")));
            return;
        }

        // Newest cached fix across the eligible providers.
        Location cached = null;
        for (String p : eligible) {
            try {
                Location candidate = mgr.getLastKnownLocation(p);
                // Newer means a later getTime; on a tie the earlier provider in PROVIDERS, gps, is
                // kept.
                if (candidate != null && (cached == null || candidate.getTime() > cached.getTime())) {
                    cached = candidate;
                }
            } catch (SecurityException e) {
                // pendingResult is not set yet on this path, so the reply goes straight to result.
                result.d(MapsKt.mapOf(new Pair<>("state", "denied")));
                return;
            } catch (Exception ignored) {
            }
        }
        // A fix up to 60 seconds old is used: one taken 45 s ago is sent now, while one 90 s old
        // starts a live wait.
        if (cached != null && System.currentTimeMillis() - cached.getTime() <= 60000) {
            result.d(positionToMap(cached));
            return;
        }
        // Set before registering so that finish, called by the listener or the timer, finds the
        // reply and the manager to unregister from.
        pendingResult = result;
        locationManager = mgr;
        PositionListener pl = new PositionListener(this);
        listener = pl;
        boolean requested = false;
        for (String p : eligible) {
            try {
                // Zero interval and distance ask for updates as soon as possible; the first fix
                // from any provider finishes the request.
                mgr.requestLocationUpdates(p, 0L, 0.0f, pl, Looper.getMainLooper());
                requested = true;
            } catch (SecurityException e) {
                // finish also unregisters the listener from any provider already registered in
                // this loop.
                finish(MapsKt.mapOf(new Pair<>("state", "denied")));
                return;
            } catch (Exception ignored) {
            }
        }
        // If no provider accepted the request, a stale cached fix is sent if there is one,
        // otherwise timeout.
        if (!requested) {
            if (cached != null) {
                finish(positionToMap(cached));
            } else {
                finish(MapsKt.mapOf(new Pair<>("state", "timeout")));
            }
            return;
        }
        // Kind 0 answers timeout after timeoutMs unless a fix arrives first and finish removes
        // this task.
        Runnable task2 = new StateResultTask(this, 0);
        timeoutTask = task2;
        mainHandler.postDelayed(task2, timeoutMs);
    }

    public final void finish(Map map) {
        // Cleanup comes first and pendingResult is cleared before replying, so a later call from a
        // late fix or timer sends nothing.
        if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        PositionListener l = listener;
        if (l != null) {
            try {
                LocationManager mgr = locationManager;
                if (mgr != null) mgr.removeUpdates(l);
            } catch (Exception unused) {
            }
            listener = null;
        }
        locationManager = null;
        I2.q_2 r = pendingResult;
        pendingResult = null;
        if (r != null) r.d(map);
    }
}
