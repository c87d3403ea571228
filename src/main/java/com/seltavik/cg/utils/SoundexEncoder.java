package com.seltavik.cg.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * American Soundex, used for the phonetic ("sounds like") search. Each word of the text is encoded on its own
 * (first letter followed by three digits, e.g. "Robert" -> "R163") and the codes are joined with single spaces,
 * so that a query of the form {@code ' '||soundex LIKE '% <code>%'} matches names word by word.
 */
public class SoundexEncoder {

    // Soundex digit for each letter A..Z; '0' marks the letters that carry no code (vowels, H, W, Y).
    private static final String MAPPING = "01230120022455012623010202";

    private SoundexEncoder() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        // drop diacritical marks so that accented names encode to their plain letters
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toUpperCase(Locale.ENGLISH);
        StringBuilder result = new StringBuilder();
        // A leading space yields an empty first word. It encodes to "" and is skipped, so the
        // result never starts with or doubles a space.
        for (String word : plain.split("\\s+")) {
            String code = encodeWord(word);
            if (code.length() > 0) {
                if (result.length() > 0) {
                    result.append(' ');
                }
                result.append(code);
            }
        }
        return result.toString();
    }

    private static String encodeWord(String word) {
        StringBuilder code = new StringBuilder(4);
        char lastDigit = 0;
        // Stops at the letter plus three digits. "Ashcraft" gives A261: S and C are both 2, and
        // the H between them does not separate them, so C is dropped.
        for (int i = 0; i < word.length() && code.length() < 4; i++) {
            char c = word.charAt(i);
            if (c < 'A' || c > 'Z') {
                continue; // digits, punctuation and letters outside A-Z are ignored
            }
            char digit = MAPPING.charAt(c - 'A');
            if (code.length() == 0) {
                code.append(c);
                // The first letter's digit counts too, so "Pfister" gives P236: F shares P's code
                // 1 and is dropped.
                lastDigit = digit;
            } else if (digit != '0') {
                if (digit != lastDigit) {
                    code.append(digit);
                }
                lastDigit = digit;
            } else if (c != 'H' && c != 'W') {
                // a vowel separates two equal codes; H and W do not
                lastDigit = 0;
            }
        }
        // A word with no A-Z letter, such as "42", gives no code at all.
        if (code.length() == 0) {
            return "";
        }
        // Short codes are padded with zeros: "Lee" gives L000.
        while (code.length() < 4) {
            code.append('0');
        }
        return code.toString();
    }
}
