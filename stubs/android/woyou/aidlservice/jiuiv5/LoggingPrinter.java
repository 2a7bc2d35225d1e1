// Stand-in for the Sunmi printer itself: logs what it would print and keeps what it received so
// tests can read it.
package woyou.aidlservice.jiuiv5;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 记录打印内容的打印机替身
 */
public class LoggingPrinter extends IWoyouService.Stub {
    /**
     * Logs each call and keeps the raw bytes and text arrays but prints nothing; widths and
     * alignments reach only the log, not getRows.
     */
    private static final String TAG = "SunmiPrinter";

    private final ByteArrayOutputStream rawData = new ByteArrayOutputStream();
    private final List<String[]> rows = new ArrayList<>();

    @Override
    public synchronized void sendRAWData(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X ", b));
        }
        Log.i(TAG, "raw: " + hex.toString().trim());
        rawData.write(data, 0, data.length);
    }

    @Override
    public synchronized void printColumnsString(String[] text, int[] width, int[] align) {
        Log.i(TAG, "row: " + Arrays.toString(text) + " width=" + Arrays.toString(width) + " align=" + Arrays.toString(align));
        rows.add(text);
    }

    /** 获取收到的全部原始字节 */
    public synchronized byte[] getRawData() {
        return rawData.toByteArray();
    }

    /** 获取收到的全部表格行 */
    public synchronized List<String[]> getRows() {
        return new ArrayList<>(rows);
    }
}
