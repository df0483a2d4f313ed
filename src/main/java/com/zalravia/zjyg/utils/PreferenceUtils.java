/*
 * Thin wrappers over the default SharedPreferences for strings, ints and booleans, plus a pair of
 * methods that store a secret encrypted. setPrefSecret encrypts with a key from secretKey and
 * writes through setPrefString. getPrefSecret reads through getPrefString, splits off the IV and
 * decrypts with the same key. That key is created once under the alias prefSecret and shared by
 * every preference name.
 */
package com.zalravia.zjyg.utils;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Reads and writes the app's default SharedPreferences. Keys are listed in PreferenceConstants.
 */
public class PreferenceUtils {

    public static String getPrefString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes the file in the background, so a
        // get right after a set already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a secret (the login password) sealed with AES/GCM under a key that never leaves the
     * Android key store, as "iv:ciphertext" in Base64. Below Android 6 there is no such key, and
     * nothing is stored.
     */
    public static void setPrefSecret(Context context, String key, String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            // No IV is passed, so the cipher makes a fresh random one on each call; it has to be
            // stored beside the ciphertext for decryption.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
            setPrefString(context, key, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(sealed, Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException e) {
            // On failure the entry is overwritten rather than left holding an older secret; the
            // new value has no ':' and so reads back as the default.
            setPrefString(context, key, "");
        }
    }

    /** The secret stored by setPrefSecret, or defaultValue when none is stored or it can't be opened. */
    public static String getPrefSecret(Context context, String key, String defaultValue) {
        // Base64 never produces ':', so a well-formed value splits into exactly two parts, the IV
        // and the ciphertext.
        String[] parts = getPrefString(context, key, "").split(":");
        if (parts.length != 2) return defaultValue;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 bits is the GCM tag length. doFinal throws if the tag does not match, for
            // example after the key has been replaced, and the default is returned instead.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    private static SecretKey secretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android key store must be loaded, with null, before its aliases can be read.
        keyStore.load(null);
        if (keyStore.containsAlias("prefSecret")) return (SecretKey) keyStore.getKey("prefSecret", null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM with no padding, which matches the AES/GCM/NoPadding
        // transformation both callers use.
        generator.init(new KeyGenParameterSpec.Builder("prefSecret", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
