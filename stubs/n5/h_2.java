// Stand-in for Kotlin's setOf under the name this build gave it.
package n5;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class h_2 {
  @SafeVarargs
  public static <T> Set<T> j(T... elements) {
    return new LinkedHashSet<>(Arrays.asList(elements));
  }
}
