/*
 * Persists per-thread download progress in table_download_point, keyed by model id and thread id,
 * so a download split across threads can resume. Every public call goes through operate, which
 * opens the writable database, dispatches on a numeric flag to a private helper and closes the
 * database in its finally block. The private helpers read the db field that operate has just set,
 * so they only work inside that call. getInstance hands out one shared instance, and resetInstance
 * drops it so the next getInstance builds a fresh one.
 */
package com.common.korenpine.downloader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.korenpine.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class DBDownloadPointManager {
    private final String TAG = DBDownloadPointManager.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    private volatile static DBDownloadPointManager instance = null;
    private DBDownloadOpenHelper openHelper;
    private SQLiteDatabase db = null;

    protected DBDownloadPointManager(Context con) {
        openHelper = DBDownloadOpenHelper.getInstance(con);
    }

    /**
     * The context passed on the first call is the one used; later contexts are ignored until
     * resetInstance clears the field.
     */
    public static DBDownloadPointManager getInstance(Context con) {
        if (instance == null) {
            synchronized (DBDownloadPointManager.class) {
                if (instance == null) {
                    instance = new DBDownloadPointManager(con);
                }
            }
        }
        return instance;
    }

    /**
     * Maps thread id to downloaded length for one model. No rows give an empty map, and if two
     * rows share a thread id the one read later overwrites the earlier.
     */
    private synchronized Map<Integer, Integer> query(int id) {
        Cursor cursor = db.rawQuery("select threadid, downloadedlength from table_download_point where modelid=?",
                new String[]{String.valueOf(id)});
        Map<Integer, Integer> data = new HashMap<>();
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(cursor.getColumnIndexOrThrow("threadid")), cursor.getInt(cursor.getColumnIndexOrThrow("downloadedlength")));
        }
        cursor.close();
        return data;
    }

    private synchronized void save(int id, Map<Integer, Integer> map) {
        Cursor cursor = db.rawQuery("select threadid, downloadedlength from table_download_point where modelid=?",
                new String[]{String.valueOf(id)});
        // Any existing row for the model switches the whole map to updates, so an entry whose
        // thread has no row changes nothing. For example, saving {0:100, 1:250} for model 7 with
        // no rows inserts two rows, and saving {0:300} afterwards sets thread 0 to 300.
        if (cursor.moveToNext()) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                update(id, entry.getKey(), entry.getValue());
            }
            LogUtils.d(TAG + "save-记录已存在，执行更新update操作");
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }

            LogUtils.d(TAG + "save-记录不存在，继续执行插入insert操作");
            // All inserts share one transaction, so they are kept together or none are kept if one
            // fails.
            db.beginTransaction();
            try {
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    db.execSQL("insert into table_download_point(modelid, threadid, downloadedlength) values(?,?,?)",
                            new Object[]{id, entry.getKey(), entry.getValue()});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private synchronized void update(int id, int threadid, int downloadedlength) {
        db.execSQL("update table_download_point set downloadedlength=? where modelid=? and threadid=?",
                new Object[]{downloadedlength, id, threadid});
    }

    private synchronized void delete(int id) {
        db.execSQL("delete from table_download_point where modelid=?",
                new Object[]{id});
    }

    /**
     * Flags are 1 save, 2 update, 3 delete, 4 query and 5 drop and recreate the table. Arguments a
     * flag does not use are ignored. A map is returned only for flag 4, and null is returned for
     * other flags or when an exception is caught and logged.
     */
    public synchronized Map<Integer, Integer> operate(int flag, int id, int threadid,
                                                      int downloadedlength, Map<Integer, Integer> map) {
        // Also locks the helper's class object, so it waits on any other code synchronized on that
        // class while the database is open.
        synchronized (DBDownloadOpenHelper.class) {
            Map<Integer, Integer> mapData = null;
            try {
                db = openHelper.getWritableDatabase();
                if (flag == 1) {// 保存
                    save(id, map);
                } else if (flag == 2) {// 修改操作
                    update(id, threadid, downloadedlength);
                } else if (flag == 3) {// 删除操作
                    delete(id);
                } else if (flag == 4) {// 查询操作
                    mapData = query(id);
                } else if (flag == 5) {// 清除表格操作
                    openHelper.dropTableDownloadPoint(db);
                    openHelper.createTableDownloadPoint(db);
                } else {
                    LogUtils.e(TAG + "-无法识别的数据库操作-flag->" + flag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG + "-访问数据库出错");
            } finally {
                db.close();
            }
            return mapData;
        }
    }

    public synchronized void saveOpt(int id, Map<Integer, Integer> map) {
        // Ids must be positive; otherwise the call is only logged. The thread id and length are
        // passed as -1 because save reads only the map.
        if (id > 0 && map != null) {
            operate(1, id, -1, -1, map);
        } else {
            LogUtils.e(TAG + "保存操作失败-id->" + id + "--map->" + map);
        }
    }

    public synchronized void updateOpt(int id, int threadid, int downloadedlength) {
        if (id > 0) {
            operate(2, id, threadid, downloadedlength, null);
        } else {
            LogUtils.e(TAG + "更新操作失败-id->" + id);
        }
    }

    public synchronized void deleteOpt(int id) {
        if (id > 0) {
            operate(3, id, -1, -1, null);
        } else {
            LogUtils.e(TAG + "删除操作失败-id->" + id);
        }
    }

    /**
     * Null means the id was not positive or the query failed. An empty map means no points are
     * saved for that id.
     */
    public synchronized Map<Integer, Integer> queryOpt(int id) {
        Map<Integer, Integer> map = null;
        if (id > 0) {
            map = operate(4, id, -1, -1, null);
        } else {
            LogUtils.e(TAG + "查询操作失败-id->" + id);
        }
        return map;
    }

    public synchronized void clearTable() {
        operate(5, -1, -1, -1, null);
    }

    public void resetInstance() {
        synchronized (DBDownloadPointManager.class) {
            instance = null;
        }
    }

}
