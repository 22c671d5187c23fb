/*
 * Hosts the Flutter screen and serves three method channels through WalletCallHandler instances
 * built with 0, 1 and 2, keeping one pending MethodChannel.Result per kind of request until
 * Android calls back. Permission, sign-in and wallet-prompt results are each taken from their
 * field, cleared, then answered once. createWallet seals entropy with AES-GCM under the keystore
 * key keyAlias and writes it atomically to a file in the no-backup directory.
 */
package com.theagrostore.agroceans;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.AtomicFile;

import app.wallet.BiometricAuthCallback;
import app.wallet.WalletCallHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;

import kotlin.collections.CollectionsKt;

public class MainActivity extends FlutterActivity {
  public final int permissionRequestCode = 1001;

  public final int authRequestCode = 1002;

  public final String keyAlias = "wallet_key";

  /**
   * Bound into the GCM tag as associated data, so decrypting needs these same bytes or the tag
   * check fails.
   */
  public final byte[] walletAad = "com.theagrostore.agroceans/wallet".getBytes();

  public MethodChannel.Result permissionResult;

  public List<String> requestedPermissions = CollectionsKt.emptyList();

  public MethodChannel.Result authResult;

  public MethodChannel.Result pendingAuthorization;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setMethodCallHandler("com.theagrostore.agroceans/permissions", new WalletCallHandler(this, 0));
    setMethodCallHandler("com.theagrostore.agroceans/auth", new WalletCallHandler(this, 1));
    setMethodCallHandler("com.theagrostore.agroceans/wallet", new WalletCallHandler(this, 2));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
    if (requestCode != permissionRequestCode) return;
    MethodChannel.Result result = permissionResult;
    boolean granted = true;
    for (String permission : requestedPermissions) {
      if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) granted = false;
    }
    permissionResult = null;
    requestedPermissions = CollectionsKt.emptyList();
    result.success(granted);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != authRequestCode) return;
    MethodChannel.Result result = authResult;
    authResult = null;
    // Only RESULT_OK with an intent answers, with its url extra; any other ending answers
    // CANCELLED.
    if (resultCode == RESULT_OK && data != null) result.success(data.getStringExtra("url"));
    else result.error("CANCELLED", "Authentication was cancelled.", null);
  }

  public File walletFile() {
    return new File(getNoBackupFilesDir(), "wallet.enc");
  }

  public static KeyStore keyStore() throws Exception {
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    store.load(null);
    return store;
  }

  /**
   * The key under keyAlias must already exist; the cipher picks a fresh IV. The file holds a
   * 4-byte big-endian IV length, the IV, then ciphertext with the GCM tag at its end, e.g. a
   * 12-byte IV and 16 bytes of entropy give 4 + 12 + 32 = 48 bytes.
   */
  public void createWallet(byte[] entropy, MethodChannel.Result result) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, keyStore().getKey(keyAlias, null));
    cipher.updateAAD(walletAad);
    byte[] ciphertext = cipher.doFinal(entropy);
    byte[] iv = cipher.getIV();
    // AtomicFile writes aside and commits in finishWrite, so a crash leaves the old file rather
    // than a partial one.
    AtomicFile file = new AtomicFile(walletFile());
    FileOutputStream out = file.startWrite();
    out.write(
        ByteBuffer.allocate(4 + iv.length + ciphertext.length)
            .putInt(iv.length)
            .put(iv)
            .put(ciphertext)
            .array());
    file.finishWrite(out);
    result.success(true);
  }

  /**
   * Stores result as the pending one before the prompt shows; a strong biometric or the device
   * credential is accepted, and callbacks run on the main thread.
   */
  public void authorize(String action, MethodChannel.Result result) {
    pendingAuthorization = result;
    new BiometricPrompt.Builder(this)
        .setTitle("Authorize wallet " + action)
        .setAllowedAuthenticators(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
                | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
        .build()
        .authenticate(
            new CancellationSignal(),
            getMainExecutor(),
            new BiometricAuthCallback(this, action, result));
  }

  public void failAuthorization(String action) {
    MethodChannel.Result result = pendingAuthorization;
    pendingAuthorization = null;
    result.error("AUTH_FAILED", "Wallet " + action + " was not authorized.", null);
  }

  public static void completeAuthorization(MainActivity activity, Object value) {
    MethodChannel.Result result = activity.pendingAuthorization;
    activity.pendingAuthorization = null;
    result.success(value);
  }
}
