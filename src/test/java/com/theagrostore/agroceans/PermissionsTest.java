/*
 * Exercises the permissions channel, answering the request only when the test ends the dialog:
 * granted camera and microphone answer true, no grant answers false, a second request while one is
 * pending is BUSY, and an unknown method is not implemented.
 */
package com.theagrostore.agroceans;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
  MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  Map<String, Boolean> both = Map.of("camera", true, "microphone", true);

  Answer request(Object args) {
    return Answer.call(activity, "permissions", "request", args);
  }

  void dialogEnds() {
    // Empty arrays suffice, since onRequestPermissionsResult re-reads each requested permission's
    // state instead.
    activity.onRequestPermissionsResult(activity.permissionRequestCode, new String[0], new int[0]);
  }

  @Test
  public void allowedRequestAnswersTrue() {
    Answer answer = request(both);
    assertArrayEquals(
        new String[] {CAMERA, RECORD_AUDIO},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    shadowOf(activity.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
    dialogEnds();
    assertEquals(true, answer.value);
  }

  @Test
  public void refusals() {
    Answer denied = request(both);
    assertEquals("BUSY", request(both).code);
    dialogEnds();
    assertEquals(false, denied.value);
    // With only camera set to false, the answer false is there at once, with no dialog ended.
    assertEquals(false, request(Map.of("camera", false)).value);
    assertEquals("NOT_IMPLEMENTED", Answer.call(activity, "permissions", "check", both).code);
  }
}
