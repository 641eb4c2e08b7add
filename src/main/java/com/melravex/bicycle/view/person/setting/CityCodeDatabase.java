/*
 * Copies the bundled citycode raw resource into the app's databases directory on first use, then
 * opens it with SQLite. The copy is written to a ".tmp" file and renamed only once complete, so a
 * half-written file is not picked up as the database by a later call. Any I/O failure is printed
 * and the method returns null, so callers must check the result.
 */
package com.melravex.bicycle.view.person.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melravex.bicycle.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 城市编码database
 */

public class CityCodeDatabase {

    /**
     * 调用open方法打开数据库
     * @return SQLiteDatabase实例
     */
    public static SQLiteDatabase openCityCodeDatabase(Context context) {
        SQLiteDatabase database = null;

        try {
            /* 相对于应用程序getpackagename而言，这是应用程序数据库的路径 */
            String packagename = context.getPackageName();
            // The target directory is built from the data directory and the package name, and is
            // created if absent.
            String destPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
                    + packagename + "/databases/";

            File pathFile = new File(destPath);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            String fileName = destPath + "citycode.db";
            File destFile = new File(fileName);
            // An existing file is reused as is, so the copy happens only once per install.
            if (!destFile.exists()) {
                InputStream is = context.getResources().openRawResource(R.raw.citycode);
                File tmpFile = new File(fileName + ".tmp");
                FileOutputStream fos = new FileOutputStream(tmpFile);

                byte[] buffer = new byte[50 * 1000];
                int count;
                // Copies in 50,000-byte chunks until read returns -1 at the end of the stream.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }

                fos.close();
                is.close();
                // If the rename fails, the IOException is caught below and null is returned.
                if (!tmpFile.renameTo(destFile)) {
                    throw new IOException("Cannot rename " + tmpFile + " to " + destFile);
                }
            }

            // By this point the file exists, so this opens the copied database rather than
            // creating an empty one.
            database = SQLiteDatabase.openOrCreateDatabase(fileName, null);
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return database;
    }
}
