/* Stand-in for the Flutter engine's activity binding; A2.d_2 implements it. */
package G2;

public interface b_2 {
}
