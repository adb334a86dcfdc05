/*
 * Checks the galveza/app_update channel by sending method calls through the stub messenger and
 * inspecting the single reply and any started intent. Each test attaches a fresh plug-in in
 * attach, and call wraps one "path" argument and demands exactly one synchronous reply. The cases
 * cover the cache directory, the install permission, the settings screen, installing through the
 * file provider, rejected paths, and behavior for an unknown method and after detaching.
 */
package galveza.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import A1.S4;
import J2.Messenger;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdatePluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Messenger messenger = new Messenger();
    private final F2.a_2 engine = new F2.a_2(app, messenger);
    private final AppUpdatePlugin plugin = new AppUpdatePlugin();

    @Before
    public void attach() {
        plugin.onAttachedToEngine(engine);
    }

    /**
     * singletonMap accepts a null path, which the methods that ignore path rely on; exactly one
     * reply must have arrived by the time send returns.
     */
    private Object call(String method, String path) {
        Reply reply = new Reply();
        messenger.send("galveza/app_update", new S4(method, Collections.singletonMap("path", path)), reply);
        assertEquals(1, reply.got.size());
        return reply.got.get(0);
    }

    @Test
    public void cacheDirIsTheAppsCacheDirectory() {
        assertEquals(app.getCacheDir().getAbsolutePath(), call("cacheDir", null));
    }

    @Test
    public void canInstallFollowsThePackageManager() {
        // The shadow package manager refuses package installs until told otherwise.
        assertEquals(false, call("canInstall", null));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, call("canInstall", null));
    }

    @Test
    public void openInstallSettingsStartsTheUnknownSourcesScreen() {
        assertEquals(true, call("openInstallSettings", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        // The data is a package: URI built from the test app's own package name.
        assertEquals("package:galveza.app", started.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void openInstallSettingsAnswersFalseWhenNoScreenStarts() {
        // No activity resolves the settings intent now, so starting it throws in the shadow and
        // the plug-in answers false.
        shadowOf(app).checkActivities(true);
        assertEquals(false, call("openInstallSettings", null));
    }

    @Test
    public void installStartsTheInstallerOnTheProvidersUri() throws Exception {
        File apk = new File(app.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1});
        assertEquals(true, call("install", apk.getPath()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The authority is the package name plus ".fileprovider", and "cache" is the name of the
        // provider root that covers the cache directory.
        assertEquals("content://galveza.app.fileprovider/cache/update.apk", started.getDataString());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void installAnswersFalseForNoPathMissingFileAndUncoveredFile() throws Exception {
        File outside = new File(app.getFilesDir(), "update.apk");
        Files.write(outside.toPath(), new byte[]{1});
        // Four rejected paths are checked: null, empty, a file under the cache directory that does
        // not exist, and an existing file in the files directory that no provider root covers.
        for (String path : new String[]{null, "", new File(app.getCacheDir(), "missing.apk").getPath(), outside.getPath()}) {
            assertEquals(path, false, call("install", path));
        }
        // None of the rejected paths may start the installer.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownMethodAndDetachedPlugin() {
        // An unknown method is answered through the not-implemented callback.
        assertEquals("not implemented", call("update", null));
        plugin.onDetachedFromEngine(engine);
        // Detaching clears the channel's handler, so the messenger itself answers not-implemented.
        assertEquals("not implemented", call("cacheDir", null));
        Reply reply = new Reply();
        // Calling the handler directly after detaching reaches it without a context, giving the
        // NO_CONTEXT error code.
        plugin.d(new S4("cacheDir", null), reply);
        assertEquals(List.of("error NO_CONTEXT"), reply.got);
    }
}
