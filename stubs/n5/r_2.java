// Stand-in for Kotlin's EmptyList under the name this build gave it.
package n5;

import java.util.Collections;
import java.util.List;

public final class r_2 {
  public static final List c = Collections.EMPTY_LIST;
}
