/* Stand-in for androidx.core's permission helpers (ContextCompat, ActivityCompat) under their shortened name. */
package A1;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class M2_2 {
    /** This process's permission: 0 granted, -1 denied. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** Asks the user through the activity; the result reaches its onRequestPermissionsResult. */
    public static void b(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
