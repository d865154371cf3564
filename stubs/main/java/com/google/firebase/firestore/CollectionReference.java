// Stand-in for Firebase Firestore's CollectionReference: a query over all documents of one
// collection (see FirebaseFirestore for where they are read from).
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path, Collections.emptyList(), Collections.emptyList());
    }
}
