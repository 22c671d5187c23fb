// Stand-in for Flutter's MethodCall under the name this build gave it.
package c5;

import java.util.Map;

public final class d_2 {
  public final String S;

  public final Object T;

  public d_2(String method, Object arguments) {
    S = method;
    T = arguments;
  }

  public Object D(String key) {
    return T instanceof Map ? ((Map<?, ?>) T).get(key) : null;
  }
}
