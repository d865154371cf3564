// Stand-in for Firebase Storage's entry point (not served here). A storage URL names a file on
// this machine under the folder given by the Java system property firebase.stub.dir:
//   gs://<bucket>/<path>                                   -> <firebase.stub.dir>/storage/<path>
//   https://<host>/v0/b/<bucket>/o/<url-encoded path>[?...] -> <firebase.stub.dir>/storage/<path>
package com.google.firebase.storage;

import android.net.Uri;

import java.util.List;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    /**
     * No FirebaseApp has to be set up first here, unlike Firebase Storage, whose getInstance
     * throws IllegalStateException when the default FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** Throws IllegalArgumentException for a URL of neither form. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl == null ? "" : fullUrl);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String path = null;
        if (scheme.equals("gs") && uri.getAuthority() != null) {
            path = uri.getPath();
        } else if (scheme.equals("http") || scheme.equals("https")) {
            // getPathSegments decodes each segment, so "o/fw%2Fa.bin" gives the one segment "fw/a.bin".
            List<String> s = uri.getPathSegments();
            if (s.size() >= 5 && s.get(0).equals("v0") && s.get(1).equals("b") && s.get(3).equals("o")) {
                StringBuilder b = new StringBuilder();
                for (int i = 4; i < s.size(); i++) b.append(i > 4 ? "/" : "").append(s.get(i));
                path = b.toString();
            }
        }
        while (path != null && path.startsWith("/")) path = path.substring(1);
        if (path == null || path.isEmpty() || Uri.parse("x:/" + path).getPathSegments().contains("..")) {
            throw new IllegalArgumentException("Not a Firebase Storage URL: " + fullUrl);
        }
        return new StorageReference(path);
    }
}
