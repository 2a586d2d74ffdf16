/*
 * Encrypts and decrypts short strings with an RSA key pair kept in the Android keystore, and
 * stores the ciphertext as Base64 without line breaks. Each public entry point except
 * decryptWithCipher first runs prepareKeys. That step picks one of two aliases through the shared
 * productionKey flag, loads the keystore, creates the OAEP cipher and generates the pair if it is
 * absent. initCipher then binds that shared cipher to the public key for encryption or to the
 * private key for decryption. The production key requires user authentication, so its decrypting
 * cipher is handed out through createCryptoObject for a biometric prompt. Failures give null or
 * false instead of throwing.
 */
package ru.zaltato.zaltato.authentication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.biometric.BiometricPrompt;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

@TargetApi(Build.VERSION_CODES.M)
public final class BiometricCryptoHelper {

    /**
     * Static state shared by every call. Each prepareKeys replaces keyStore and cipher, and later
     * steps read whichever instance is current.
     */
    private static KeyStore keyStore;
    private static KeyPairGenerator keyPairGenerator;
    private static Cipher cipher;

    /**
     * Selects the alias that keyAlias returns to generateKey, initCipher and deleteKey. It is set
     * by prepareKeys and the public deleteKey, and stays set until the next such call.
     */
    private static boolean productionKey = false;

