package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Firebase's DataSnapshot (stubs/): the value at a path when it was read. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The children in the order of their keys, as Firebase gives them. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            // Keys sort as plain strings, so "10" comes before "9", unlike Firebase, which puts
            // keys that read as 32-bit integers first, in numeric order.
            Collections.sort(keys);
            for (String key : keys) {
                children.add(new DataSnapshot(((JSONObject) value).opt(key)));
            }
        }
        return children;
    }

    /** A plain value as it is, or an object as a new bean of type filled through its setters. */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            return type.cast(value);
        }
        try {
            T bean = type.newInstance();
            for (Method setter : type.getMethods()) {
                String name = setter.getName();
                String key = name.length() > 3 ? Character.toLowerCase(name.charAt(3)) + name.substring(4) : "";
                if (name.startsWith("set") && ((JSONObject) value).has(key)) {
                    setter.invoke(bean, ((JSONObject) value).get(key));
                }
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
