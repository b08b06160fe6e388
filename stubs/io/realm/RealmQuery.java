// Stands in for Realm's io.realm.RealmQuery: conditions on a model's fields, named as in the model.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Conditions are joined with "and"; a condition on a path through a list field holds when any
 * element meets it.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    // The results this query narrows, or null to read the whole class.
    private final RealmResults<E> base;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type, RealmResults<E> base) {
        this.realm = realm;
        this.type = type;
        this.base = base;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE)
            return add(fieldName, v -> value != null && v instanceof String && value.equalsIgnoreCase((String) v));
        return add(fieldName, v -> Objects.equals(value, v));
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return compare(fieldName, value, c -> c == 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compare(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compare(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, c -> c <= 0);
    }

    private RealmQuery<E> compare(String fieldName, int value, IntPredicate test) {
        return add(fieldName, v -> v instanceof Number && test.test(Long.compare(((Number) v).longValue(), value)));
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        conditions.add(object -> RealmObject.values(object, fieldName).stream().anyMatch(test));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, this, fieldName, sortOrder);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    Class<E> type() {
        return type;
    }

    /**
     * The matching rows as they are now, in stored order.
     */
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (E object : base != null ? new ArrayList<>(base) : Realm.rows(type))
            if (conditions.stream().allMatch(condition -> condition.test(object)))
                rows.add(object);
        return rows;
    }
}
