/*
 * Wraps one fixed file per context. Each method opens and closes its own stream. Read or write
 * failures are logged and swallowed rather than thrown, so callers see only a null or a lost
 * append.
 */
package com.caldatix.data;

import android.content.Context;

import com.caldatix.util.LogSwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crash log: a UTF-8 text file "crash.log" in the app's files folder. CrashCollector appends
 * to it, SendMail reads it and deletes it once sent.
 */
public class LogsFile {
    private final String TAG = getClass().getSimpleName();
    private final File file;

    public LogsFile(Context context) {
        file = new File(context.getFilesDir(), "crash.log");
    }

    /** 追加日志 */
    public void writeLogs(String logs) {
        try {
            // Append mode keeps earlier crashes; each call adds after the existing text.
            FileOutputStream out = new FileOutputStream(file, true);
            out.write(logs.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            LogSwitch.e(TAG, "writeLogs", e);
        }
    }

    /** 读取日志, 没有日志时返回null */
    public String readLogs() {
        if (!file.exists() || file.length() == 0)
            return null;
        try {
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int offset = 0;
            // read may return fewer bytes than asked, so the loop goes on until the buffer is full
            // or the stream ends early.
            while (offset < bytes.length) {
                int len = in.read(bytes, offset, bytes.length - offset);
                if (len == -1)
                    break;
                offset += len;
            }
            in.close();
            // Only the bytes actually read are decoded, in case the file shrank after its length
            // was taken.
            return new String(bytes, 0, offset, "UTF-8");
        } catch (IOException e) {
            LogSwitch.e(TAG, "readLogs", e);
            return null;
        }
    }

    /** 删除日志 */
    public boolean deleteLogs() {
        return file.delete();
    }
}