    /**
     * Always uses the non-production key, which is generated without the user-authentication
     * requirement. Returns null when keys or cipher cannot be prepared, when doFinal rejects the
     * data, or when the input is null.
     */
    public static String decrypt(final String cipherText) {
        String r = null;
        try {
            final boolean keysAreReady = prepareKeys(false);
            if (keysAreReady && initCipher(Cipher.DECRYPT_MODE)) {
                final byte[] cipherData = Base64.decode(cipherText, Base64.NO_WRAP);
                final byte[] data = cipher.doFinal(cipherData);
                r = new String(data);
            }
        } catch (IllegalBlockSizeException
                | BadPaddingException
                | NullPointerException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Takes a cipher that is already initialised, for example in decrypt mode after a biometric
     * prompt, so it skips prepareKeys and initCipher. Bytes become a string with the platform
     * default charset, matching the getBytes in encrypt.
     */
    public static String decryptWithCipher(final String cipherText, final Cipher aCipher) {
        String r = null;
        try {
            final byte[] cipherData = Base64.decode(cipherText, Base64.NO_WRAP);
            final byte[] data = aCipher.doFinal(cipherData);
            r = new String(data);
        } catch (IllegalBlockSizeException
                | BadPaddingException
                | NullPointerException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * prodKey picks the alias, and the pair is generated on first use. Text encrypted with prodKey
     * true cannot be read back by decrypt(), which reads the other alias; it needs the cipher from
     * createCryptoObject used through decryptWithCipher.
     */
    public static String encrypt(final boolean prodKey, final String text) {
        String r = null;
        try {
            final boolean keysAreReady = prepareKeys(prodKey);
            if (keysAreReady && initCipher(Cipher.ENCRYPT_MODE)) {
                final byte[] cipherData = cipher.doFinal(text.getBytes());
                r = Base64.encodeToString(cipherData, Base64.NO_WRAP);
            }
        } catch (IllegalBlockSizeException
                | BadPaddingException
                | NullPointerException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Deletes the entry for whichever alias productionKey currently selects. initCipher calls it
     * for an invalidated key so that the next prepareKeys generates a fresh pair.
     */
    private static void deleteKey() {
        if (initKeyStore()) {
            try {
                keyStore.deleteEntry(keyAlias());
            } catch (KeyStoreException e) {
                // ignored
            }
        }
    }

    /**
     * Leaves productionKey set to prodKey after it returns. A missing entry or keystore error is
     * ignored.
     */
    public static void deleteKey(final boolean prodKey) {
        productionKey = prodKey;
        if (initKeyStore()) {
            try {
                keyStore.deleteEntry(keyAlias());
            } catch (KeyStoreException e) {
                // ignored
            }
        }
    }

    private static String keyAlias() {
        return productionKey ? "zaltato_ppp_key" : "zaltato_ppp_key_222";
    }

    /**
     * Replaces the shared keyStore with a freshly loaded instance, because load(null) is required
     * before the Android keystore can be queried. Returns false when the store is unavailable.
     */
    private static boolean initKeyStore() {
        final String storeType = "AndroidKeyStore";
        try {
            keyStore = KeyStore.getInstance(storeType);
            keyStore.load(null);
            return true;
        } catch (KeyStoreException
                | IOException
                | NoSuchAlgorithmException
                | CertificateException e) {
            return false;
        }
    }

    private static boolean initCipher(final int encryptMode) {
        try {
            // keyStore and cipher must already exist from prepareKeys. If either is null, the
            // NullPointerException catch below turns that into false.
            keyStore.load(null);
            switch (encryptMode) {
                case Cipher.ENCRYPT_MODE:
                    initPublicKeyCipher(encryptMode);
                    break;
                case Cipher.DECRYPT_MODE:
                    initPrivateKeyCipher(encryptMode);
                    break;
                default:
                    return false;
            }
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            deleteKey();
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException
                | InvalidKeySpecException
                | InvalidAlgorithmParameterException
                | NullPointerException ex) {
            // ignored
        }
        return false;
    }

    @SuppressLint("GetInstance")
    private static boolean createCipher() {
        // RSA with OAEP padding and SHA-256, matching the padding and one of the digests that
        // generateKey allows for the pair.
        final String transformation = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

        try {
            cipher = Cipher.getInstance(transformation);
            return true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean createKeyPairGenerator() {
        final String algorithm = KeyProperties.KEY_ALGORITHM_RSA;
        final String provider = "AndroidKeyStore";

        try {
            keyPairGenerator = KeyPairGenerator.getInstance(algorithm, provider);
            return true;
        } catch (NoSuchAlgorithmException
                | NoSuchProviderException
                | NullPointerException e) {
            return false;
        }
    }

    private static void initPublicKeyCipher(final int encryptMode)
            throws KeyStoreException,
            InvalidKeySpecException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            InvalidAlgorithmParameterException {
        // Reads the public half from the certificate stored under the alias. If the alias is
        // missing, getCertificate returns null and initCipher catches the resulting
        // NullPointerException.
        final PublicKey publicKey = keyStore.getCertificate(keyAlias()).getPublicKey();

        final KeyFactory factory = KeyFactory.getInstance(publicKey.getAlgorithm());
        // Rebuilding the key from its X.509 encoding gives a software public key that is not a
        // keystore key, so encryption does not pass through the stored key's restrictions.
        final PublicKey unrestricted = factory.generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));

        // SHA-256 is the main OAEP digest and MGF1 uses SHA-1. Passing this spec explicitly fixes
        // both parameters rather than leaving them to provider defaults.
        final OAEPParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        cipher.init(encryptMode, unrestricted, spec);
    }

    private static void initPrivateKeyCipher(final int decryptMode)
            throws KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            InvalidKeyException {
        // Keystore entries take no password. For the production alias, this cipher can only
        // complete doFinal after the user authenticates through the prompt that receives it.
        final PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias(), null);
        cipher.init(decryptMode, privateKey);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean generateKey() {
        if (createKeyPairGenerator()) {
            try {
                // Allows SHA-256 and SHA-512 digests with OAEP padding. User authentication is
                // required only when the production alias is selected.
                final KeyGenParameterSpec.Builder parameterBuilder = new KeyGenParameterSpec.Builder(keyAlias(),
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setUserAuthenticationRequired(productionKey);

                keyPairGenerator.initialize(
                        parameterBuilder.build());

                // Generation stores the pair in the keystore under the alias; the returned KeyPair
                // object is not kept.
                keyPairGenerator.generateKeyPair();
                return true;

            } catch (InvalidAlgorithmParameterException e) {
                // ignored
            }
        }
        return false;
    }

    private static boolean isKeyReady() {
        try {
            // Short-circuits, so a pair is generated only when the alias is absent.
            return keyStore.containsAlias(keyAlias()) || generateKey();
        } catch (KeyStoreException e) {
            // ignored
        }
        return false;
    }

    private static boolean prepareKeys(final boolean prodKey) {
        productionKey = prodKey;
        // Order matters: the keystore must be loaded before isKeyReady queries it, and each step
        // runs only when the one before it succeeded.
        return initKeyStore() && createCipher() && isKeyReady();
    }

    /**
     * Always prepares the production key and returns its decrypt-mode cipher wrapped for
     * BiometricPrompt. Returns null when setup fails, including the call in which an invalidated
     * key is deleted.
     */
    static BiometricPrompt.CryptoObject createCryptoObject() {
        try {
            if (prepareKeys(true)) {
                if (initCipher(Cipher.DECRYPT_MODE)) {
                    return new BiometricPrompt.CryptoObject(cipher);
                }
            }
        } catch (NullPointerException npe) {
            // ignored
        }
        return null;
    }

}
