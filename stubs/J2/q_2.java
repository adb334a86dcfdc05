/* Stand-in for the Flutter engine's permission-result listener: true when it handled the result. */
package J2;

public interface q_2 {
    boolean b(int requestCode, String[] permissions, int[] grantResults);
}
