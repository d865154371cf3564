// Stand-in for Firebase Firestore's DocumentSnapshot: one document's fields as read from its
// JSON file (numbers as Long or Double, objects as Map, arrays as List).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    /**
     * Package-private here; the public class gives the id through getId().
     */
    String id() {
        return id;
    }

    /** The field's value, or null when absent. A dotted path ("a.b") reaches into a map. */
    public Object get(String field) {
        Object value = data;
        for (String part : field.split("\\.", -1)) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /** The field as text, or null when absent; a field of another type is an error. */
    public String getString(String field) {
        Object value = get(field);
        if (value == null || value instanceof String) return (String) value;
        throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
    }

    /** The field as a number, or null when absent; a field of another type is an error. */
    public Double getDouble(String field) {
        Object value = get(field);
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).doubleValue();
        throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
    }
}
