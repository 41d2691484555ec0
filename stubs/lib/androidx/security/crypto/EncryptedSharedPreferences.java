// Stand-in for androidx.security:security-crypto (Google's Maven repository can't be reached
// here): SharedPreferences whose entries are stored encrypted in the named preferences file.
// Keys are encrypted deterministically (AES/GCM with an IV derived from the key name, so a key
// always maps to the same stored name); values with AES/GCM and a random IV.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class EncryptedSharedPreferences implements SharedPreferences {
    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    private static final int IV_LENGTH = 12;
    private final SharedPreferences store;
    private final SecretKey key;

    private EncryptedSharedPreferences(SharedPreferences store, SecretKey key) {
        this.store = store;
        this.key = key;
    }

    public static SharedPreferences create(String fileName, String masterKeyAlias, Context context,
                                           PrefKeyEncryptionScheme keyScheme,
                                           PrefValueEncryptionScheme valueScheme) throws GeneralSecurityException, IOException {
        // Both scheme arguments are ignored. The key comes from MasterKeys, which holds it only
        // for this process, and the stored names are derived from that key, so entries written
        // under an earlier process's key are no longer found. The library instead keeps its
        // keysets in the preferences file, wrapped by a keystore key.
        return new EncryptedSharedPreferences(
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE), MasterKeys.get(masterKeyAlias));
    }

    private String encrypt(String plain, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SecurityException("Could not decrypt an entry", e);
        }
    }

    private String storedKey(String name) {
        try {
            byte[] mac = MessageDigest.getInstance("SHA-256").digest(
                    (Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP) + name).getBytes(StandardCharsets.UTF_8));
            return encrypt(name, Arrays.copyOf(mac, IV_LENGTH));
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    /** Each value is stored with a one-letter type tag before its text. */
    private String storedValue(char type, String value) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        return encrypt(type + value, iv);
    }

    private String read(String name, char type) {
        String stored = store.getString(storedKey(name), null);
        if (stored == null) return null;
        String plain = decrypt(stored);
        // The library returns the default on a type mismatch, but this stub throws
        // ClassCastException.
        if (plain.charAt(0) != type) throw new ClassCastException(name + " is not of the type asked");
        return plain.substring(1);
    }

    @Override
    public Map<String, ?> getAll() {
        // The library supports this and the other members that throw UnsupportedOperationException
        // here, while this stub stores and reads only strings and ints.
        throw new UnsupportedOperationException("Not used by this app");
    }

    @Override
    public String getString(String name, String defValue) {
        String value = read(name, 's');
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        throw new UnsupportedOperationException("Not used by this app");
    }

    @Override
    public int getInt(String name, int defValue) {
        String value = read(name, 'i');
        return value == null ? defValue : Integer.parseInt(value);
    }

    @Override
    public long getLong(String name, long defValue) {
        throw new UnsupportedOperationException("Not used by this app");
    }

    @Override
    public float getFloat(String name, float defValue) {
        throw new UnsupportedOperationException("Not used by this app");
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        throw new UnsupportedOperationException("Not used by this app");
    }

    @Override
    public boolean contains(String name) {
        return store.contains(storedKey(name));
    }

    @Override
    public Editor edit() {
        Editor editor = store.edit();
        return new Editor() {
            private Editor put(String name, char type, String value) {
                editor.putString(storedKey(name), storedValue(type, value));
                return this;
            }

            @Override
            public Editor putString(String name, String value) {
                if (value == null) return remove(name);
                return put(name, 's', value);
            }

            @Override
            public Editor putStringSet(String name, Set<String> values) {
                throw new UnsupportedOperationException("Not used by this app");
            }

            @Override
            public Editor putInt(String name, int value) {
                return put(name, 'i', String.valueOf(value));
            }

            @Override
            public Editor putLong(String name, long value) {
                throw new UnsupportedOperationException("Not used by this app");
            }

            @Override
            public Editor putFloat(String name, float value) {
                throw new UnsupportedOperationException("Not used by this app");
            }

            @Override
            public Editor putBoolean(String name, boolean value) {
                throw new UnsupportedOperationException("Not used by this app");
            }

            @Override
            public Editor remove(String name) {
                editor.remove(storedKey(name));
                return this;
            }

            @Override
            public Editor clear() {
                editor.clear();
                return this;
            }

            @Override
            public boolean commit() {
                return editor.commit();
            }

            @Override
            public void apply() {
                editor.apply();
            }
        };
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not used by this app");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not used by this app");
    }
}
