/*
 * Installs the in-memory keystore, launches MainActivity and prints the wallet channel's answer to
 * status; nothing is asserted, so it fails only if a step throws.
 */
package com.theagrostore.agroceans;

import keystore.AndroidKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() {
    AndroidKeyStore.install();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Answer status = Answer.call(activity, "wallet", "status", null);
    System.out.println("wallet status: " + status.code + " " + status.value);
  }
}
