/*
 * Stores download records in table_download_model, one row per Model, in the SQLite database
 * opened by DBDownloadOpenHelper. Each public wrapper passes a flag to operate(), which opens a
 * writable database into the shared db field, runs the matching private method and closes the
 * database. The private methods read that field, so they work only when reached through operate().
 * Failures are logged and turned into false or null by the wrappers, so callers see no exception.
 */
package com.common.korenpine.downloader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.korenpine.downloader.Model;
import com.common.korenpine.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBDownloadModelManager {
    private final String TAG = DBDownloadModelManager.class.getSimpleName();

    private DBDownloadOpenHelper openHelper = null;
    /**
     * operate() sets this for each call and closes it at the end.
     */
    private SQLiteDatabase db = null;

    /**
     * volatile, so the double-checked creation in getInstance() publishes a fully built instance.
     */
    private static volatile DBDownloadModelManager instance = null;

    protected DBDownloadModelManager(Context con) {
        openHelper = DBDownloadOpenHelper.getInstance(con);
    }

    /**
     * The first caller's context is passed to the open helper. Later calls return the same
     * instance, whatever context they pass.
     */
    public static DBDownloadModelManager getInstance(Context con) {
        if (instance == null) {
            synchronized (DBDownloadModelManager.class) {
                if (instance == null) {
                    instance = new DBDownloadModelManager(con);
                }
            }
        }

        return instance;
    }

    // 保存所有数据
    private synchronized void saveAll(List<Model> models) {
        if (models == null || models.size() == 0) {
            return;
        }

        db.beginTransaction(); // 开始事务

        try {

            int i;
            for (i = 0; i < models.size(); i++) {
                db.execSQL("insert into table_download_model(_id, name, path, status, length, progress, url, type) values(?,?,?,?,?,?,?,?)",
                        new Object[] {
                                models.get(i).get_id(),
                                models.get(i).getName(),
                                models.get(i).getPath(),
                                models.get(i).getStatus(),
                                models.get(i).getLength(),
                                models.get(i).getProgress(),
                                models.get(i).getUrl(),
                                models.get(i).getType()
                        });
            }

            db.setTransactionSuccessful(); // 设置事务成功

        } finally {
            db.endTransaction();
        }

    }

    // 保存单条数据
    private synchronized void save(Model model) {
        if (model != null) {
            // 查询是否存在
            Cursor cursor = db.rawQuery("select name from table_download_model where _id=?", new String[] { String.valueOf(model.get_id()) });
            if (cursor.moveToNext()) {
                update(model);
                LogUtils.d(TAG + "save-\u8bb0\u5f55\u5df2\u5b58\u5728\uff0c\u6267\u884c\u66f4\u65b0update\u64cd\u4f5c");
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                db.execSQL("insert into table_download_model(_id, name, path, status, length, progress, url, type) values(?,?,?,?,?,?,?,?)",
                        new Object[] {
                                model.get_id(),
                                model.getName(),
                                model.getPath(),
                                model.getStatus(),
                                model.getLength(),
                                model.getProgress(),
                                model.getUrl(),
                                model.getType()
                        });
            }
        }
    }

    // 单条数据删除
    private synchronized void delete(Model model) {
        if (model != null) {
            db.execSQL("delete from table_download_model where _id=?", new Object[] { model.get_id() });
        }
    }

    // 更新数据
    private synchronized void update(Model model) {
        if (model != null) {
            db.execSQL("update table_download_model set path=?,status=?,length=?,progress=?,url=?,type=? where _id=?",
                    new Object[]{
                            model.getPath(),
                            model.getStatus(),
                            model.getLength(),
                            model.getProgress(),
                            model.getUrl(),
                            model.getType(),
                            model.get_id()
                    });
        }
    }

    /**
     * Returns null when no row has this id. Length and progress are read back as doubles.
     */
    private synchronized Model queryById(int id) {
        Cursor cursor = db.rawQuery("select _id, name, path, status, length, progress, url, type from table_download_model where _id=?", new String[] { String.valueOf(id) });

        Model model = null;

        if (cursor.moveToNext()) {
            model = new Model();
            model.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            model.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            model.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
            model.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
            model.setLength(cursor.getDouble(cursor.getColumnIndexOrThrow("length")));
            model.setProgress(cursor.getDouble(cursor.getColumnIndexOrThrow("progress")));
            model.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            model.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        }

        cursor.close();

        return model;
    }

    /**
     * Returns null, not an empty list, when the table has no rows, because the list is created
     * only on the first row.
     */
    private synchronized List<Model> queryAll() {
        Cursor cursor = db.rawQuery("select _id, name, path, status, length, progress, url, type from table_download_model", new String[] {});

        List<Model> models = null;
        Model model = null;

        while (cursor.moveToNext()) {
            if (models == null) {
                models = new ArrayList<Model>();
            }

            model = new Model();
            model.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            model.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            model.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
            model.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
            model.setLength(cursor.getDouble(cursor.getColumnIndexOrThrow("length")));
            model.setProgress(cursor.getDouble(cursor.getColumnIndexOrThrow("progress")));
            model.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            model.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));

            models.add(model);
        }

        cursor.close();

        return models;
    }

    /**
     * 操作库通用方法，flag：0->list save;1->single save;2->update;3->delete;4->singe query;5->list query;6->clear
     * */
    public synchronized List<Model> operate(int flag, Model bo, int id, List<Model> bolist) throws Exception {
        synchronized (DBDownloadOpenHelper.class) {
            List<Model> list = null;
            try {
                // 操作数据库
                db = openHelper.getWritableDatabase();

                if (flag == 0) {
                    this.saveAll(bolist);
                } else if (flag == 1) {
                    this.save(bo);
                } else if (flag == 2) {
                    this.update(bo);
                } else if (flag == 3) {
                    this.delete(bo);
                } else if (flag == 4) {
                    Model model = this.queryById(id);
                    if (model != null) {
                        if (list == null) {
                            list = new ArrayList<Model>();
                        }
                        list.add(model);
                    }
                } else if (flag == 5) {
                    list = this.queryAll();
                } else if (flag == 6) {
                    // Clearing drops and recreates the model table rather than deleting its rows.
                    // The download point table is left as it is.
                    openHelper.dropTableDownloadModel(db);
                    openHelper.createTableDownloadModel(db);
                } else {
                    // Unknown flags are only logged, and the call still returns normally.
                    LogUtils.w(TAG + "-\u65e0\u6cd5\u8bc6\u522b\u7684\u6570\u636e\u5e93\u64cd\u4f5c-flag->" + flag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.w(TAG + "-\u8bbf\u95ee\u6570\u636e\u5e93\u51fa\u9519");
                // The cause is wrapped and rethrown, and the wrappers below catch it and report
                // failure.
                throw new Exception(e);
            } finally {
                // 关闭数据库
                db.close();
            }

            return list;
        }
    }

    /**
     * Returns false without touching the database when the list is null or empty, and also false
     * when the write throws.
     */
    public synchronized boolean saveAllOpt(List<Model> list) {
        boolean result = false;

        if (list == null || list.size() == 0) {
            LogUtils.e(TAG + "\u4fdd\u5b58\u6240\u6709\u64cd\u4f5c\u5931\u8d25-models->" + list);
        } else {
            try {
                this.operate(0, null, -1, list);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A null model is logged and rejected. Otherwise true means only that operate() returned
     * without throwing.
     */
    public synchronized boolean saveOpt(Model bo) {
        boolean result = false;

        if (bo == null) {
            LogUtils.e(TAG + "\u4fdd\u5b58\u64cd\u4f5c\u5931\u8d25-model->" + bo);
        } else {
            try {
                this.operate(1, bo, -1, null);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns true even when no row has this _id, since the update result carries no row count.
     */
    public synchronized boolean updateOpt(Model bo) {
        boolean result = false;

        if (bo == null) {
            LogUtils.e(TAG + "\u66f4\u65b0\u64cd\u4f5c\u5931\u8d25-model->" + bo);
        } else {
            try {
                this.operate(2, bo, -1, null);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns true even when no row matched the model's _id.
     */
    public synchronized boolean deleteOpt(Model bo) {
        boolean result = false;

        if (bo == null) {
            LogUtils.e(TAG + "\u5220\u9664\u64cd\u4f5c\u5931\u8d25-model->" + bo);
        } else {
            try {
                this.operate(3, bo, -1, null);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns null both when no row matches and when the query fails.
     */
    public synchronized Model queryOpt(int id) {
        Model model = null;

        try {
            List<Model> list = this.operate(4, null, id, null);
            if (list != null && list.size() > 0) {
                model = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Returns null when the table is empty or when the query fails, so callers must check before
     * iterating.
     */
    public synchronized List<Model> queryAllOpt() {
        List<Model> list = null;

        try {
            list = this.operate(5, null, -1, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Empties the model table by recreating it, and saved download points are not cleared.
     */
    public synchronized boolean clearTable() {
        boolean result = false;

        try {
            this.operate(6, null, -1, null);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Drops only the static reference, so the next getInstance() builds a new manager. Holders of
     * this manager keep using it.
     */
    public void resetInstance() {
        synchronized (DBDownloadModelManager.class) {
            instance = null;
        }
    }

}
