// Stand-in for Kotlin's listOf under the name this build gave it.
package n5;

import java.util.Arrays;
import java.util.List;

public final class k_2 {
  @SafeVarargs
  public static <T> List<T> c(T... elements) {
    return Arrays.asList(elements);
  }
}
