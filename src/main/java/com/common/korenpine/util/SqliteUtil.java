package com.common.korenpine.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the database upgrade scripts kept in the app's assets.
 */
public class SqliteUtil {

    /**
     * Runs every statement (separated by ';') of the asset script fileName, in a transaction of its
     * own unless the caller already has one open (as in onUpgrade). Lines starting with "--" are
     * comments. Returns false when the script is missing or a statement fails.
     */
    public static boolean execSQLScript(Context context, SQLiteDatabase db, String fileName) {
        String script;
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            script = out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("SqliteUtil--no script " + fileName);
            return false;
        }
        StringBuilder sql = new StringBuilder();
        for (String line : script.split("\n")) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        boolean own = !db.inTransaction();
        if (own) {
            db.beginTransaction();
        }
        try {
            for (String statement : sql.toString().split(";")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
            if (own) {
                db.setTransactionSuccessful();
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("SqliteUtil--script failed " + fileName, e);
            return false;
        } finally {
            if (own) {
                db.endTransaction();
            }
        }
    }
}
