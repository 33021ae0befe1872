// Stand-in for Realm's io.realm.RealmObject: the base class of the app's stored models; not the real library.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    // The store this object is kept in, or null while it is unmanaged (made with new) or deleted.
    RealmStore realmStore;

    /** False once deleted; unlike Realm's, also false for an object that was never stored. */
    public final boolean isValid() {
        return realmStore != null;
    }

    /** Removes this object from its store, as RealmResults.deleteAllFromRealm does for many. */
    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        synchronized (store) {
            store.delete(Collections.singletonList(this));
        }
    }
}
