/*
 * Stores and reads app rows in the applist table through DataBaseHelper, guarding each database
 * access with one read-write lock. Writes (add, remove, update) take the write lock and reads take
 * the read lock, so reads can run together but never alongside a write. Each method asks the
 * helper for the database on each call, closes its cursor in a finally block, and turns exceptions
 * into a neutral result (0, false, null or an empty list). The exception is get(long), which
 * throws BeanNotFoundException. Rows become DbBean objects through createDbBean.
 */
package cn.com.tortevan.ott.launcher.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.tortevan.ott.launcher.bean.DbBean;
import cn.com.tortevan.ott.launcher.db.DataBaseHelper;
import cn.com.tortevan.ott.launcher.exception.BeanNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 
 *<b><code>DataBaseManager</code></b>
 *<p>
 * 此类提供数据库的 增删改查等操作
 */
public class DataBaseManager {

	private static final String TAG = "DBManager";
	/** 数据库辅助类 */
	private final DataBaseHelper dbHelper;
	/**
	 * Both locks come from the same ReentrantReadWriteLock made in the constructor, so they
	 * exclude each other.
	 */
	private Lock readLock;
	private Lock writeLock;

	public DataBaseManager(Context context) {
		dbHelper = new DataBaseHelper(context);
		ReadWriteLock lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();
	}
	/**获取列表中的最大序列号*/
	public int getMaxSequence(List<DbBean> dbList) {
		// Starting at 0 means an empty list, or one whose sequences are all 0 or less, returns 0;
		// the long sequence is cast to int.
		int sequence = 0;
		for (DbBean bean : dbList) {
			if (bean.getSequence() > sequence) {
				sequence = (int) bean.getSequence();
			}
		}
		return sequence;
	}

