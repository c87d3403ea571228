package app.model;

import java.util.ArrayList;

/**
 * Builds the single photo-URL string kept for a user from the URL list stored in a review
 * document (user_image_url). The URLs are joined with "#@@#", the separator AppHelper uses when
 * it merges an old and a new photo URL.
 */
public class PhotoUrlBuilder {
    /**
     * Must equal FavouriteEntry's separator, which splits this string back into a list.
     */
    public static final String SEPARATOR = "#@@#";

    /**
     * @param urls      the stored URLs, in order
     * @param skipBlank when true, null, empty and "null" entries are left out
     * @return the joined URLs; empty when there is nothing to join
     */
    public static String build(ArrayList<String> urls, boolean skipBlank) {
        StringBuilder joined = new StringBuilder();
        if (urls == null) {
            return joined.toString();
        }
        for (String url : urls) {
            if (skipBlank && (url == null || url.trim().isEmpty() || url.trim().equalsIgnoreCase("null"))) {
                continue;
            }
            // The separator goes only between appended entries: [a, b] gives "a#@@#b". When
            // skipBlank is false, a null entry is appended as the text "null".
            if (joined.length() > 0) {
                joined.append(SEPARATOR);
            }
            joined.append(url);
        }
        return joined.toString();
    }
}
