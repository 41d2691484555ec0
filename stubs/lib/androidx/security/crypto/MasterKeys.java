// Stand-in for androidx.security:security-crypto (Google's Maven repository can't be reached
// here): the master key, an AES-256 key held for the process under its alias, as the device
// keystore would hold it.
package androidx.security.crypto;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class MasterKeys {
    public static final String AES256_GCM_SPEC = "_androidx_security_master_key_";

    private static final Map<String, SecretKey> keystore = new HashMap<>();

    public static synchronized String getOrCreate(String keyAlias) throws GeneralSecurityException {
        if (!keystore.containsKey(keyAlias)) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            keystore.put(keyAlias, generator.generateKey());
        }
        return keyAlias;
    }

    static synchronized SecretKey get(String keyAlias) throws GeneralSecurityException {
        SecretKey key = keystore.get(keyAlias);
        if (key == null) throw new GeneralSecurityException("No master key " + keyAlias);
        return key;
    }
}
