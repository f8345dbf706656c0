/*
 * Base for data-access classes that keeps writes from overlapping reads. Each public operation is
 * final: it takes the shared lock, calls its protected do* hook and releases the lock in a finally
 * block. insert, update and delete take the exclusive write lock. queryAll, queryFirst and count
 * take the read lock, so reads may overlap each other but never a write. Subclasses supply only
 * the hooks.
 */
package com.zaltatro.android.ringtone.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class  AbstractDao<T> {

    protected Context context;
    /**
     * Static, so one lock guards every instance of every subclass, whatever its entity type: a
     * write in one DAO blocks reads in all others.
     */
    protected static final ReadWriteLock lock = new ReentrantReadWriteLock();

    public AbstractDao(Context context) {
        this.context = context;
    }

    public final long insert(T entity) {
        // The unlock is in a finally block, so an exception thrown from doInsert does not leave
        // the write lock held.
        lock.writeLock().lock();
        try {
            return doInsert(entity);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final long update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.writeLock().lock();
        try {
            return doUpdate(values, whereClause, whereArgs);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final long delete(String whereClause, String[] whereArgs) {
        lock.writeLock().lock();
        try {
            return doDelete(whereClause, whereArgs);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final List<T> queryAll(String selection, String[] selectionArgs, String sortOrder) {
        lock.readLock().lock();
        try {
            return doQuery(selection, selectionArgs, sortOrder);
        } finally {
            lock.readLock().unlock();
        }
    }

    public final T queryFirst(String selection, String[] selectionArgs) {
        lock.readLock().lock();
        try {
            return doQueryFirst(selection, selectionArgs);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 记录数
     */
    public final int count(String selection, String[] selectionArgs) {
        int i;
        lock.readLock().lock();
        try {
            // The result is held in a local and returned after the finally block releases the read
            // lock; an exception from doCount still unlocks and then propagates to the caller.
            i = doCount(selection, selectionArgs);
        } finally {
            lock.readLock().unlock();
        }
        return i;
    }

    /**
     * Unlike the do* hooks, queryPage has no final wrapper here, so calls reach it without taking
     * the lock.
     */
    protected abstract List<T> queryPage(String selection, String[] selectionArgs, String sortOrder, int limit);

    protected abstract long doUpdate(ContentValues values, String whereClause, String[] whereArgs);

    protected abstract long doInsert(T entity);

    /**
     * doQuery查询数据库全部数据
     *
     * @param selection    sql where条件参数
     * @param selectionArgs where条件参数
     * @param sortOrder    排序参数
     * @return 查找的数据List
     */
    protected abstract List<T> doQuery(String selection, String[] selectionArgs, String sortOrder);

    protected abstract long doDelete(String whereClause, String[] whereArgs);

    /**
     * @return 第一条满足数据条件
     */

    protected abstract T doQueryFirst(String selection, String[] selectionArgs);

    protected abstract int doCount(String selection, String[] selectionArgs);
}
