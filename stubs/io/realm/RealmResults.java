// Stands in for Realm's io.realm.RealmResults: a live result that reads the store again after each change.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The rows are those of the query at the latest change, so writes committed after the results
 * were taken show up in them, and a row deleted in a transaction leaves them at once.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private List<E> rows;
    private int rowsVersion;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    Class<E> type() {
        return query.type();
    }

    private List<E> rows() {
        int current = Realm.version();
        if (rows == null || rowsVersion != current) {
            List<E> found = query.rows();
            if (sortField != null) {
                Comparator<E> order = (a, b) -> compare(RealmObject.values(a, sortField).get(0),
                        RealmObject.values(b, sortField).get(0));
                found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            }
            rows = found;
            rowsVersion = current;
        }
        return rows;
    }

    /**
     * Nulls first; strings alphabetically with either letter case, then upper before lower case.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof String && b instanceof String) {
            int c = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * The largest value of a number field, or null when there are no rows.
     */
    public Number max(String fieldName) {
        Long max = null;
        for (E object : rows())
            for (Object value : RealmObject.values(object, fieldName))
                if (value instanceof Number && (max == null || ((Number) value).longValue() > max))
                    max = ((Number) value).longValue();
        return max;
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, query, fieldName, sortOrder);
    }

    /**
     * A query over these results.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, type(), this);
    }

    public void deleteFromRealm(int location) {
        Realm.delete(get(location));
    }

    public boolean deleteLastFromRealm() {
        Realm.checkInTransaction();
        if (isEmpty())
            return false;
        Realm.delete(get(size() - 1));
        return true;
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        List<E> all = new ArrayList<>(rows());
        for (E object : all)
            Realm.delete(object);
        return !all.isEmpty();
    }

    /**
     * The listener runs on this thread's looper after each commit that changed this model class.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.addListener(realm, this, listener);
    }
}
