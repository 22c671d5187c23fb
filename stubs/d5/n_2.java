// Stand-in for Flutter's MethodChannel.MethodCallHandler under the name this build gave it.
package d5;

import c5.d_2;
import c5.t_2;

public interface n_2 {
  void k(d_2 call, t_2 result);
}
