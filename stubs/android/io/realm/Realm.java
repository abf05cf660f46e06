// Stand-in for Realm (io.realm.Realm, realm-android 2.x-4.x; no registry serves it): a small working
// replacement. Each RealmObject class's rows are kept as JSON in <app files dir>/default.realm.json, read
// and written by reflection over the class's declared non-static fields (String, long, int, boolean), so
// a new instance, and a new launch, sees what was committed. Edits are written at commitTransaction().
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Realm {
    private static Context context;
    private final List<RealmObject> created = new ArrayList<>();
    final Set<Long> deleted = new HashSet<>();
    private boolean closed;

    /** Keeps the latest non-null context; null keeps the one given before. */
    public static void init(Context c) {
        if (c != null) context = c.getApplicationContext();
        else if (context == null) throw new IllegalArgumentException("Non-null context required.");
    }

    public static Realm getDefaultInstance() {
        if (context == null) throw new IllegalStateException("Call Realm.init(Context) first.");
        // Each call gives a new instance with its own list of pending creates and deletes, unlike
        // Realm, which hands back one reference-counted instance per thread.
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(this, type);
    }

    public void beginTransaction() {
        checkOpen();
    }

    /** After close(), this instance refuses queries and transactions, as Realm's does. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    /**
     * Nothing here requires an open transaction, unlike Realm, which throws IllegalStateException
     * when createObject is called outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> type) {
        E object = newObject(type);
        created.add(object);
        return object;
    }

    /** Writes the objects made by createObject and drops the rows deleted since beginTransaction. */
    public void commitTransaction() {
        synchronized (Realm.class) {
            try {
                JSONObject db = read();
                for (String type : names(db)) {
                    JSONArray rows = db.getJSONArray(type), kept = new JSONArray();
                    for (int i = 0; i < rows.length(); i++) {
                        if (!deleted.contains(rows.getJSONObject(i).getLong("_id"))) kept.put(rows.getJSONObject(i));
                    }
                    db.put(type, kept);
                }
                for (RealmObject object : created) {
                    long id = db.optLong("_next") + 1;
                    JSONObject row = new JSONObject().put("_id", id);
                    for (Field f : fields(object.getClass())) row.put(f.getName(), f.get(object));
                    JSONArray rows = db.optJSONArray(object.getClass().getName());
                    db.put(object.getClass().getName(), (rows == null ? new JSONArray() : rows).put(row)).put("_next", id);
                }
                Files.write(file().toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException | IOException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        created.clear();
        deleted.clear();
    }

    private static List<String> names(JSONObject db) {
        List<String> names = new ArrayList<>();
        for (java.util.Iterator<String> it = db.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.startsWith("_")) names.add(key);
        }
        return names;
    }

    private static File file() {
        return new File(context.getFilesDir(), "default.realm.json");
    }

    static synchronized JSONObject read() throws JSONException, IOException {
        File f = file();
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    static <E> E newObject(Class<E> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Objects made here are detached copies, so setting their fields later stores nothing, unlike
     * Realm's managed objects, whose changes inside a transaction are saved at commit.
     */
    static <E> E fromRow(Class<E> type, JSONObject row) throws JSONException, IllegalAccessException {
        E object = newObject(type);
        for (Field f : fields(type)) {
            String n = f.getName();
            if (row.isNull(n)) continue;
            Class<?> t = f.getType();
            f.set(object, t == long.class ? (Object) row.getLong(n) : t == int.class ? (Object) row.getInt(n) : row.get(n));
        }
        return object;
    }
}
