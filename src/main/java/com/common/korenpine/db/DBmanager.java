/*
 * Owns the single FinalDb handle for the koreapine database and acts as its upgrade listener.
 * getInstance builds it once, from the first Context it receives. While opening, FinalDb.create
 * calls back onUpgrade when the stored version is below DB_VERSON. onUpgrade replays one SQL
 * script per version step and drops every table if any step fails. dropDB empties the tables of
 * six model classes but keeps their schema.
 */
package com.common.korenpine.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.model.EduQuestion;
import com.common.korenpine.model.ErrorQuestion;
import com.common.korenpine.model.Exam;
import com.common.korenpine.model.ExamNotice;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.SqliteUtil;

import net.tsz.afinal.FinalDb;

/**
 * <b>功能描述：</b><br>
 * 数据库的创建和升级类
 */
public class DBmanager implements FinalDb.DbUpdateListener {

    private final String TAG = DBmanager.class.getSimpleName();

    /**
     * Created lazily by getInstance; later calls return it whatever Context they pass.
     */
    private static DBmanager mDBmanager;
    private Context mContext;
    private FinalDb mFinalDB;

    private DBmanager(Context mContext) {
        this.mContext = mContext;
        try {
            // DB_VERSON and DB_NAME are declared below, but as instance field initializers they
            // are set before this body runs, so version 8 is passed. If create throws, the
            // exception is dropped and mFinalDB stays null.
            mFinalDB = FinalDb.create(mContext, DB_NAME, false, DB_VERSON, this);
        } catch (Exception e) {
        }
        System.out.println();
    }

    public static DBmanager getInstance(Context mContext) {
        if (mDBmanager == null) {
            mDBmanager = new DBmanager(mContext);
        }
        return mDBmanager;
    }

    /**
     * 获取FinalDB工具类实例
     *
     * @return
     */
    public FinalDb getmFinalDB() {
        return mFinalDB;
    }

    public void setmFinalDB(FinalDb mFinalDB) {
        this.mFinalDB = mFinalDB;
    }

    /**
     * 数据库版本号
     */
    private final int DB_VERSON = 8;

    /**
     * 数据库名称
     */
    private final String DB_NAME = "koreapine";

    /**
     * 数据库升级
     *
     * @see FinalDb.DbUpdateListener#onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 按版本依次执行升级脚本 db_afinal_update_旧版本号_新版本号.sql
        // 任一脚本执行失败时删除所有数据表并停止升级
        while (oldVersion < newVersion) {
            // For example, an upgrade from 6 to 8 runs db_afinal_update_6_7.sql and then
            // db_afinal_update_7_8.sql.
            String fileName = "db_afinal_update_" + oldVersion + "_"
                    + (oldVersion + 1) + ".sql";
            LogUtils.d(TAG + "执行升级脚本fileName-->" + fileName);


            // oldVersion advances only on success, so the loop either reaches newVersion or leaves
            // through the break below.
            boolean bSuccess = SqliteUtil.execSQLScript(mContext, db, fileName);
            if (bSuccess == true) {
                oldVersion++;
            } else {
                LogUtils.e(TAG + "执行升级脚本失败，删除所有数据；fileName-->"
                        + fileName);
                // 查询所有的表名，并删除掉
                Cursor cursor = db.rawQuery(
                        "SELECT name FROM sqlite_master WHERE " + "type ='"
                                + "table"
                                + "' AND name != 'sqlite_sequence'", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        LogUtils.e("Table-->" + cursor.getString(0));
                        // Tables are dropped rather than emptied. sqlite_sequence, SQLite's
                        // internal table of AUTOINCREMENT counters, is left out of the query.
                        db.execSQL("DROP TABLE " + cursor.getString(0));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Once the tables are gone, the remaining scripts are not run.
                break;
            }
        }
    }

    /**
     * 清空各数据表中的数据
     */
    public void dropDB() {
        // Rows are deleted class by class and the table structure stays, unlike the drop in
        // onUpgrade.
        this.mFinalDB.deleteAll(Exam.class);
        this.mFinalDB.deleteAll(ErrorQuestion.class);
        this.mFinalDB.deleteAll(EduQuestion.class);
        this.mFinalDB.deleteAll(EduExamResultDetail.class);
        this.mFinalDB.deleteAll(DownloaderBridgeModel.class);
        this.mFinalDB.deleteAll(ExamNotice.class);
    }

}
