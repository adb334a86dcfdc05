package galveza.plugins;

import java.util.ArrayList;
import java.util.List;

/** Records each reply that a plug-in sends to one call. */
final class Reply implements I2.q_2 {
    final List<Object> got = new ArrayList<>();

    @Override
    public void d(Object value) {
        got.add(value);
    }

    @Override
    public void a(String code, String message, Object details) {
        got.add("error " + code);
    }

    @Override
    public void b() {
        got.add("not implemented");
    }
}
