/* Stand-in for the Flutter engine's method-call handler. */
package J2;

import A1.S4;

public interface n {
    void d(S4 call, I2.q_2 result);
}
