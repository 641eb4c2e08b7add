/*
 * Appends warning text to a text file by handing each line to a LoopWorker, whose process callback
 * writes the line out through writeToFile.
 */
package com.melravex.bicycle.model.push;

import android.util.Log;

import com.melravex.bicycle.model.PushRegistrar;
import com.melravex.bicycle.util.ImageLoader;
import com.melravex.bicycle.view.person.dialog.LoopWorker;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WarningLogger {
    private LoopWorker sink = new LoopWorker() {

        @Override
        public void process(Object work) {
            WarningLogger.this.writeToFile(work);
        }
    };
    private String fileName;

    /**
     * Adds "isPush=" followed by PushRegistrar.isRegistered and a newline. The name is stored in a
     * field that writeToFile reads when the item is processed, so the file used is the name most
     * recently set at that moment.
     */
    public void writeWarning(String warning, String fileName) {
        this.fileName = fileName;
        StringBuffer sb = new StringBuffer();
        sb.append(warning).append("isPush=").append(PushRegistrar.isRegistered).append("\n");
        this.sink.submit(sb.toString());
    }

    private void writeToFile(Object o) {
        try {
            // An empty name falls back to melravexWaring, so writeWarning("x", "") ends up in
            // <save path>melravexWaring.txt.
            if ("".equals(this.fileName)) {
                this.fileName = "melravexWaring";
            }
            // The file is opened in append mode and encoded as gb2312; an I/O error is only
            // logged, and the line is lost.
            FileOutputStream outStream = new FileOutputStream(
                    ImageLoader.getSavePath() + this.fileName + ".txt", true);
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "gb2312");
            writer.write(String.valueOf(o));
            writer.flush();
            writer.close();
            outStream.close();
            Log.e("WarningTextSave", "outStream_close");
        } catch (Exception e) {
            Log.e("WarningTextSave", "file_write_error");
        }
    }
}
