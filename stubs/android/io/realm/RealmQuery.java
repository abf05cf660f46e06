// Stand-in for Realm's RealmQuery (see Realm.java): equalTo conditions on String fields, answered from
// the committed rows by findAll / findAllSorted (ascending).
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final Map<String, String> equal = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        equal.put(field, value);
        return this;
    }

    /**
     * Rows are read from the file, so objects created or rows deleted in a still-open transaction
     * are not seen, and the results never change afterwards; Realm's queries include the
     * transaction's own changes and update themselves.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        try {
            JSONArray rows = Realm.read().optJSONArray(type.getName());
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                boolean match = true;
                for (Map.Entry<String, String> e : equal.entrySet()) {
                    String value = row.isNull(e.getKey()) ? null : row.getString(e.getKey());
                    match &= e.getValue() == null ? value == null : e.getValue().equals(value);
                }
                if (match) results.add(row.getLong("_id"), Realm.fromRow(type, row));
            }
        } catch (JSONException | IOException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(String fieldName) {
        RealmResults<E> results = findAll();
        results.items.sort((a, b) -> {
            try {
                Field f = type.getDeclaredField(fieldName);
                f.setAccessible(true);
                Comparable<Object> x = (Comparable<Object>) f.get(a), y = (Comparable<Object>) f.get(b);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        return results;
    }
}
