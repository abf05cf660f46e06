// Stand-in for Realm's RealmResults (see Realm.java): the rows a RealmQuery found, as a List; deleteAllFromRealm
// marks them for deletion at the next commitTransaction of the Realm that made the query.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    final List<E> items = new ArrayList<>();
    private final Map<E, Long> ids = new IdentityHashMap<>();

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    void add(long id, E item) {
        items.add(item);
        ids.put(item, id);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public E last() {
        return items.get(items.size() - 1);
    }

    /** The rows are read when the query runs, so they are always loaded. */
    public boolean load() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        for (E item : items) realm.deleted.add(ids.get(item));
        boolean any = !items.isEmpty();
        items.clear();
        return any;
    }
}
