// Stand-in for Firebase Storage's FileDownloadTask (not served here): copies the file behind a
// storage reference (<firebase.stub.dir>/storage/<path>, see StorageReference) to a local file
// for real, reporting progress per 16 KiB block. The copy is done when getFile returns; the
// progress listeners are then called on the main thread, and the success or failure listeners
// RESULT_DELAY_MS later by the main looper's clock, as a download over the network never ends
// before the app has drawn its next frame.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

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

    static final long RESULT_DELAY_MS = 50;

    /**
     * The whole copy runs here in the constructor on the calling thread, so getFile blocks until
     * the file is written, unlike Firebase Storage, which downloads in the background and returns
     * the task at once.
     */
    FileDownloadTask(File source, File destination) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        try {
            if (source == null) {
                throw new IllegalStateException("Storage stand-in: system property firebase.stub.dir is not set");
            }
            if (!source.isFile()) {
                // A missing object fails the task with FileNotFoundException here, whereas
                // Firebase Storage fails it with a StorageException.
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
            TaskSnapshot result = new TaskSnapshot(done, total);
            mainThread.postDelayed(() -> succeed(result), RESULT_DELAY_MS);
        } catch (IOException | RuntimeException e) {
            mainThread.postDelayed(() -> fail(e), RESULT_DELAY_MS);
        }
    }
}
