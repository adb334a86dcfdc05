/* Kotlin's list builder under its shortened name: hands on to kotlin.collections.CollectionsKt.listOf. */
package V2;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class j_2 {
    public static <T> List<T> c(T[] items) {
        return CollectionsKt.listOf(items);
    }
}
