/* Kotlin's pair under its shortened name: hands on to kotlin.Pair. */
package U2;

import kotlin.Pair;

public final class b_2 {
    public final Pair<Object, Object> pair;

    public b_2(Object first, Object second) {
        pair = new Pair<>(first, second);
    }
}
