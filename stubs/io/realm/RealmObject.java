// Stands in for Realm's io.realm.RealmObject: base of the stored models; fields are read by name through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RealmObject implements Cloneable {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /** True while this object is the one held by the store (what Realm calls managed). */
    boolean managed;

    /**
     * A detached copy, with copies of the objects in its list fields.
     */
    RealmObject copy() {
        try {
            RealmObject copy = (RealmObject) clone();
            copy.managed = false;
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                if (value instanceof List) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (List<?>) value)
                        list.add(element instanceof RealmObject ? ((RealmObject) element).copy() : element);
                    field.set(copy, list);
                }
            }
            return copy;
        } catch (CloneNotSupportedException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts back the field values of a copy taken earlier.
     */
    void restore(RealmObject copy) {
        for (Field field : fields(getClass()))
            set(field, this, get(field, copy));
    }

    /**
     * Whether two values are equal, comparing models and lists field by field.
     */
    static boolean same(Object a, Object b) {
        if (a instanceof RealmObject && b instanceof RealmObject) {
            if (a.getClass() != b.getClass())
                return false;
            for (Field field : fields(a.getClass()))
                if (!same(get(field, a), get(field, b)))
                    return false;
            return true;
        }
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            if (x.size() != y.size())
                return false;
            for (int i = 0; i < x.size(); i++)
                if (!same(x.get(i), y.get(i)))
                    return false;
            return true;
        }
        return Objects.equals(a, b);
    }

    /**
     * The values a field path names in an object; "subList.displayName" gives the name of every
     * element of the list field subList.
     */
    static List<Object> values(Object object, String path) {
        int dot = path.indexOf('.');
        Object value = get(field(object.getClass(), dot < 0 ? path : path.substring(0, dot)), object);
        if (dot < 0)
            return Collections.singletonList(value);
        List<Object> values = new ArrayList<>();
        if (value instanceof List) {
            for (Object element : (List<?>) value)
                if (element != null)
                    values.addAll(values(element, path.substring(dot + 1)));
        } else if (value != null) {
            values.addAll(values(value, path.substring(dot + 1)));
        }
        return values;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type))
            if (field.getName().equals(name))
                return field;
        throw new IllegalArgumentException("Field '" + name + "' not found in " + type.getSimpleName());
    }

    private static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Field field : t.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
                    continue;
                field.setAccessible(true);
                fields.add(field);
            }
            return fields;
        });
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
