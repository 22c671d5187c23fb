// Stand-in for Flutter's MethodChannel.Result under the name this build gave it.
package c5;

public interface t_2 {
  void a(String code, String message, Object details);

  void b();

  void d(Object value);
}
