/* Stand-in for the Flutter engine's plug-in interface: the engine calls it on attach and detach. */
package F2;

public interface b_2 {
    void onAttachedToEngine(a_2 binding);

    void onDetachedFromEngine(a_2 binding);
}
