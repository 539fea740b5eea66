/*
 * Prints text receipts on a Bluetooth printer over an RFCOMM serial link. The screen lists bonded
 * devices; tapping one sends the pending data in static sData to that address on a worker thread
 * and, on success, saves the address through SPHelper. jps reuses that saved address to print the
 * current sData with no screen interaction. receipt turns the data into printer bytes, first
 * unwrapping a push message and formatting known ticket fields.
 */
package com.fenvolio.wts.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wts.R;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.json.PrintJson;
import com.fenvolio.wts.util.MyToast;
import com.fenvolio.wts.util.SPHelper;
import com.fenvolio.wts.util.StringUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙小票打印：列出已配对的设备，点选后连接并打印；推送时用上次连接的打印机直接打印
 */
public class PrinterSettingActivity extends Activity {

    private static final String TAG = "PrinterSetting";
    private static final String KEY_ADDRESS = "PRINTER_ADDRESS";
    /**
     * The standard Serial Port Profile service UUID, used to open the RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int TASK_PRINT = 2;

    // 待打印的数据
    private static String sData;

    private TextView mTip;

    public static void sdata(String data) {
        // sData is static, so data set here is shared by every instance and by jps until replaced.
        sData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_setting);
        mTip = findViewById(R.id.printer_tip);
        ListView list = findViewById(R.id.printer_list);

        final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    Map<String, String> row = new HashMap<String, String>();
                    // String.valueOf turns a device without a name into the text "null" rather
                    // than a null map value.
                    row.put("name", String.valueOf(device.getName()));
                    row.put("address", device.getAddress());
                    rows.add(row);
                }
            }
        } catch (SecurityException e) {
            // 没有蓝牙权限时按没有已配对设备处理
            Log.w(TAG, "bonded devices", e);
        }
        // A disabled or absent adapter, or a permission failure, leaves rows empty and only the
        // tip is shown.
        if (rows.isEmpty()) {
            mTip.setText("没有已配对的打印机");
        }
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows is the adapter's own list, so the clicked position indexes the same row.
                connectAndPrint(rows.get(position).get("address"));
            }
        });
    }

    private void connectAndPrint(final String address) {
        mTip.setText("正在连接…");
        // sData is read once here, so a later sdata call does not change a print already started.
        final String data = sData;
        // A handler on the main looper lets the worker thread hand its result back to the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    print(address, data);
                    ok = true;
                } catch (IOException | SecurityException e) {
                    Log.w(TAG, "print failed", e);
                    ok = false;
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String text = success ? "打印成功" : "连接打印机失败";
                        if (success) {
                            // Only a successful print stores the address, so jps targets the last
                            // printer that printed successfully from this screen.
                            SPHelper.saveString(WTSApplication.mInstance, KEY_ADDRESS, address);
                        }
                        mTip.setText(text);
                        MyToast.getInstance().showText(text, Toast.LENGTH_SHORT);
                    }
                });
            }
        }).start();
    }

    /**
     * 推送打印：用上次连接成功的打印机打印已保存的数据（不依赖界面）
     */
    public void jps(int task) {
        if (task != TASK_PRINT) {
            return;
        }
        final String address = SPHelper.getString(WTSApplication.mInstance, KEY_ADDRESS, "");
        // With no saved address nothing is printed and nothing is reported.
        if (StringUtils.isEmpty(address)) {
            return;
        }
        final String data = sData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Failures are only logged, as no screen is involved.
                try {
                    print(address, data);
                } catch (IOException | SecurityException e) {
                    Log.w(TAG, "push print failed", e);
                }
            }
        }).start();
    }

    /**
     * 通过 RFCOMM (SPP) 连接打印机并发送小票，在工作线程调用
     */
    private static void print(String address, String data) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("no bluetooth adapter");
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // connect blocks until the link succeeds or fails, which is why print runs on a worker
        // thread.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
            OutputStream out = socket.getOutputStream();
            out.write(receipt(data));
            out.flush();
        } finally {
            // The socket is closed in every case, including a failed connect or write.
            socket.close();
        }
    }

    /**
     * 小票内容：ESC @ 初始化，正文（GBK），再走纸三行
     */
    static byte[] receipt(String data) {
        // A null input prints an empty body, so the output is just ESC @ and three newlines.
        String text = data == null ? "" : data;
        JSONObject json = toJson(text);
        // 推送消息的 data 字段才是网页给的打印数据
        if (json != null && json.opt("data") instanceof String && json.optString("data").length() > 0) {
            // Example: for {"data":"{\"ShopName\":\"A\",\"PayType\":\"Cash\"}"} the inner string
            // is unwrapped and parsed again, then printed as the two lines "门店：A" and "支付方式：Cash".
            text = json.optString("data");
            json = toJson(text);
        }
        // Gson parses only when one of these four keys is present; any other JSON or plain text is
        // printed as given.
        if (json != null && (json.has("ShopName") || json.has("PName") || json.has("Time") || json.has("PayType"))) {
            PrintJson p = new Gson().fromJson(text, PrintJson.class);
            StringBuilder sb = new StringBuilder();
            appendLine(sb, "门店：", p.ShopName);
            appendLine(sb, "商品：", p.PName);
            appendLine(sb, "时间：", p.Time);
            appendLine(sb, "支付方式：", p.PayType);
            text = sb.toString();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x40);
        // The body is encoded in GBK, so Chinese labels become two-byte characters.
        byte[] body = text.getBytes(Charset.forName("GBK"));
        out.write(body, 0, body.length);
        out.write('\n');
        out.write('\n');
        out.write('\n');
        return out.toByteArray();
    }

    private static void appendLine(StringBuilder sb, String label, String value) {
        // Null fields are skipped, and a newline goes only between lines, never before the first.
        if (value != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(label).append(value);
        }
    }

    /**
     * Returns null for text that is not a JSON object, which receipt then treats as plain text.
     */
    private static JSONObject toJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
