package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Firebase's StorageReference (stubs/): the object at path is the file of that path
 * in FirebaseStorage.folder(); uploads and downloads copy it at once.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Stores the stream's bytes as this object and closes the stream. */
    public UploadTask putStream(InputStream stream) {
        File file = new File(FirebaseStorage.folder(), path);
        file.getParentFile().mkdirs();
        try {
            copy(stream, new FileOutputStream(file));
            return new UploadTask(new UploadTask.TaskSnapshot(file), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /** Copies this object into destination. */
    public FileDownloadTask getFile(File destination) {
        try {
            copy(new FileInputStream(new File(FirebaseStorage.folder(), path)), new FileOutputStream(destination));
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            // A missing object fails with FileNotFoundException, where Firebase fails with a
            // StorageException of code ERROR_OBJECT_NOT_FOUND.
            return new FileDownloadTask(null, e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
