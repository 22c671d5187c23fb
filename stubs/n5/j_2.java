// Stand-in for Kotlin's toList under the name this build gave it.
package n5;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class j_2 {
  public static <T> List<T> v(Collection<T> elements) {
    return new ArrayList<>(elements);
  }
}
