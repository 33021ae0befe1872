// Part of the stand-in for Realm (io.realm): the in-memory contents of one Realm file; not the
// real library. Objects are kept per class in the order they were stored, and are compared by
// identity, never with the models' own equals().
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RealmStore {

    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();

    /** A copy of the stored objects of exactly this class, in the order they were stored. */
    List<RealmObject> objectsOf(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        return list == null ? new ArrayList<RealmObject>() : new ArrayList<>(list);
    }

    /** Makes a new object whose RealmList fields all start as new empty lists, and stores it. */
    <E extends RealmObject> E create(Class<E> clazz) {
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(
                    clazz.getName() + " needs a no-argument constructor.", e);
        }
        for (Field field : persistedFields(clazz)) {
            if (RealmList.class.isAssignableFrom(field.getType())) {
                write(field, object, new RealmList<RealmObject>());
            }
        }
        keep(object);
        return object;
    }

    /**
     * Stores an object along with every object it links to, directly or through its lists, that
     * is not stored yet. Null RealmList fields become empty lists.
     */
    void storeGraph(RealmObject object) {
        if (object.realmStore == this) {
            return;
        }
        keep(object);
        for (Field field : persistedFields(object.getClass())) {
            Object value = read(field, object);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                if (value == null) {
                    write(field, object, new RealmList<RealmObject>());
                } else {
                    for (Object element : (RealmList<?>) value) {
                        if (element != null) {
                            storeGraph((RealmObject) element);
                        }
                    }
                }
            } else if (value instanceof RealmObject) {
                storeGraph((RealmObject) value);
            }
        }
    }

    /**
     * Removes the given objects from the store. As in Realm, they also leave every list of the
     * remaining objects, and links to them become null.
     */
    void delete(Collection<? extends RealmObject> doomed) {
        final Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        for (RealmObject object : doomed) {
            if (object.realmStore == this) {
                gone.add(object);
            }
        }
        for (List<RealmObject> list : objects.values()) {
            list.removeIf(gone::contains);
        }
        for (RealmObject object : gone) {
            object.realmStore = null;
        }
        for (List<RealmObject> list : objects.values()) {
            for (RealmObject object : list) {
                for (Field field : persistedFields(object.getClass())) {
                    Object value = read(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (value instanceof RealmObject && gone.contains(value)) {
                        write(field, object, null);
                    }
                }
            }
        }
    }

    private void keep(RealmObject object) {
        List<RealmObject> list = objects.get(object.getClass());
        if (list == null) {
            list = new ArrayList<>();
            objects.put(object.getClass(), list);
        }
        list.add(object);
        object.realmStore = this;
    }

    /** The instance fields a model declares, from its own class up to (not including) RealmObject. */
    static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field findField(Class<?> clazz, String name) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException(
                "Invalid field name '" + name + "' for " + clazz.getSimpleName() + ".");
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
