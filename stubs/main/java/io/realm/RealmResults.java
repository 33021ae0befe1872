// Stand-in for Realm's io.realm.RealmResults: a read-only list of the objects a query found; not
// the real library. Unlike Realm's live results it is a snapshot taken when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final List<E> items;

    RealmResults(RealmStore store, List<E> items) {
        this.store = store;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Removes every object of these results from the store (and from the lists and links of the
     * objects that remain), then empties the results.
     * Returns whether anything was deleted.
     */
    public boolean deleteAllFromRealm() {
        synchronized (store) {
            if (items.isEmpty()) {
                return false;
            }
            store.delete(items);
            items.clear();
            return true;
        }
    }
}
