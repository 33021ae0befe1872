// Stand-in for Realm's io.realm.Realm: an in-memory object store with the members this app calls;
// not the real library. Each Realm file (the default one is <filesDir>/default.realm, fixed by
// init) is kept as a RealmStore in a process-wide map, so stored objects outlive activities and
// Realm instances, but not the process.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static String defaultPath;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        defaultPath = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultPath == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        RealmStore store = STORES.get(defaultPath);
        if (store == null) {
            store = new RealmStore();
            STORES.put(defaultPath, store);
        }
        return new Realm(store);
    }

    /** Runs the transaction at once on this thread; other threads wait for it. */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        synchronized (store) {
            return store.create(clazz);
        }
    }

    /**
     * Stores the object itself (not a copy) together with the objects it links to, and returns it.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            store.storeGraph(object);
            return object;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }
}
