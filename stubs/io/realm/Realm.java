// Stands in for Realm's io.realm.Realm: one in-memory store shared by every instance of the process.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A handle on the store, one per thread and counted like Realm's: every getDefaultInstance needs
 * a close. Writes run inside a transaction; one thread at a time holds it. Other threads keep
 * reading the last committed rows until the commit.
 */
public class Realm {
    /** The body of a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object lock = new Object();
    private static final ReentrantLock writeLock = new ReentrantLock();
    private static final ThreadLocal<Realm> instances = new ThreadLocal<>();
    private static final ExecutorService asyncWriter = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RealmAsyncWriter");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<Listener> listeners = new ArrayList<>();

    private static RealmConfiguration defaultConfiguration;
    // Schema version the store was opened with, -1 before the first open.
    private static long storedVersion = -1;
    // Rows of each model class as last committed, and the writer's rows during a transaction.
    private static Map<Class<?>, List<RealmObject>> committed = new HashMap<>();
    private static Map<Class<?>, List<RealmObject>> working;
    // A copy of each committed object taken at beginTransaction, to find changes and roll back.
    private static Map<RealmObject, RealmObject> backup;
    // Moves on every change; results read the rows again when it has moved.
    private static volatile int version;

    private int openCount;

    private Realm() {
    }

    public static void init(Context context) {
        if (defaultConfiguration == null)
            defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null)
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        Realm realm = instances.get();
        if (realm == null) {
            migrate(defaultConfiguration);
            realm = new Realm();
            instances.set(realm);
        }
        realm.openCount++;
        return realm;
    }

    /**
     * Empties the store and forgets its schema version, as a fresh install has it.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // The configuration is ignored and the one store emptied; Realm deletes that
        // configuration's files and throws while any instance is open.
        synchronized (lock) {
            committed = new HashMap<>();
            listeners.clear();
            storedVersion = -1;
            version++;
        }
        return true;
    }

    private static void migrate(RealmConfiguration configuration) {
        synchronized (lock) {
            long wanted = configuration.schemaVersion;
            if (storedVersion > wanted)
                throw new IllegalArgumentException("Provided schema version " + wanted
                        + " is less than last set version " + storedVersion);
            if (storedVersion >= 0 && storedVersion < wanted) {
                if (configuration.migration == null)
                    throw new IllegalStateException("Migration is required from v" + storedVersion + " to v" + wanted);
                configuration.migration.migrate(new DynamicRealm(), storedVersion, wanted);
            }
            storedVersion = wanted;
        }
    }

    /**
     * The last open of this thread's instance drops it and its change listeners.
     */
    public void close() {
        // A close from another thread is not refused here, unlike Realm, which throws.
        if (--openCount > 0)
            return;
        if (instances.get() == this)
            instances.remove();
        synchronized (lock) {
            listeners.removeIf(listener -> listener.realm == this);
        }
    }

    /**
     * Results always read the latest rows, so there is nothing to bring up to date.
     */
    public void refresh() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread())
            throw new IllegalStateException("The Realm is already in a write transaction");
        writeLock.lock();
        synchronized (lock) {
            working = new HashMap<>();
            backup = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : committed.entrySet()) {
                working.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue())
                    backup.put(object, object.copy());
            }
        }
    }

    /**
     * Publishes the writer's rows and tells the listeners of each class whose rows changed, on
     * their own threads.
     */
    public void commitTransaction() {
        checkInTransaction();
        synchronized (lock) {
            Set<Class<?>> changed = new HashSet<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : working.entrySet())
                if (!unchanged(committed.get(entry.getKey()), entry.getValue()))
                    changed.add(entry.getKey());
            committed = working;
            working = null;
            backup = null;
            version++;
            for (Listener listener : listeners)
                if (changed.contains(listener.results.type()))
                    listener.handler.post(listener::notifyChange);
        }
        writeLock.unlock();
    }

    private static boolean unchanged(List<RealmObject> before, List<RealmObject> after) {
        if (before == null)
            return after.isEmpty();
        if (before.size() != after.size())
            return false;
        for (int i = 0; i < before.size(); i++)
            if (before.get(i) != after.get(i) || !RealmObject.same(after.get(i), backup.get(after.get(i))))
                return false;
        return true;
    }

    private void cancelTransaction() {
        checkInTransaction();
        synchronized (lock) {
            for (List<RealmObject> rows : working.values())
                for (RealmObject object : rows)
                    object.managed = false;
            for (Map.Entry<RealmObject, RealmObject> entry : backup.entrySet()) {
                entry.getKey().restore(entry.getValue());
                entry.getKey().managed = true;
            }
            working = null;
            backup = null;
            version++;
        }
        writeLock.unlock();
    }

    /**
     * Runs the body in a transaction on this thread; when it throws, its changes are undone.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Runs the body in a transaction on a background thread with that thread's own instance.
     */
    public void executeTransactionAsync(Transaction transaction) {
        // Errors are only printed and nothing is returned; Realm returns a RealmAsyncTask.
        asyncWriter.execute(() -> {
            Realm realm = getDefaultInstance();
            try {
                realm.executeTransaction(transaction);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                realm.close();
            }
        });
    }

    /**
     * Stores a copy of an unmanaged object and returns the copy; a stored object is returned as is.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object.managed)
            return object;
        @SuppressWarnings("unchecked")
        E copy = (E) object.copy();
        add(copy);
        return copy;
    }

    /**
     * The models declare no primary key, so only an object that is already stored can be
     * updated, and its changes are in the store already.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (!object.managed)
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass().getSimpleName());
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a public no-arg constructor", e);
        }
        add(object);
        return object;
    }

    private static void add(RealmObject object) {
        synchronized (lock) {
            working.computeIfAbsent(object.getClass(), type -> new ArrayList<>()).add(object);
            object.managed = true;
            version++;
        }
    }

    static void delete(RealmObject object) {
        checkInTransaction();
        synchronized (lock) {
            List<RealmObject> rows = working.get(object.getClass());
            if (rows != null && rows.remove(object))
                object.managed = false;
            version++;
        }
    }

    static void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread())
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    static int version() {
        return version;
    }

    /**
     * The rows of a class as this thread sees them: the writer sees its own changes.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (lock) {
            Map<Class<?>, List<RealmObject>> tables = writeLock.isHeldByCurrentThread() ? working : committed;
            List<RealmObject> rows = tables.get(clazz);
            return rows == null ? new ArrayList<>() : new ArrayList<>((List<E>) (List<?>) rows);
        }
    }

    static void addListener(Realm realm, RealmResults<?> results, RealmChangeListener<?> listener) {
        Looper looper = Looper.myLooper();
        if (looper == null)
            throw new IllegalStateException("You can't register a listener from a non-Looper thread");
        synchronized (lock) {
            listeners.add(new Listener(realm, results, listener, new Handler(looper)));
        }
    }

    private static class Listener {
        final Realm realm;
        final RealmResults<?> results;
        final RealmChangeListener<Object> listener;
        final Handler handler;

        @SuppressWarnings("unchecked")
        Listener(Realm realm, RealmResults<?> results, RealmChangeListener<?> listener, Handler handler) {
            this.realm = realm;
            this.results = results;
            this.listener = (RealmChangeListener<Object>) listener;
            this.handler = handler;
        }

        void notifyChange() {
            synchronized (lock) {
                if (!listeners.contains(this))
                    return;
            }
            listener.onChange(results);
        }
    }
}
