// Stand-in for Realm's io.realm.RealmObject: the base class of the app's stored models; not the real library.
package io.realm;

public abstract class RealmObject {

    // The store this object is kept in, or null while it is unmanaged (made with new) or deleted.
    RealmStore realmStore;
}
