// Stand-in for Firebase Firestore's entry point (not served here). The documents come from a
// folder on this machine named by the Java system property firebase.stub.dir:
//   <firebase.stub.dir>/firestore/<collection path>/<document id>.json
// each file one JSON object (the document's fields). Nothing is built into the code.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** A collection by its path ("firmwares", or "a/doc/b" for a subcollection). */
    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be empty");
        }
        // No segment check here; real Firestore rejects a path with an even number of segments.
        return new CollectionReference(collectionPath);
    }
}
