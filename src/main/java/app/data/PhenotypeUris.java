/*
 * Builds content URIs under a fixed provider authority, one per name, with the name URI-encoded as
 * the path, and caches them. The method is synchronized because ArrayMap is not thread-safe, and a
 * repeated name returns the same cached Uri.
 */
package app.data;

import android.net.Uri;

public final class PhenotypeUris {
    private static final androidx.collection.ArrayMap<String, Uri> cache = new androidx.collection.ArrayMap<>();

    public static synchronized Uri getUri(String name) {
        Uri uri = cache.get(name);
        if (uri == null) {
            String encoded = String.valueOf(Uri.encode(name));
            String uriString;
            // An empty encoded name yields just the authority root.
            if (encoded.length() != 0) {
                uriString = "content://com.google.android.gms.phenotype/".concat(encoded);
            } else {
                uriString = new String("content://com.google.android.gms.phenotype/");
            }
            uri = Uri.parse(uriString);
            cache.put(name, uri);
        }
        return uri;
    }
}
