package com.google.firebase.database;

import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database (stubs/): one tree of values for the whole process,
 * kept as database.json in FirebaseStorage.folder(). Listeners are called at once, on the
 * caller's thread. Paths are "" for the root and "/a/b" below it.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<ValueEventListener, String> valueListeners = new LinkedHashMap<>();
    private final Map<ChildEventListener, String> childListeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private File file() {
        return new File(FirebaseStorage.folder(), "database.json");
    }

    private JSONObject readTree() {
        try {
            if (!file().exists()) {
                return new JSONObject();
            }
            RandomAccessFile in = new RandomAccessFile(file(), "r");
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new JSONObject(new String(bytes, "UTF-8"));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** The value at path: a JSONObject, a plain value, or null. */
    Object read(String path) {
        Object node = readTree();
        for (String key : path.substring(Math.min(1, path.length())).split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
        }
        return node;
    }

    /** Stores value (a JSON value) at path, below the root, then tells the listeners. */
    void write(String path, Object value) {
        JSONObject tree = readTree();
        String[] keys = path.substring(1).split("/");
        String last = keys[keys.length - 1];
        JSONObject node = tree;
        try {
            for (int i = 0; i < keys.length - 1; i++) {
                if (node.optJSONObject(keys[i]) == null) {
                    node.put(keys[i], new JSONObject());
                }
                node = node.getJSONObject(keys[i]);
            }
            boolean added = !node.has(last);
            node.put(last, value);
            file().getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file());
            out.write(tree.toString().getBytes("UTF-8"));
            out.close();
            for (Map.Entry<ValueEventListener, String> e : valueListeners.entrySet()) {
                if ((path + "/").startsWith(e.getValue() + "/") || (e.getValue() + "/").startsWith(path + "/")) {
                    e.getKey().onDataChange(new DataSnapshot(read(e.getValue())));
                }
            }
            for (Map.Entry<ChildEventListener, String> e : childListeners.entrySet()) {
                // Only a write to a new key exactly one level below the listened path counts, and
                // onChildChanged, onChildRemoved and onChildMoved are never called, unlike
                // Firebase, which reports every change to the children.
                if (added && path.equals(e.getValue() + "/" + last)) {
                    e.getKey().onChildAdded(new DataSnapshot(value), null);
                }
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    void addValueListener(String path, ValueEventListener listener) {
        valueListeners.put(listener, path);
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    void removeListener(Object listener) {
        valueListeners.remove(listener);
        childListeners.remove(listener);
    }

    /** The listener hears the children added from now on. */
    void addChildListener(String path, ChildEventListener listener) {
        // Existing children are not reported, unlike Firebase, which calls onChildAdded once for
        // each child already there before reporting new ones.
        childListeners.put(listener, path);
    }
}
