/* Stand-in for the Flutter engine's method channel: a name on the messenger, with a handler that b sets or clears. */
package J2;

public final class i_2 {
    private final Messenger messenger;
    private final String name;

    public i_2(Messenger messenger, String name, int codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void b(n handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }
}
