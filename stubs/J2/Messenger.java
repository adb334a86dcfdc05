/* Stand-in for the Flutter engine's messenger: carries a method call to the handler set under its channel's name. */
package J2;

import A1.S4;

import java.util.HashMap;
import java.util.Map;

public final class Messenger {
    final Map<String, n> handlers = new HashMap<>();

    /** Hands the call to the channel's handler; without one the reply is not implemented. */
    public void send(String channel, S4 call, I2.q_2 reply) {
        n handler = handlers.get(channel);
        if (handler == null) {
            reply.b();
        } else {
            handler.d(call, reply);
        }
    }
}
