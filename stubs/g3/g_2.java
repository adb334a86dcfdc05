/* Kotlin's parameter check under its shortened name: hands on to kotlin.jvm.internal.Intrinsics. */
package g3;

import kotlin.jvm.internal.Intrinsics;

public final class g_2 {
    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
