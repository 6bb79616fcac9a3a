// Stand-in for Cloud Storage for Firebase's StorageReference (no registry serves the Firebase
// SDK): an object is a file under the local bucket folder; its download URL is that file's
// file: URI.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Maps each reference to a path under the local bucket and runs every upload, download URL lookup
 * and delete synchronously on the caller's thread, returning tasks already settled with the result
 * or an IOException, whereas the real SDK works over the network and fails with StorageException.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(part);
        }
        return new StorageReference(p.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(FirebaseStorage.getInstance().bucket(), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            write(new java.io.ByteArrayInputStream(bytes));
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this, bytes.length)));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public UploadTask putFile(Uri uri) {
        try (InputStream in = com.google.firebase.LocalFirebase.appContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException(String.valueOf(uri));
            long size = write(in);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this, size)));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    private long write(InputStream in) throws IOException {
        File f = file();
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        long size = 0;
        try (OutputStream out = new FileOutputStream(f)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; size += n) out.write(buf, 0, n);
        }
        return size;
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        return Tasks.forResult(Uri.fromFile(f));
    }

    public Task<Void> delete() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        if (!f.delete()) return Tasks.forException(new IOException("Cannot delete " + getPath()));
        return Tasks.forResult(null);
    }
}
