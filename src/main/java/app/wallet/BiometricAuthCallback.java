/*
 * Finishes a wallet unlock or erase once the biometric prompt succeeds, by decrypting the stored
 * seed with the keystore key and the activity's AAD. A prompt error or any failure while
 * decrypting goes to the activity's failAuthorization. For unlock, the seed goes to
 * completeAuthorization. For erase, the file and key are deleted and true is passed instead. Each
 * callback is bound to one pending result, so a stale prompt cannot complete a newer request.
 */
package app.wallet;

import android.hardware.biometrics.BiometricPrompt;
import android.util.AtomicFile;

import com.theagrostore.agroceans.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.CollectionsKt;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
  public final MainActivity activity;

  public final String action;

  public final MethodChannel.Result result;

  public BiometricAuthCallback(MainActivity activity, String action, MethodChannel.Result result) {
    super();
    this.activity = activity;
    this.action = action;
    this.result = result;
  }

  @Override
  public void onAuthenticationError(
      int errorCode, CharSequence errString) {
    activity.failAuthorization(action);
  }

  @Override
  public void onAuthenticationSucceeded(
      BiometricPrompt.AuthenticationResult result) {
    String alias = activity.keyAlias;
    // Only the authorization this prompt was started for may be completed.
    if (activity.pendingAuthorization != this.result) return;
    byte[] seed = null;
    try {
      SecretKey key = (SecretKey) MainActivity.keyStore().getKey(alias, null);
      // KeyStore.getKey returns null for an absent alias, so this dereference makes a missing key
      // throw and fail the authorization.
      key.getClass();
      if (action.equals("create")) throw new IllegalStateException("Missing seed");
      // Stored layout: IV length, IV, then the GCM ciphertext.
      byte[] encrypted = new AtomicFile(activity.walletFile()).readFully();
      // Checks the size before parsing. The lower bound of 48 is 4 bytes of length, 12 of IV, a
      // 16-byte tag and a 16-byte seed.
      if (encrypted.length < 48 || encrypted.length > 128) {
        throw new IllegalArgumentException("Failed requirement.");
      }
      ByteBuffer data = ByteBuffer.wrap(encrypted);
      int ivSize = data.getInt();
      if (ivSize != 12) throw new IllegalArgumentException("Failed requirement.");
      byte[] iv = new byte[ivSize];
      data.get(iv);
      byte[] ciphertext = new byte[data.remaining()];
      data.get(ciphertext);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // Decrypt with a 128-bit tag. The AAD must match what was used at encryption, or
      // doFinal throws.
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
      cipher.updateAAD(activity.walletAad);
      seed = cipher.doFinal(ciphertext);
      // Only 16- or 32-byte seeds are accepted, the same lengths that create requires of its
      // entropy.
      if (!CollectionsKt.listOf(16, 32).contains(seed.length)) {
        throw new IllegalArgumentException("Failed requirement.");
      }
      if (action.equals("erase")) {
        // Erase reports true only after the file is gone and the key entry is deleted. If the file
        // survives, the throw skips key deletion and the call fails.
        new AtomicFile(activity.walletFile()).delete();
        if (activity.walletFile().exists()) {
          throw new IllegalArgumentException("Failed requirement.");
        }
        MainActivity.keyStore().deleteEntry(alias);
        MainActivity.completeAuthorization(activity, Boolean.TRUE);
      } else MainActivity.completeAuthorization(activity, seed);
    } catch (Exception error) {
      activity.failAuthorization(action);
    } finally {
      // Wipe the decrypted seed from memory.
      if (seed != null) Arrays.fill(seed, 0, seed.length, (byte) 0);
    }
  }
}
