/*
 * Stand-in for Firebase Storage's UploadTask: the StorageTask of a putFile, whose snapshots tell the
 * bytes sent so far and the total.
 */
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    void progress(long bytesTransferred, long totalByteCount) {
        notifyProgress(new TaskSnapshot(bytesTransferred, totalByteCount));
    }

    void succeed(long totalByteCount) {
        source.setResult(new TaskSnapshot(totalByteCount, totalByteCount));
    }

    void fail(Exception e) {
        source.setException(e);
    }

    public static class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
