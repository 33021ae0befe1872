// Stand-in for Realm's io.realm.RealmList: a plain list of model objects; not the real library.
// A managed object's RealmList fields are set to new empty lists by the store (see RealmStore).
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
