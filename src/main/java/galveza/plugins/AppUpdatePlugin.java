/*
 * Answers four named calls on the "galveza/app_update" channel: the cache directory path, whether
 * this app may install packages, opening the settings page that allows it, and starting the
 * installer for an APK path. onAttachedToEngine stores the context and registers this object as
 * handler, and onDetachedFromEngine clears both, so d only works between the two.
 */
package galveza.plugins;

import A1.S4;

import I2.q_2;

import J2.i_2;
import J2.n;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

/** Opens the install settings and installs APK files over a method channel. */
public final class AppUpdatePlugin implements F2.b_2, n {
    public i_2 channel;
    public Context context;

    @Override
    public void onAttachedToEngine(F2.a_2 binding) {
        context = binding.a;
        channel = new i_2(binding.c, "galveza/app_update", 1);
        channel.b(this);
    }

    @Override
    public void onDetachedFromEngine(F2.a_2 binding) {
        if (channel != null) channel.b(null);
        channel = null;
        context = null;
    }

    @Override
    public void d(S4 call, q_2 result) {
        Context ctx = context;
        // Before attach or after detach, the call is answered through result.a with code
        // NO_CONTEXT and nothing else runs.
        if (ctx == null) {
            result.a("NO_CONTEXT", "plugin not attached", null);
            return;
        }
        String method = call.S;
        if (method == null) {
            result.b();
            return;
        }
        switch (method) {
            case "cacheDir":
                result.d(ctx.getCacheDir().getAbsolutePath());
                break;
            case "canInstall":
                // Before Android 8.0 there is no per-app install permission to check, so true is
                // sent.
                result.d(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? ctx.getPackageManager().canRequestPackageInstalls()
                        : true);
                break;
            case "openInstallSettings": {
                boolean opened = false;
                try {
                    Intent intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From 8.0 the package: URI opens the unknown-sources page for this app
                        // alone; older versions only have the general security screen.
                        intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + ctx.getPackageName()));
                    } else {
                        intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    }
                    // NEW_TASK lets startActivity run from a non-Activity context; any failure
                    // leaves opened false.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                    opened = true;
                } catch (Exception e) {
                }
                result.d(opened);
                break;
            }
            case "install": {
                String path = (String) call.h("path");
                boolean ok = false;
                // A null, empty or missing path skips the install and replies false.
                if (path != null && !path.isEmpty()) {
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            // The authority must match a FileProvider declared for this app; a
                            // file outside its paths makes this throw, ending as false.
                            Uri uri = FileProvider.getUriForFile(ctx,
                                    ctx.getPackageName() + ".fileprovider", file);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(uri,
                                    "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(install);
                            // True only means the install screen was started, not that the package
                            // was installed.
                            ok = true;
                        }
                    } catch (Exception e) {
                        ok = false;
                    }
                }
                result.d(ok);
                break;
            }
            default:
                result.b();
        }
    }
}
