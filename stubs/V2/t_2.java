/* Kotlin's map builders under their shortened name: hand on to kotlin.collections.MapsKt.mapOf. */
package V2;

import U2.b_2;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class t_2 {
    public static Map<Object, Object> b(b_2 pair) {
        return MapsKt.mapOf(pair.pair);
    }

    public static Map<Object, Object> c(b_2[] pairs) {
        Pair<Object, Object>[] all = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) all[i] = pairs[i].pair;
        return MapsKt.mapOf(all);
    }
}
