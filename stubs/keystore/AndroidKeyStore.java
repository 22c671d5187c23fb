// Stand-in for the device's Android Keystore, which Robolectric does not have: keys live in memory
// for the process, shared by every KeyStore instance. install() starts an empty store.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStore extends Provider {
  private final Map<String, Key> keys = new HashMap<>();

  private AndroidKeyStore() {
    super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
    putService(new Service(this, "KeyStore", "AndroidKeyStore", "", null, null) {
      @Override
      public Object newInstance(Object parameter) {
        return new Store();
      }
    });
    putService(new Service(this, "KeyGenerator", "AES", "", null, null) {
      @Override
      public Object newInstance(Object parameter) {
        return new Generator();
      }
    });
  }

  public static void install() {
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStore());
  }

  private final class Generator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override
    protected void engineInit(SecureRandom random) {}

    @Override
    protected void engineInit(int keySize, SecureRandom random) {}

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // Only alias and key size are used: purposes, block modes and user-authentication rules in
      // the spec are not enforced here, as Android Keystore does.
      spec = (KeyGenParameterSpec) params;
    }

    @Override
    protected SecretKey engineGenerateKey() {
      byte[] bytes = new byte[spec.getKeySize() / 8];
      new SecureRandom().nextBytes(bytes);
      // Raw key bytes are exposed here; keys from Android Keystore hide their material.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      keys.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }

  private final class Store extends KeyStoreSpi {
    @Override
    public Key engineGetKey(String alias, char[] password) {
      return keys.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
      keys.remove(alias);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {}

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      return null;
    }

    /**
     * Imported keys are dropped here; Android Keystore stores them.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {}

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {}

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {}

    @Override
    public Enumeration<String> engineAliases() {
      // Null here; Android Keystore returns an enumeration of its aliases.
      return null;
    }

    @Override
    public int engineSize() {
      return keys.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {}
  }
}
