// Stand-in for Realm's io.realm.RealmQuery: filters one class's stored objects by field values;
// not the real library. Conditions name the model's Java fields, as Realm's do.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Each find or count scans this class's stored objects, keeping those whose fields equal every
 * condition's value.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Field> conditionFields = new ArrayList<>();
    private final List<Object> conditionValues = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Unlike Realm, which rejects fields of other types, any stored field is accepted.
        return addCondition(RealmStore.findField(clazz, fieldName), value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(RealmStore.findField(clazz, fieldName), value);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, run());
    }

    public long count() {
        return run().size();
    }

    private RealmQuery<E> addCondition(Field field, Object value) {
        conditionFields.add(field);
        conditionValues.add(value);
        return this;
    }

    private List<E> run() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store.objectsOf(clazz)) {
                if (matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < conditionFields.size(); i++) {
            Object actual = RealmStore.read(conditionFields.get(i), object);
            if (!Objects.equals(actual, conditionValues.get(i))) {
                return false;
            }
        }
        return true;
    }
}