	/**
	 * 将 DbBean 持久化到数据库中去
	 * @param bean 插入到数据库中的信息
	 * @return 获取该信息对应的数据库中的 id
	 */
	public long add(DbBean bean) {
		Log.d(TAG, "add bean to db " + bean.toString());
		// The lock is taken before try so that finally only unlocks a lock that is actually held.
		writeLock.lock();
		long id = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("pkgname", bean.getPkgName());
			cv.put("name", bean.getName());
			cv.put("sequence", bean.getSequence());
			// insert returns the new row id, or -1 if the row could not be inserted, and that
			// value is also stored back into the bean; if an exception is thrown instead, 0 is
			// returned and the bean keeps its old id.
			id = db.insert("applist", null, cv);
			bean.setId(id);
		} catch (Exception e) {
			return id;
		} finally {
			writeLock.unlock();
		}
		return id;
	}

	/**
	 * Returns true only if at least one row with this id was deleted.
	 */
	public boolean remove(long id) {
		int result = 0;
		writeLock.lock();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "id=?";
			String[] whereArgs = { String.valueOf(id) };
			result = db.delete("applist", whereClause,
					whereArgs);
		} catch (Exception e) {
			result = 0;
		} finally {
			writeLock.unlock();
		}
		return result > 0;
	}

	/**
	 * Deletes every row for the package; true if any was deleted.
	 */
	public boolean remove(String pkgName) {
		int result = 0;
		writeLock.lock();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "pkgname=?";
			String[] whereArgs = { pkgName };

			result = db.delete("applist", whereClause,
					whereArgs);
		} catch (Exception e) {
			result = 0;
		} finally {
			writeLock.unlock();
		}
		return result > 0;
	}

	public boolean remove() {
		int result = 0;
		writeLock.lock();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A where clause of 1 matches every row, so all rows are deleted and the count
			// returned is the number removed; an already empty table gives false.
			String whereClause = "1";
			result = db.delete("applist", whereClause,
					null);
		} catch (Exception e) {
			result = 0;
		} finally {
			writeLock.unlock();
		}
		return result > 0;
	}

	/**
	 * Sets the sequence on every row of the package; the other columns are left as they are.
	 */
	public boolean update(String pkgName, long sequence) {
		int result = 0;
		writeLock.lock();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("sequence", sequence);
			String whereClause = "pkgname=?";
			String[] whereArgs = { pkgName };

			result = db.update("applist", cv,
					whereClause, whereArgs);

		} catch (Exception e) {
			result = 0;
		} finally {
			writeLock.unlock();
		}
		return result > 0;
	}

	public boolean update(DbBean dbBean) {
		int result = 0;
		writeLock.lock();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A bean with id 0 has no row yet, so it is inserted instead, and an add result of -1
			// or 0 gives false. add takes the write lock again while it is held here; this works
			// because the lock is reentrant, and finally still releases this outer hold.
			if (dbBean.getId() == 0) {
				Log.d("db", "bean not exists in db");
				return add(dbBean) > 0;
			}

			ContentValues cv = new ContentValues();
			cv.put("sequence", dbBean.getSequence());
			String whereClause = "id=?";
			String[] whereArgs = { String.valueOf(dbBean.getId()) };

			result = db.update("applist", cv,
					whereClause, whereArgs);

		} catch (Exception e) {
			result = 0;
		} finally {
			writeLock.unlock();
		}
		return result > 0;
	}

	public DbBean get(long id) throws Exception {

		readLock.lock();
		DbBean data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String selection = "id=?";
			String[] selectionArgs = { String.valueOf(id) };
			cursor = db.query("applist", null,
					selection, selectionArgs, null, null, null, null);
			// The while with break runs at most once and acts as an if on the first row; if more
			// rows share the id, only the first is used.
			while (cursor != null && cursor.moveToFirst()) {
				data = createDbBean(cursor);
				break;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			readLock.unlock();
		}
		// Both no matching row and a swallowed query error end here as BeanNotFoundException.
		if (data == null) {
			throw new BeanNotFoundException();
		}
		return data;
	}

	public DbBean get(String pkgName) {
		readLock.lock();
		DbBean data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String selection = "pkgname=?";
			String[] selectionArgs = { pkgName };
			cursor = db.query("applist", null,
					selection, selectionArgs, null, null, null, null);
			// Each matching row overwrites data, so with several rows for the package the last one
			// the cursor returns is given back; no rows gives null.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					data = createDbBean(cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			readLock.unlock();
		}
		return data;
	}

	public List<DbBean> gets(String pkg, String key, String value) {
		readLock.lock();
		List<DbBean> list = new ArrayList<DbBean>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// LIKE pattern that finds "key":"value" inside stored JSON text. The second try drops
			// the quotes around the value to match unquoted values. For example, key=type and
			// value=3 first tries %"type":"3"% and then %"type":3%.
			String pattern = "%\"" + key + "\":\"" + value + "\"%";
			String selection = "pkgname=? and value like ?";
			String[] selectionArgs = { pkg, pattern };

			cursor = db.query("applist", null,
					selection, selectionArgs, null, null, null, null);
			// As in the other loops of this shape, the inner loop reads all remaining rows and the
			// break stops the outer while after one pass.
			while (cursor != null && cursor.moveToFirst()) {
				DbBean data = createDbBean(cursor);
				list.add(data);
				while (cursor.moveToNext()) {
					data = createDbBean(cursor);
					list.add(data);
				}
				break;
			}
			// The unquoted pattern is tried only when the quoted one found nothing. The first
			// cursor is closed here before the variable is reused, since finally closes only the
			// last cursor.
			if (list.isEmpty()) {
				if (cursor != null) {
					cursor.close();
				}
				pattern = "%\"" + key + "\":" + value + "%";
				String[] selectionArgs1 = { pkg, pattern };
				cursor = db.query("applist", null,
						selection, selectionArgs1, null, null, null, null);
				while (cursor != null && cursor.moveToFirst()) {
					DbBean data = createDbBean(cursor);
					list.add(data);
					while (cursor.moveToNext()) {
						data = createDbBean(cursor);
						list.add(data);
					}
					break;
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			readLock.unlock();
		}
		return list;
	}

	public List<DbBean> gets() {
		readLock.lock();
		List<DbBean> list = new ArrayList<DbBean>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.query("applist", null, null,
					null, null, null, null, null);
			while (cursor != null && cursor.moveToFirst()) {
				DbBean data = createDbBean(cursor);
				list.add(data);
				while (cursor.moveToNext()) {
					data = createDbBean(cursor);
					list.add(data);
				}
				break;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			readLock.unlock();
		}
		return list;
	}

	/**
	 * Counts rows by the cursor's row count, fetching only the id column.
	 */
	public int size(String pkgName) {
		readLock.lock();
		Cursor cursor = null;
		int size = 0;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			String[] columns = { "id" };
			String selection = "pkgname=?";
			String[] selectionArgs = { pkgName };

			cursor = db.query("applist", columns,
					selection, selectionArgs, null, null, null, null);
			if (cursor != null) {
				size = cursor.getCount();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			readLock.unlock();
		}
		return size;
	}

	public int size() {
		readLock.lock();
		Cursor cursor = null;
		int size = 0;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			String[] columns = { "id" };
			String selection = null;
			String[] selectionArgs = null;

			cursor = db.query("applist", columns,
					selection, selectionArgs, null, null, null, null);
			if (cursor != null) {
				size = cursor.getCount();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			readLock.unlock();
		}
		return size;
	}

	public boolean isEmpty(String pkgName) {
		return size(pkgName) == 0;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Substring match of str against the value column within one package; % and _ inside str keep
	 * their LIKE wildcard meaning.
	 */
	public List<DbBean> query(String pkgName, String str) {

		readLock.lock();
		List<DbBean> list = new ArrayList<DbBean>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			String selection = "pkgname=? and value like ?";
			String[] selectionArgs = { pkgName, "%" + str + "%" };
			cursor = db.query("applist", null,
					selection, selectionArgs, null, null, null, null);
			while (cursor != null && cursor.moveToFirst()) {
				DbBean data = createDbBean(cursor);
				list.add(data);
				while (cursor.moveToNext()) {
					data = createDbBean(cursor);
					list.add(data);
				}
				break;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			readLock.unlock();
		}
		return list;
	}

	private DbBean createDbBean(Cursor cursor) {
		long id = cursor.getInt(cursor
				.getColumnIndex("id"));
		String pkgName = cursor.getString(cursor
				.getColumnIndex("pkgname"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));
		int sequence = cursor.getInt(cursor
				.getColumnIndex("sequence"));
		// Row and column are read from the table even though add writes only pkgname, name and
		// sequence.
		int row = cursor.getInt(cursor
				.getColumnIndex("row"));
		int column = cursor.getInt(cursor
				.getColumnIndex("column"));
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

}
