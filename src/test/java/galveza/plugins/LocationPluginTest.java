/*
 * Checks getCurrentPosition on galveza/location by sending calls through the stub messenger and
 * driving fixes, permission results and time from the Robolectric shadows. Each test attaches a
 * fresh plug-in to the engine and to a started activity, and the answer is a map whose "state" is
 * fix, timeout, unavailable or denied. Replies that wait for a fix or a timeout only arrive when
 * idle advances the main looper, so the tests check for no reply before idling and exactly one
 * reply after.
 */
package galveza.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import A1.S4;
import J2.Messenger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    private static final String[] BOTH = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    private final Messenger messenger = new Messenger();
    private final F2.a_2 engine = new F2.a_2(app, messenger);
    private final LocationPlugin plugin = new LocationPlugin();
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService("location"));
    private Activity activity;
    private A2.d_2 binding;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        binding = new A2.d_2(activity);
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(binding);
    }

    /**
     * Returns the Reply without asserting, since an answer may arrive only after the looper runs;
     * timeoutMs may be an Integer or null.
     */
    private Reply call(Object timeoutMs) {
        Reply reply = new Reply();
        messenger.send("galveza/location", new S4("getCurrentPosition", Collections.singletonMap("timeoutMs", timeoutMs)), reply);
        return reply;
    }

    private static Location location(String provider, double lat, double lng, long ageMs) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis() - ageMs);
        return location;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Object state(Reply reply) {
        assertEquals(1, reply.got.size());
        return ((Map<?, ?>) reply.got.get(0)).get("state");
    }

    @Test
    public void getCurrentPositionAnswersTheNextFix() {
        shadowOf(app).grantPermissions(BOTH);
        Reply reply = call(5000);
        locations.simulateLocation(location("gps", 52.5, 13.4, 0));
        // Idling 0 ms runs the delivery of the simulated fix without moving the clock.
        idle(0);
        assertEquals(List.of(Map.of("state", "fix", "lat", 52.5, "lng", 13.4)), reply.got);
    }

    @Test
    public void aCachedFixAnswersOnlyUpToSixtySecondsOld() {
        shadowOf(app).grantPermissions(BOTH);
        locations.setProviderEnabled("network", true);
        // A 45 s old cached fix answers at once; the 61 s old one is ignored, so that call waits
        // and times out after its 5000 ms.
        locations.setLastKnownLocation("network", location("network", 1, 2, 45_000));
        assertEquals(List.of(Map.of("state", "fix", "lat", 1.0, "lng", 2.0)), call(5000).got);
        locations.setLastKnownLocation("network", location("network", 1, 2, 61_000));
        Reply reply = call(5000);
        assertTrue(reply.got.isEmpty());
        idle(5000);
        assertEquals("timeout", state(reply));
    }

    @Test
    public void timeoutIsClampedAndDefaults() {
        shadowOf(app).grantPermissions(BOTH);
        // Each pair is the sent timeout and the expected effective one: 500 is raised to 1000,
        // 45000 lowered to 30000, and a missing value becomes 12000; no reply comes 1 ms before
        // it, and one comes at it.
        Object[][] cases = {{500, 1000L}, {45000, 30000L}, {null, 12000L}};
        for (Object[] c : cases) {
            Reply reply = call(c[0]);
            idle((Long) c[1] - 1);
            assertTrue(reply.got.isEmpty());
            idle(1);
            assertEquals("timeout", state(reply));
        }
    }

    @Test
    public void oneRequestAtATime() {
        shadowOf(app).grantPermissions(BOTH);
        Reply first = call(5000);
        // A second call while one is pending is answered with timeout at once, and the first keeps
        // waiting for its fix.
        assertEquals("timeout", state(call(5000)));
        assertTrue(first.got.isEmpty());
        locations.simulateLocation(location("gps", 3, 4, 0));
        idle(0);
        assertEquals("fix", state(first));
    }

    @Test
    public void noEnabledProviderIsUnavailable() {
        shadowOf(app).grantPermissions(BOTH);
        locations.setProviderEnabled("gps", false);
        // With gps off the answer comes at once, without waiting for the timeout.
        assertEquals("unavailable", state(call(5000)));
    }

    @Test
    public void thePromptAnsweredYesNoOrNever() {
        // No permission is granted, so this call prompts with request code 4217 for both
        // permissions.
        Reply yes = call(5000);
        assertEquals(4217, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(BOTH), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Fine denied but coarse granted is enough to go on to a fix, and the result is claimed as
        // handled.
        assertTrue(binding.onRequestPermissionsResult(4217, BOTH, new int[]{-1, 0}));
        locations.simulateLocation(location("gps", 5, 6, 0));
        idle(0);
        assertEquals("fix", state(yes));

        Reply no = call(5000);
        // Both denied answers denied right away.
        binding.onRequestPermissionsResult(4217, BOTH, new int[]{-1, -1});
        assertEquals("denied", state(no));

        // This prompt is left unanswered; when its 2000 ms run out the answer is denied, not
        // timeout.
        Reply never = call(2000);
        idle(1999);
        assertTrue(never.got.isEmpty());
        idle(1);
        assertEquals("denied", state(never));
        // Once the request is answered, a late result with the same code is no longer claimed.
        assertFalse(binding.onRequestPermissionsResult(4217, BOTH, new int[]{0, 0}));

        plugin.onDetachedFromActivity();
        // Without an activity no prompt can be shown, so the call answers denied at once.
        assertEquals("denied", state(call(5000)));
    }

    @Test
    public void aForeignRequestCodeIsLeftAlone() {
        Reply reply = call(5000);
        // A request code other than 4217 is not claimed and leaves the request pending.
        assertFalse(binding.onRequestPermissionsResult(1, BOTH, new int[]{0, 0}));
        assertTrue(reply.got.isEmpty());
    }

    @Test
    public void detachAnswersAPendingRequestAndClearsTheChannel() {
        shadowOf(app).grantPermissions(BOTH);
        Reply pending = call(5000);
        plugin.onDetachedFromEngine(engine);
        // Detaching answers the pending request with unavailable and removes the channel's
        // handler.
        assertEquals("unavailable", state(pending));
        assertEquals(List.of("not implemented"), call(5000).got);
        Reply direct = new Reply();
        plugin.d(new S4("getCurrentPosition", null), direct);
        assertEquals("unavailable", state(direct));
        locations.simulateLocation(location("gps", 5, 6, 0));
        idle(5000);
        // A fix and elapsed time after detaching must not send the pending call a second reply.
        assertEquals(1, pending.got.size());
    }

    @Test
    public void unknownMethodAndNullLocation() {
        Reply reply = new Reply();
        messenger.send("galveza/location", new S4("watchPosition", null), reply);
        assertEquals(List.of("not implemented"), reply.got);
        // A null location is rejected with a NullPointerException whose message names location.
        NullPointerException e = assertThrows(NullPointerException.class, () -> new PositionListener(plugin).onLocationChanged((Location) null));
        assertTrue(e.getMessage().contains("location"));
    }
}
