/*
 * Opens the download database and creates, upgrades or rebuilds its two tables: one for models and
 * one for per-thread download points. The table and column names come from TableDownloadModel and
 * TableDownloadPoint. A single shared instance is what DBDownloadModelManager opens for every
 * operation.
 */
package com.common.korenpine.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.SqliteUtil;

public class DBDownloadOpenHelper extends SQLiteOpenHelper {

    private final String TAG = DBDownloadOpenHelper.class.getSimpleName();

    private static final int VERSION = 5;
    private static final String DBNAME = "download.db";
    private Context mContext;

    private static DBDownloadOpenHelper instance = null;

    private DBDownloadOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
        this.mContext = context;
    }

    /**
     * The context passed at first creation is kept for reading upgrade scripts, and later
     * arguments are ignored.
     */
    public static DBDownloadOpenHelper getInstance(Context con) {

        if (instance == null) {
            synchronized (DBDownloadOpenHelper.class) {
                if (instance == null) {
                    instance = new DBDownloadOpenHelper(con);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createTableDownloadModel(db);
        createTableDownloadPoint(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String fileName = "";

        // Runs one script per version step. Going from 3 to 5 runs db_download_update_3_4.sql,
        // then db_download_update_4_5.sql. If a step fails, both tables are dropped and recreated
        // empty, and no further scripts run.
        while (oldVersion < newVersion) {
            fileName = "db_download_update_" + oldVersion + "_" + (++oldVersion) + ".sql";
            LogUtils.d(TAG + "\u6267\u884c\u5347\u7ea7\u811a\u672cfileName-->" + fileName);
            if (!SqliteUtil.execSQLScript(mContext, db, fileName)) {
                LogUtils.e(TAG + "\u6267\u884c\u5347\u7ea7\u811a\u672c\u5931\u8d25\uff0c\u5220\u9664\u6240\u6709\u6570\u636e\uff1bfileName-->" + fileName);
                dropTableDownloadModel(db);
                dropTableDownloadPoint(db);
                onCreate(db);
                break;
            }
        }

    }

    /**
     * IF EXISTS lets this run even when the table is missing.
     */
    public void dropTableDownloadModel(SQLiteDatabase db) {
        TableDownloadModel tableDownloadModel = new TableDownloadModel();
        db.execSQL("DROP TABLE IF EXISTS " + tableDownloadModel.getTB_NAME());
    }

    public void dropTableDownloadPoint(SQLiteDatabase db) {
        TableDownloadPoint tableDownloadPoint = new TableDownloadPoint();
        db.execSQL("DROP TABLE IF EXISTS " + tableDownloadPoint.getTB_NAME());
    }

    /**
     * Length and progress are stored in double columns, which match the getDouble reads in the
     * model manager.
     */
    public void createTableDownloadModel(SQLiteDatabase db) {
        TableDownloadModel tableDownloadModel = new TableDownloadModel();

        // 创建表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableDownloadModel.getTB_NAME()
                + "("
                + tableDownloadModel.get_ID() + " integer primary key autoincrement,"
                + tableDownloadModel.getNAME() + " varchar,"
                + tableDownloadModel.getPATH() + " varchar,"
                + tableDownloadModel.getSTATUS() + " integer,"
                + tableDownloadModel.getLENGTH() + " double,"
                + tableDownloadModel.getPROGRESS() + " double,"
                + tableDownloadModel.getURL() + " varchar,"
                + tableDownloadModel.getTYPE() + " integer"
                + ")");
    }

    /**
     * Each row ties one thread's downloaded length to a model id. The schema does not stop several
     * rows for the same model and thread.
     */
    public void createTableDownloadPoint(SQLiteDatabase db) {
        TableDownloadPoint tableDownloadPoint = new TableDownloadPoint();

        // 创建表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableDownloadPoint.getTB_NAME()
                + "("
                + tableDownloadPoint.get_ID() + " integer primary key autoincrement,"
                + tableDownloadPoint.getMODEL_ID() + " integer,"
                + tableDownloadPoint.getTHREAD_ID() + " integer,"
                + tableDownloadPoint.getDOWNLOADED_LENGTH() + " double"
                + ")");
    }

    /**
     * Clears the shared reference. A helper that is already open remains usable by whoever holds
     * it.
     */
    public void resetInstance() {
        synchronized (DBDownloadOpenHelper.class) {
            instance = null;
        }
    }

}
