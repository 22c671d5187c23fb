// Stand-in for Kotlin's mapOf under the name this build gave it.
package n5;

import java.util.LinkedHashMap;
import java.util.Map;

import m5.f_2;

public final class u_2 {
  public static Map<Object, Object> c(f_2[] pairs) {
    Map<Object, Object> map = new LinkedHashMap<>();
    for (f_2 pair : pairs) map.put(pair.first, pair.second);
    return map;
  }
}
