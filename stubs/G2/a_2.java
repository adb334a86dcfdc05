/* Stand-in for the Flutter engine's interface for a plug-in that wants the activity. */
package G2;

public interface a_2 {
    void onAttachedToActivity(b_2 binding);

    void onDetachedFromActivity();

    void onReattachedToActivityForConfigChanges(b_2 binding);

    void onDetachedFromActivityForConfigChanges();
}
