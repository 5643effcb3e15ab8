/*
 * Provides the shared crypto and cache helpers for the serial-port handshake. Keys and ciphertext
 * travel as hex strings: toByteArray turns them into bytes and toHexString turns bytes back. The
 * secret key and the handshake's random number are both held in ILCache under fixed Constants
 * keys. Once loaded, they stay the same until deleteCache invalidates them, so a caller must
 * invalidate before reloading to pick up a changed key or issue a new number.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.cache.ILCache;
import com.melbevan.ecu.il.model.EncryptionRequest;
import com.melbevan.ecu.il.model.KeyRotationHandleRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecurityUtil {
    private static final Logger log = LoggerFactory.getLogger(SecurityUtil.class);

    private SecurityUtil() {
    }

    public static String getRandomNumberFromCache() {
        return ILCache.cache.get(Constants.RANDOM_NUMBER_KEY, c -> generateRandomNumber());
    }

    /**
     * The key is cached under ORIGINAL_SECRET_KEY, so the arguments only matter when no entry
     * exists. After that, the cached key is returned even if the key table changes, until
     * deleteCache drops it.
     */
    public static String getSecretKeyFromCache(List<EncryptionRequest> encryptionKeys, String key) {
        return ILCache.cache.get(Constants.ORIGINAL_SECRET_KEY, c -> getSecretKey(encryptionKeys, key));
    }

    /**
     * Returns the psk of the first active entry in list order. With no active entry, including an
     * empty list, it falls back to the given key.
     */
    public static String getSecretKey(List<EncryptionRequest> encryptionKeys, String key) {
        Optional<EncryptionRequest> encryptionKeyOptional = encryptionKeys.stream().filter(k -> k.getActive()).findFirst();
        if (encryptionKeyOptional.isPresent()) {
            return encryptionKeyOptional.get().getPsk();
        }
        return key;
    }

    public static String generateSecretKey(String originalKey) throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecureRandom random = new SecureRandom(originalKey.getBytes(StandardCharsets.UTF_8));
        keyGen.init(random);
        SecretKey secretKey = keyGen.generateKey();
        byte[] binary = secretKey.getEncoded();
        // BigInteger(1, ...) reads the bytes as an unsigned number, and %032X zero-pads to 32
        // uppercase hex digits. A 16-byte key with a leading zero byte therefore still gives 32
        // digits, and a longer key gives more.
        return String.format("%032X", new BigInteger(1, binary));
    }

    public static String encrypt(String encryptInput, String secret) throws Exception {
        byte[] result = null;
        try {
            // The secret is a hex string, and its parsed length must be a valid AES key size: 16,
            // 24 or 32 bytes, that is 32, 48 or 64 hex digits. Any other length makes cipher init
            // throw.
            byte[] key = toByteArray(secret);
            // decrypt parses the same IV constant, and encrypt and decrypt must agree on it for a
            // round trip.
            byte[] ivKey = toByteArray("18490760000265830000003857813487");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // hexInput is parsed back at doFinal, which yields the UTF-8 bytes of encryptInput
            // again, so the cipher encrypts the text's UTF-8 encoding.
            String hexInput = toHexString(encryptInput.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(Constants.ALGORITHM);
            // 128 is the authentication tag length in bits. With GCM, doFinal appends a 16-byte
            // tag to the ciphertext.
            GCMParameterSpec parameterSpec = new GCMParameterSpec(128,ivKey);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec,parameterSpec);
            result = cipher.doFinal(toByteArray(hexInput));
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown, so callers such as the handshake challenge see the
            // failure.
            throw e;
        }
        return toHexString(result);
    }

    public static String decrypt(String encoded, String secret) throws Exception {
        String result = null;
        try {

            byte[] encodedBytes = toByteArray(encoded);
            byte[] key = toByteArray(secret);
            byte[] ivKey = toByteArray("18490760000265830000003857813487");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            GCMParameterSpec parameterSpec = new GCMParameterSpec(128,ivKey);
            Cipher cipher = Cipher.getInstance(Constants.ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec,parameterSpec);
            // With GCM, doFinal checks the tag, so a wrong key or altered ciphertext throws here.
            byte[] decoded = cipher.doFinal(encodedBytes);
            result = new String(decoded, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are not rethrown here, and the method then returns null. Callers that parse
            // the result must cope with null.
            e.printStackTrace();
        }
        return result;
    }

    public static String toHexString(byte[] array) {
        // printHexBinary emits uppercase digits; for example, bytes 0x0A 0xFF give "0AFF".
        return DatatypeConverter.printHexBinary(array);
    }

    public static byte[] toByteArray(String s) {
        // parseHexBinary throws IllegalArgumentException on an odd-length string or a non-hex
        // character.
        return DatatypeConverter.parseHexBinary(s);
    }

    public static void deleteCache(String key) {
        ILCache.cache.invalidate(key);
    }

    public static void updateCache(String key, String value) {
        ILCache.cache.put(key,value);
    }

    public static String getCache(String key) {
        return ILCache.cache.getIfPresent(key);
    }



    public static String generateRandomNumber() {
        SecureRandom random = new SecureRandom();
        int low = 100000000;
        int high = 1000000000;
        // nextInt(900000000) gives 0 to 899999999, and adding low shifts that to 100000000 to
        // 999999999, so the number always has nine digits.
        Integer randomNumber = random.nextInt(high-low) + low;
        return String.valueOf(randomNumber);
    }

    /**
     * Builds the marker row that rotateDBKey saves. SerialPortHandShakeUtil treats any row in the
     * rotation table as a pending rotation, whatever its contents.
     */
    public static KeyRotationHandleRequest createSampleRequest() {
        KeyRotationHandleRequest request = new KeyRotationHandleRequest();
        request.setId(1);
        request.setCreatedDate(LocalDate.now());
        return request;
    }


}
