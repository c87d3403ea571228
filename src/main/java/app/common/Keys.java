package app.common;

/**
 * Keys the app uses to read data it receives in encrypted form.
 */
public class Keys {

    /**
     * AES key of the pack server's download token (AppHelper.decryptAes, used by PackDownloadTask).
     * The real key is issued with the pack server and is not part of this source, so it is left
     * empty here: with no key, decryptAes throws, PackDownloadTask catches it and downloads nothing.
     */
    public static byte[] AES_KEY = new byte[0];

    /**
     * A private constructor, because the class holds only static data and is never instantiated.
     */
    private Keys() {
    }
}
