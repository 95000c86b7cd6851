/*
 * Wraps the SQLite table "applist", reached through DataBaseHelper, with insert, lookup by id or
 * package name, filtered queries, sequence updates, deletes and row counts, and turns each result
 * row into a DbBean through createDbBean. One ReentrantReadWriteLock guards database access:
 * queries and counts take the shared read lock, so they can run at the same time, while inserts,
 * updates and deletes take the exclusive write lock. Each method that touches the database catches
 * any exception and returns its default value (0, false, null or an empty list), so failures show
 * only as those values. get(long) is the one method that turns a missing row into
 * BeanNotFoundException.
 */
package cn.com.tortevan.ott.launcher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.tortevan.ott.launcher.bean.DbBean;
import cn.com.tortevan.ott.launcher.exception.BeanNotFoundException;

import com.android.pc.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataBaseManager {

    /**
     * Logger used to trace adds, id lookups and removals.
     */
    private static final Logger logger = Logger.getLogger("DBManager");

    /**
     * Source of the readable and writable database handles, fetched again on each call.
     */
    private final DataBaseHelper dbHelper;

    private Lock readLock;
    private Lock writeLock;

    public DataBaseManager(Context context) {
        dbHelper = new DataBaseHelper(context);

        // Both locks must come from this one instance, or readers would not be shut out while a
        // writer works.
        ReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    /**
     * Reads the row at the cursor's current position by column name, so callers must already have
     * moved it onto a valid row.
     */
    private DbBean createDbBean(Cursor curCursor) {
        int id = curCursor.getInt(curCursor.getColumnIndex("id"));
        String pkgName = curCursor.getString(curCursor.getColumnIndex("pkgname"));
        String name = curCursor.getString(curCursor.getColumnIndex("name"));
        int sequence = curCursor.getInt(curCursor.getColumnIndex("sequence"));
        int row = curCursor.getInt(curCursor.getColumnIndex("row"));
        int column = curCursor.getInt(curCursor.getColumnIndex("column"));

        DbBean bean = new DbBean();
        bean.setId(id);
        bean.setPkgName(pkgName);
        bean.setName(name);
        bean.setSequence(sequence);
        bean.setRow(row);
        bean.setColumn(column);
        bean.setName(name);
        return bean;
    }

    /**
     * 添加数据
     *
     * @param bean
     * @return res > 0
     */
    public long add(DbBean bean) {
        // Logged before the lock is taken, so this line runs even when the insert later fails.
        logger.d("add bean to db " + bean.toString());

        writeLock.lock();
        long res = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pkgname", bean.getPkgName());
            values.put("name", bean.getName());
            values.put("sequence", bean.getSequence());
            // insert returns the new row id, or -1 on failure. The id is written back into the
            // bean so that a later update(bean) targets this row. If an exception is caught, res
            // stays 0.
            res = db.insert("applist", null, values);
            bean.setId(res);
            logger.d("id:" + res);
        } catch (Exception e) {

        } finally {
            writeLock.unlock();
        }
        return res;
    }

    /**
     * 获取特定ID数据
     *
     * @param id
     * @return
     * @throws BeanNotFoundException
     */
    public DbBean get(long id) throws BeanNotFoundException {
        DbBean appBean = null;
        Cursor curCursor = null;

        logger.d("get bean,id=" + id);

        readLock.lock();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Matches at most one row by id; moveToFirst is false when none exists, which leaves
            // appBean null.
            curCursor = db.query("applist", null, "id=?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (null != curCursor) {
                if (curCursor.moveToFirst()) {
                    appBean = createDbBean(curCursor);
                }
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed before the read lock is released, on both the normal and the
            // exception path.
            if (null != curCursor) {
                curCursor.close();
            }
            readLock.unlock();
        }
        // Checked after the lock is released, so a query that threw also ends in
        // BeanNotFoundException.
        if (null == appBean) {
            throw new BeanNotFoundException();
        }
        return appBean;
    }

    /**
     * 获取特定包名数据
     *
     * @param pkgName
     * @return
     */
    public DbBean get(String pkgName) {
        DbBean dbBean = null;
        Cursor curCursor = null;

        readLock.lock();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            curCursor = db.query("applist", null, "pkgname=?", new String[]{pkgName}, null, null, null, null);
            if (null != curCursor) {
                if (curCursor.moveToFirst()) {
                    // Each row overwrites dbBean, so when several rows share a package the last
                    // one read is returned; the result is null when none match.
                    do {
                        dbBean = createDbBean(curCursor);
                    } while (curCursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != curCursor) {
                curCursor.close();
            }
            readLock.unlock();
        }
        return dbBean;
    }

    /**
     * Works only on the given list, with no database access and no lock. It returns 0 for an empty
     * list or when no sequence is positive; for sequences 3, 7 and 5 it returns 7.
     */
    public int getMaxSequence(List<DbBean> dbBeans) {
        int maxSequence = 0;
        for (DbBean bean : dbBeans) {
            if (bean.getSequence() > maxSequence) {
                maxSequence = (int) bean.getSequence();
            }
        }
        return maxSequence;
    }

    /**
     * 获取数据列表
     *
     * @return
     */
    public List<DbBean> gets() {
        Cursor curCursor = null;

        readLock.lock();
        List<DbBean> beans = new ArrayList<DbBean>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // No selection and no ORDER BY, so every row comes back in whatever order SQLite
            // yields.
            curCursor = db.query("applist", null, null, null, null, null, null, null);
            if (null != curCursor) {
                if (curCursor.moveToFirst()) {
                    do {
                        beans.add(createDbBean(curCursor));
                    } while (curCursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != curCursor) {
                curCursor.close();
            }
            readLock.unlock();
        }
        return beans;
    }

    /**
     * 获取数据列表，根据条件去查询
     *
     * @param pkgName
     * @param key
     * @param value
     * @return
     */
    public List<DbBean> gets(String pkgName, String key, String value) {
        Cursor curCursor = null;

        readLock.lock();
        List<DbBean> beans = new ArrayList<DbBean>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // First pass matches a quoted JSON-style pair in the value column. With key "type" and
            // value "tv", the pattern is %"type":"tv"%.
            curCursor = db.query("applist", null, "pkgname=? and value like ?", new String[]{pkgName, "%\""+key+ "\":\"" +value + "\"%"}, null, null, null, null);
            if (null != curCursor) {
                if (curCursor.moveToFirst()) {
                    do {
                        beans.add(createDbBean(curCursor));
                    } while (curCursor.moveToNext());
                }
            }
            // Second pass runs only when the quoted form found nothing. It tries the unquoted form
            // used for numbers or booleans: key "count" and value 5 give %"count":5%.
            if (beans.isEmpty()) {
                if (null != curCursor) {
                    // The first cursor is closed here because curCursor is about to be reassigned,
                    // and the finally block closes only the last one.
                    curCursor.close();
                }
                curCursor = db.query("applist", null, "pkgname=? and value like ?", new String[]{pkgName, "%\"" + key + "\":" +value + "%"}, null, null, null, null);
                if (null != curCursor) {
                    if (curCursor.moveToFirst()) {
                        do {
                            beans.add(createDbBean(curCursor));
                        } while (curCursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != curCursor) {
                curCursor.close();
            }
            readLock.unlock();
        }
        return beans;
    }

    /**
     * 数据是否空了
     *
     * @return
     */
    public boolean isEmpty() {
        // Costs a full count query rather than a single-row check.
        return size() == 0;
    }

    /**
     * 对应包名的数据是否空了
     *
     * @param pkgName
     * @return
     */
    public boolean isEmpty(String pkgName) {
        return size(pkgName) == 0;
    }

    /**
     * 更新
     *
     * @param bean
     * @return
     */
    public boolean update(DbBean bean) {
        writeLock.lock();
        int res = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // An id of 0 means the bean was never inserted, since add writes the new id back. The
            // write lock is reentrant, so add can lock again on this thread, and the finally block
            // still releases this method's own hold after the early return.
            if (bean.getId() == 0) {
                Log.d("db", "bean not exists in db");
                return add(bean) > 0;
            }
            ContentValues values = new ContentValues();
            // Only the sequence column changes; name and package name are left as stored.
            values.put("sequence", bean.getSequence());
            res = db.update("applist", values, "id=?", new String[] {String.valueOf(bean.getId())});
        } catch (Exception e) {

        } finally {
            writeLock.unlock();
        }
        return res > 0;
    }

    /**
     * 根据包名更新排序号
     *
     * @param
     * @return
     */
    public boolean update(String pkgName, long sequence) {

        writeLock.lock();
        int res = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sequence", sequence);
            // Updates every row with that package name; the result is true if at least one row
            // changed.
            res = db.update("applist", values, "pkgname=?", new String[] {pkgName});
        } catch (Exception e) {

        } finally {
            writeLock.unlock();
        }
        return res > 0;
    }

    /**
     * 删除数据记录
     *
     * @param id
     * @return
     */
    public boolean remove(long id) {
        logger.d("remove bean,id=" + id);

        writeLock.lock();
        int res = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // res is the number of rows deleted, so the result is false when the id did not exist.
            res = db.delete("applist", "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {

        } finally {
            writeLock.unlock();
        }
        return res > 0;
    }

    /**
     * 根据包名删除 数据记录
     *
     * @param pkgName
     * @return
     */
    public boolean remove(String pkgName) {
        logger.d("remove bean,pkgName=" + pkgName);

        writeLock.lock();
        int res = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            res = db.delete("applist", "pkgname=?", new String[] {pkgName});
        } catch (Exception e) {

        } finally {
            writeLock.unlock();
        }
        return res > 0;
    }

    /**
     * 删除所有数据记录
     *
     * @return
     */
    public boolean remove() {
        int res = 0;
        logger.d("remove all beans");

        writeLock.lock();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The where clause "1" matches every row and makes delete return the number of rows
            // removed, so an already empty table gives false.
            res = db.delete("applist", "1", null);
        } catch (Exception e) {

        } finally {
            writeLock.unlock();
        }
        return res > 0;
    }

    /**
     * 根据包名和值查询
     *
     * @param pkgName
     * @param value
     * @return
     */
    public List<DbBean> query(String pkgName, String value) {
        Cursor curCursor = null;

        readLock.lock();
        List<DbBean> beans = new ArrayList<DbBean>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Plain substring match anywhere in the value column, within rows of the given
            // package.
            curCursor = db.query("applist", null, "pkgname=? and value like ?", new String[]{pkgName, "%" + value + "%"}, null, null, null, null);
            if (null != curCursor) {
                if (curCursor.moveToFirst()) {
                    do {
                        beans.add(createDbBean(curCursor));
                    } while (curCursor.moveToNext());
                }

            }
        } catch (Exception e) {

        } finally {
            if (null != curCursor) {
                curCursor.close();
            }
            readLock.unlock();
        }
        return beans;
    }

    /**
     * 返回库里所有数据记录数目
     *
     * @return
     */
    public int size() {
        int res = 0;
        readLock.lock();
        Cursor curCursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only the id column is fetched, because only the cursor's row count is used.
            curCursor = db.query("applist", new String[]{"id"}, null, null, null, null, null, null);
            if (null != curCursor) {
                res = curCursor.getCount();
            }

        } catch (Exception e) {

        } finally {
            if (null != curCursor) {
                curCursor.close();
            }
            readLock.unlock();
        }
        return res;
    }

    /**
     * 返回对应包名的数据记录数目
     *
     * @param pkgName
     * @return
     */
    public int size(String pkgName) {
        int res = 0;
        readLock.lock();
        Cursor curCursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Same count as size(), limited to rows with the given package name.
            curCursor = db.query("applist", new String[]{"id"}, "pkgname=?", new String[] {pkgName}, null, null, null, null);
            if (null != curCursor) {
                res = curCursor.getCount();
            }

        } catch (Exception e) {

        } finally {
            if (null != curCursor) {
                curCursor.close();
            }
            readLock.unlock();
        }
        return res;
    }
}
