// Stand-in for Firebase Firestore's Query (not served here): equality filters and sort orders
// applied for real to the documents of a collection, which are read from
// <firebase.stub.dir>/firestore/<collection path>/<document id>.json (system property
// firebase.stub.dir). get() returns a real play-services Task, so the listeners run on the main
// thread. A missing collection folder gives an empty result, as an empty collection does; an
// unset property or an unreadable file fails the Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    /**
     * Firestore also has DESCENDING.
     */
    public enum Direction { ASCENDING }

    private final String path;
    private final List<Object[]> filters;   // {field, value}
    private final List<Object[]> orders;    // {field, Direction}

    Query(String path, List<Object[]> filters, List<Object[]> orders) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
    }

    /** Only documents whose field equals the value (numbers compare by value: 1 equals 1.0). */
    public Query whereEqualTo(String field, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[] {field, value});
        return new Query(path, f, orders);
    }

    /** Sorts by the field; documents without it are left out, as Firestore does. */
    public Query orderBy(String field, Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[] {field, direction});
        return new Query(path, filters, o);
    }

    /**
     * The Task is already complete when it is returned, whereas real Firestore completes it later
     * from cache or server.
     */
    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        try {
            source.setResult(new QuerySnapshot(run()));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    // ------------------------------------------------------------------------------------------

    private List<DocumentSnapshot> run() throws IOException, JSONException {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot doc : readCollection()) {
            if (matches(doc)) result.add(doc);
        }
        Comparator<DocumentSnapshot> order = null;
        for (Object[] o : orders) {
            final String field = (String) o[0];
            Comparator<DocumentSnapshot> c = (a, b) -> compareValues(a.get(field), b.get(field));
            order = order == null ? c : order.thenComparing(c);
        }
        // Documents equal in every order, or with no order given, go by document id.
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::id);
        result.sort(order == null ? byId : order.thenComparing(byId));
        return result;
    }

    private boolean matches(DocumentSnapshot doc) {
        for (Object[] f : filters) {
            Object value = doc.get((String) f[0]);
            // A field stored as JSON null reads as null here, so whereEqualTo(field, null) never
            // matches, while Firestore matches explicit null values.
            if (value == null || !valuesEqual(value, f[1])) return false;
        }
        for (Object[] o : orders) {
            // This also drops documents whose field is an explicit null, which Firestore keeps and
            // sorts first.
            if (doc.get((String) o[0]) == null) return false;
        }
        return true;
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    /** Firestore's order of types: null, booleans, numbers, strings, then lists and maps. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        // Lists and maps tie here, whereas Firestore orders them by their contents.
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        if (v instanceof List) return 4;
        return 5;
    }

    private List<DocumentSnapshot> readCollection() throws IOException, JSONException {
        String root = System.getProperty("firebase.stub.dir");
        if (root == null || root.isEmpty()) {
            throw new IllegalStateException("Firestore stand-in: system property firebase.stub.dir is not set");
        }
        File dir = new File(new File(root, "firestore"), path);
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) return Collections.emptyList();
        Arrays.sort(files);
        List<DocumentSnapshot> docs = new ArrayList<>();
        for (File file : files) {
            if (!file.isFile()) continue;
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String id = file.getName().substring(0, file.getName().length() - ".json".length());
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) toJava(new JSONObject(text));
            docs.add(new DocumentSnapshot(id, data));
        }
        return docs;
    }

    /** JSON to the types Firestore hands out: Long or Double, String, Boolean, List, Map. */
    private static Object toJava(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(toJava(a.get(i)));
            return list;
        }
        if (json instanceof Integer || json instanceof Long || json instanceof Short || json instanceof Byte) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) return ((Number) json).doubleValue();
        return json;
    }
}
