/* Stand-in for the Flutter engine's method call: the method's name (S) and its arguments. */
package A1;

import java.util.Map;

public final class S4 {
    public final String S;
    public final Object arguments;

    public S4(String method, Object arguments) {
        this.S = method;
        this.arguments = arguments;
    }

    /** The argument under key, from a map of arguments. */
    public Object h(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
