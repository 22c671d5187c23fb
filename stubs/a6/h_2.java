// Stand-in for Kotlin's Intrinsics under the name this build gave it.
package a6;

import java.util.Objects;

public final class h_2 {
  public static boolean a(Object first, Object second) {
    return Objects.equals(first, second);
  }
}
