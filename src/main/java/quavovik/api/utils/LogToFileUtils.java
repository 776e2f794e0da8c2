package quavovik.api.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description:把SDK的运行日志追加写入日志文件
 */
public class LogToFileUtils {
    private static final String TAG = "LogToFileUtils";

    /**
     * Appends one timestamped line to quavovik/sdk_log.txt on the external storage. A failed write
     * is logged and otherwise ignored.
     */
    public static synchronized void write(String msg) {
        File file = new File(Environment.getExternalStorageDirectory(), "quavovik/sdk_log.txt");
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "write log failed: " + e.getMessage());
        }
    }
}
