package com.zaltatro.android.ringtone.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base class whose public operations wrap the abstract do* methods with one read/write lock.
 * Writes are exclusive, and reads may run in parallel with each other.
 */
public abstract class  AbstractDao<T> {

    protected Context context;
    /**
     * The lock is static, so it is shared by every DAO subclass. A write in any DAO blocks reads
     * in all of them.
     */
    protected static final ReadWriteLock lock = new ReentrantReadWriteLock();

    public AbstractDao(Context context) {
        this.context = context;
    }

    public final long insert3(T entity) {
        // The unlock is not in a finally block, so an exception thrown from doInsert leaves the
        // write lock held.
        lock.writeLock().lock();
        long id = doInsert(entity);
        lock.writeLock().unlock();
        return id;
    }

    public final long update3(ContentValues values, String whereClause, String[] whereArgs) {
        lock.writeLock().lock();
        long num = doUpdate(values, whereClause, whereArgs);
        lock.writeLock().unlock();
        return num;
    }

    public final long delete2(String whereClause, String[] whereArgs) {
        lock.writeLock().lock();
        long num = doDelete(whereClause, whereArgs);
        lock.writeLock().unlock();
        return num;
    }

    public final List<T> queryAll(String selection, String[] selectionArgs, String sortOrder) {
        // Many readers can hold this at once, but none can hold it while a writer does.
        lock.readLock().lock();
        List<T> list = doQuery(selection, selectionArgs, sortOrder);
        lock.readLock().unlock();
        return list;
    }

    public final T queryFirst(String selection, String[] selectionArgs) {
        lock.readLock().lock();
        T t = doQueryFirst(selection, selectionArgs);
        lock.readLock().unlock();
        return t;
    }

    /**
     * 记录数
     */
    public final int count(String selection, String[] selectionArgs) {
        int i;
        lock.readLock().lock();
        i = doCount(selection, selectionArgs);
        lock.readLock().unlock();
        return i;
    }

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
