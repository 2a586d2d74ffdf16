package utils;

/**
 * One-way form of the PIN, stored when the key store cannot encrypt it. The same PIN always gives
 * the same hash, so ZaltaToStorage.checkPin compares hashes.
 */
public class PinHasher {
    public static String hash(String pin) {
        return Md5Utils.md5(pin);
    }
}
