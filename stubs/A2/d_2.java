/* Stand-in for the Flutter engine's activity binding: the activity (a) and its permission-result listeners (c). */
package A2;

import G2.b_2;
import J2.q_2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2 implements b_2 {
    public final Activity a;
    public final Set<q_2> c = new LinkedHashSet<>();

    public d_2(Activity a) {
        this.a = a;
    }

    /** Hands the activity's permission results to each listener, as onRequestPermissionsResult. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (q_2 listener : new ArrayList<>(c)) {
            handled |= listener.b(requestCode, permissions, grantResults);
        }
        return handled;
    }
}
