/*
 * Drives the two plug-ins under Robolectric as a Flutter host would, with every choice taken from
 * -D system properties. run attaches AppUpdatePlugin and LocationPlugin to a stub engine and
 * activity, then sets up the location providers, an optional cached fix, permissions, install
 * rights and activity checking. If an APK is named, it is copied into the directory the plug-in
 * reports and installed; then each ';'-separated call is sent. send carries one call over the
 * messenger, answers any permission prompt, feeds a fix and advances the main looper until a reply
 * comes. host prints whatever the plug-ins asked the host to show.
 */
package galveza.example;

import static org.robolectric.Shadows.shadowOf;

import A1.S4;
import J2.Messenger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import galveza.plugins.AppUpdatePlugin;
import galveza.plugins.LocationPlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** The host's part under Robolectric, played from -D settings (see the README). */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String[] BOTH = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    private final Messenger messenger = new Messenger();
    private final F2.a_2 engine = new F2.a_2(app, messenger);
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService("location"));
    /**
     * A comma list of the providers to enable, "gps" when unset; its first entry also names the
     * provider of every fix this class makes.
     */
    private final List<String> providersOn = Arrays.asList(System.getProperty("providers", "gps").split(","));
    /**
     * "granted" grants both permissions up front, "yes" grants them at the prompt, "never" leaves
     * the prompt unanswered, and any other value denies at the prompt.
     */
    private final String permission = System.getProperty("permission", "granted");
    private Activity activity;
    private A2.d_2 binding;
    private ShadowActivity.PermissionsRequest prompt;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        binding = new A2.d_2(activity);
        AppUpdatePlugin appUpdate = new AppUpdatePlugin();
        LocationPlugin location = new LocationPlugin();
        appUpdate.onAttachedToEngine(engine);
        location.onAttachedToEngine(engine);
        location.onAttachedToActivity(binding);

        // Each of gps and network is enabled only if it appears in the providers list, so a
        // provider left out is switched off.
        for (String provider : new String[]{"gps", "network"}) {
            locations.setProviderEnabled(provider, providersOn.contains(provider));
        }
        if (System.getProperty("last") != null) {
            // The value is "lat,lng,ageSeconds"; for example "1,2,45" gives a fix at 1,2 dated
            // 45000 ms before now.
            double[] last = numbers(System.getProperty("last"));
            locations.setLastKnownLocation(providersOn.get(0), fix(last[0], last[1], (long) (last[2] * 1000)));
        }
        if (permission.equals("granted")) shadowOf(app).grantPermissions(BOTH);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(Boolean.getBoolean("installable"));
        // With this set, starting an activity that nothing resolves throws in the shadow, so the
        // plug-in's failure path can be played.
        shadowOf(app).checkActivities(Boolean.getBoolean("noActivity"));

        String apk = System.getProperty("apk");
        if (apk != null) {
            // The copy goes into the directory the plug-in itself reports, because install only
            // accepts files under that cache root.
            File copy = new File((String) send("galveza/app_update cacheDir"), new File(apk).getName());
            Files.copy(Paths.get(apk), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            send("galveza/app_update install path=" + copy.getPath());
        }
        // Calls are separated by ';', and blank pieces, including the single "" when calls is
        // unset, are skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isBlank()) send(call.trim());
        }
        System.out.println("host: detach");
        location.onDetachedFromActivity();
        location.onDetachedFromEngine(engine);
        appUpdate.onDetachedFromEngine(engine);
    }

    /** Sends "channel method [key=value ...]", plays the device until the reply comes, and returns it. */
    private Object send(String line) {
        String[] words = line.split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            // Each word after the method is a key=value pair; a value made only of digits with an
            // optional minus, such as timeoutMs=5000, becomes a Long, and anything else, such as
            // path=/x.apk, stays a String.
            arguments.put(pair[0], pair[1].matches("-?\\d+") ? (Object) Long.valueOf(pair[1]) : pair[1]);
        }
        // A one-slot array lets the reply callback store the answer; null means no answer yet,
        // which is what the waiting steps below test.
        Object[] reply = new Object[1];
        System.out.println("> " + line);
        messenger.send(words[0], new S4(words[1], arguments), new I2.q_2() {
            public void d(Object value) {
                System.out.println("< " + line + ": " + (reply[0] = value));
            }

            public void a(String code, String message, Object details) {
                // Errors and the not-implemented answer are stored as strings, so they also count
                // as a reply and stop the waiting.
                d("error " + code + " " + message);
            }

            public void b() {
                d("not implemented");
            }
        });
        // Runs before the prompt check so that prompt holds any request this call has just made.
        host();
        if (reply[0] == null && prompt != null && !permission.equals("never")) {
            int granted = permission.equals("yes") ? 0 : -1;
            if (granted == 0) shadowOf(app).grantPermissions(BOTH);
            // Two results because both permissions are asked together; 0 is granted and -1 denied,
            // and on "yes" the shadow grants them first so later permission checks pass.
            binding.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{granted, granted});
        }
        if (reply[0] == null && System.getProperty("fix") != null) {
            double[] at = numbers(System.getProperty("fix"));
            locations.simulateLocation(fix(at[0], at[1], 0));
        }
        long waitMs = Long.getLong("wait", 60) * 1000;
        // The first pass idles 0 ms to run what is already posted, then the clock moves in 100 ms
        // steps; with wait=2 that is up to 21 passes and 2000 ms of looper time.
        for (long ms = 0; reply[0] == null && ms <= waitMs; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms == 0 ? 0 : 100));
        }
        // Prints activities and prompts that arose while the looper ran.
        host();
        return reply[0];
    }

    /** Prints each activity and permission prompt that a plug-in asked the host for. */
    private void host() {
        // Drains the shadow's queue of started intents, printing each once.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.printf("host: start activity %s data=%s type=%s flags=0x%x%n", i.getAction(), i.getData(), i.getType(), i.getFlags());
        }
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        // The shadow keeps returning the same last request, so only a request other than the
        // remembered one is printed.
        if (last != null && last != prompt) {
            System.out.println("host: permission prompt " + Arrays.toString(last.requestedPermissions) + " code " + last.requestCode);
        }
        prompt = last;
    }

    private Location fix(double lat, double lng, long ageMs) {
        Location location = new Location(providersOn.get(0));
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The age is subtracted from now, since the plug-in judges how old a cached fix is by this
        // time.
        location.setTime(System.currentTimeMillis() - ageMs);
        return location;
    }

    private static double[] numbers(String csv) {
        return Arrays.stream(csv.split(",")).mapToDouble(Double::parseDouble).toArray();
    }
}
