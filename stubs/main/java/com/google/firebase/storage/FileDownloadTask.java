// Stand-in for Firebase Storage's FileDownloadTask (not served here): copies the file behind a
// storage reference (<firebase.stub.dir>/storage/<path>, see StorageReference) to a local file
// for real, reporting progress per 16 KiB block. The copy is done when getFile returns; the
// progress, success and failure listeners are then called in order on the main thread.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /** How far the download has come. */
    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    FileDownloadTask(File source, File destination) {
        try {
            if (source == null) {
                throw new IllegalStateException("Storage stand-in: system property firebase.stub.dir is not set");
            }
            if (!source.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + source);
            }
            long total = source.length();
            long done = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(destination)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    reportProgress(new TaskSnapshot(done, total));
                }
            }
            succeed(new TaskSnapshot(done, total));
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }
}
