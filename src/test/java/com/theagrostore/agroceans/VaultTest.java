/*
 * Runs the wallet channel against the in-memory keystore with a device lock that each test can
 * toggle. It covers a full create, unlock and erase cycle, the refusals for bad entropy, no lock,
 * and an existing or missing wallet, and prompt outcomes: a cancelled prompt and a tampered file
 * both answer AUTH_FAILED.
 */
package com.theagrostore.agroceans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import keystore.AndroidKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
  /**
   * Exactly 16 bytes; the 20-byte array below is refused as INVALID_ENTROPY.
   */
  byte[] entropy = "sixteen byte key".getBytes();

  MainActivity activity;

  @Before
  public void setUp() {
    // A new provider per test, so no key survives from an earlier test.
    AndroidKeyStore.install();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    lock(true);
  }

  void lock(boolean secure) {
    shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(secure);
  }

  Answer call(String method, Object args) {
    return Answer.call(activity, "wallet", method, args);
  }

  void promptPasses() {
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    // The prompt's callback runs on the main executor, so the looper must be idled before the
    // answer is recorded.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void createUnlockErase() throws Exception {
    assertEquals(true, call("create", entropy).value);
    assertEquals(Map.of("exists", true, "deviceSecure", true), call("status", null).value);
    Answer unlock = call("unlock", null);
    promptPasses();
    assertArrayEquals(entropy, (byte[]) unlock.value);
    Answer erase = call("erase", null);
    promptPasses();
    assertEquals(true, erase.value);
    assertFalse(activity.walletFile().exists());
    assertFalse(MainActivity.keyStore().containsAlias(activity.keyAlias));
    assertEquals(false, ((Map<?, ?>) call("status", null).value).get("exists"));
  }

  @Test
  public void createRefusals() {
    assertEquals("INVALID_ENTROPY", call("create", new byte[20]).code);
    assertEquals("INVALID_ENTROPY", call("create", null).code);
    lock(false);
    assertEquals("NO_DEVICE_LOCK", call("create", entropy).code);
    lock(true);
    call("create", entropy);
    assertEquals("EXISTS", call("create", entropy).code);
    activity.walletFile().delete();
    // Only the file is gone here; the key remains under keyAlias and create still answers EXISTS.
    assertEquals("EXISTS", call("create", entropy).code);
    // With the file deleted, unlock has nothing to read.
    assertEquals("NO_WALLET", call("unlock", null).code);
  }

  @Test
  public void promptRefusals() throws Exception {
    call("create", entropy);
    lock(false);
    assertEquals("NO_DEVICE_LOCK", call("unlock", null).code);
    assertEquals("NO_DEVICE_LOCK", call("erase", null).code);
    lock(true);
    Answer unlock = call("unlock", null);
    // While unlock's prompt is pending, status is BUSY but privacy still answers OK with null.
    assertEquals("BUSY", call("status", null).code);
    Answer privacy = call("privacy", null);
    assertEquals("OK", privacy.code);
    assertNull(privacy.value);
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(
        BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "Cancelled");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("AUTH_FAILED", unlock.code);
    Path file = activity.walletFile().toPath();
    byte[] data = Files.readAllBytes(file);
    // Flipping the final byte alters the GCM tag, so decryption fails even after a passing prompt.
    data[data.length - 1] ^= 1;
    Files.write(file, data);
    unlock = call("unlock", null);
    promptPasses();
    assertEquals("AUTH_FAILED", unlock.code);
  }
}
