/* Stand-in for the Flutter engine's reply to a method call. */
package I2;

public interface q_2 {
    void d(Object value);

    void a(String code, String message, Object details);

    void b();
}
