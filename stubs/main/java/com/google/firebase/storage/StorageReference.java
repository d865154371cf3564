// Stand-in for Firebase Storage's StorageReference (not served here): a path in the bucket,
// whose object is the file <firebase.stub.dir>/storage/<path> on this machine (system property
// firebase.stub.dir).
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Downloads the object to the given file. */
    public FileDownloadTask getFile(File destinationFile) {
        String root = System.getProperty("firebase.stub.dir");
        File source = root == null || root.isEmpty() ? null : new File(new File(root, "storage"), path);
        return new FileDownloadTask(source, destinationFile);
    }
}
