/*
 * Shows stock documents of one of four kinds, picked by the integer extra type (1 to 4), for one
 * user and a date range, loading them as JSON from a stock web service. onCreate reads the extras,
 * builds the views and sets the default range from 30 days ago to today, then prepareData sends a
 * GET request for that type. The response listener turns the Data array into maps in lists,
 * switches between the list and the empty view, and posts message 3 to handler, which wraps lists
 * in the adapter for that type. The two date pickers, the search page's returned shop code and
 * each resume run the query again, through data() when a shop filter is set. Tapping a row opens
 * the detail page with the row's record id, status and type.
 */
package com.fenvolio.wts.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.request.StringRequest;
import com.fenvolio.wts.R;
import com.fenvolio.wts.adapter.BillStorageAdapter;
import com.fenvolio.wts.adapter.BillStorageAdapter2;
import com.fenvolio.wts.adapter.BillStorageAdapter3;
import com.fenvolio.wts.adapter.BillStorageAdapter4;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.view.HeaderTitleLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单据信息页面
 */
public class BillStorageActivity extends BaseActivity implements OnClickListener {
    private TextView previous_time;// 开始日期
    private TextView after_time;// 结束日期
    /**
     * Text of the start date as sent in StarDate; set in initViewPager and refreshed from the view
     * by display and display2.
     */
    private String previous_time_string;
    private String after_time_string;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; DATE_DIALOG edits the start
     * date, DATE_DIALOG2 the end date.
     */
    final int DATE_DIALOG = 1;
    final int DATE_DIALOG2 = 2;
    /**
     * Picker date that both dialogs share; mMonth is zero-based like Calendar.MONTH and gets 1
     * added only when it is written as text.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Shows the rows; the adapter set on it comes from handler, and its item clicks are wired in
     * addListener.
     */
    private ListView bill_list;
    /**
     * bill_list_rl and no_content are always toggled together: a non-empty Data array shows the
     * list and hides the empty view, and an empty array does the reverse.
     */
    private RelativeLayout bill_list_rl;
    private RelativeLayout no_content;
    /**
     * Last URL built without a shop filter; data() builds its own local URL and does not touch
     * this field.
     */
    String ip;
    /**
     * Taken from the application's shared queue before each request is added.
     */
    RequestQueue mQueue;
    /**
     * Rows for the adapter, one map per JSON record keyed by the server's field names. Each
     * request assigns a new list here, and the listeners read this field when the reply arrives,
     * so they fill whichever list was assigned last.
     */
    ArrayList<HashMap<String, Object>> lists;
    /**
     * Chooses the endpoint, the extra row fields, the adapter and the title; any value other than
     * 1 to 4, including the default 0, sends no request and leaves the title bar unset.
     */
    int type;
    /**
     * Shop names and codes from the caller; they replace these empty lists in onCreate and are
     * passed on to the search page, and the size of name decides whether the search icon is shown.
     */
    ArrayList<String> name = new ArrayList<String>();// 网点名字
    ArrayList<String> code = new ArrayList<String>();// 网点代码

    /**
     * Request code for the search page; onActivityResult only acts on this value.
     */
    private static final int SEARCH_RETURN = 789;
    private HeaderTitleLayout titleLayout;
    /**
     * Shop filter returned by the search page. Empty means no filter and loads through
     * prepareData. "1" means no request is sent. Any other value goes to the server as ShopCode
     * through data(). It stays set after the search page closes, so later resumes and date changes
     * keep applying the same filter.
     */
    String result = "";
    /**
     * Sent to the server as LoginUserCode in every query.
     */
    String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, which matches none of the four types.
        type = intent.getIntExtra("type", 0);
        userid = intent.getStringExtra("userid");
        name = intent.getStringArrayListExtra("name");
        code = intent.getStringArrayListExtra("code");
        System.out.println(name);
        System.out.println(code);
        // Must run after type and name are read, because the title and the search icon branch on
        // them. It must also run before prepareData, which reads the two date strings set in here.
        initViewPager();
        // Needs bill_list, which initViewPager has just looked up.
        addListener();
        // First load has no shop filter, because result starts as "".
        prepareData();
        previous_time.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            }

        });
        after_time.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG2);
            }

        });
        // The picker fields start at today, not at the 30-days-ago start date; the dialogs are
        // only created on a tap, so they read these values, which are set by then.
        final Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Runs the query again each time the page comes to the front, with the same dispatch as
     * onActivityResult and display. When the search page closes, onActivityResult runs first and
     * this then sends the same query a second time.
     */
    public void onResume() {
        super.onResume();
        // An empty result means no filter and loads every shop; "1" sends nothing and leaves the
        // current rows; any other value is a shop code for data().
        if (result.equals("") || result == null) {
            prepareData();
        } else {
            if (!result.equals("1")) {// 查询
                data();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEARCH_RETURN:// 查询
                // Kept in the field so later resumes and date changes reuse this shop filter.
                result = data.getStringExtra("code");
                if (result.equals("") || result == null) {
                    prepareData();
                } else {
                    if (!result.equals("1")) {// 查询
                        data();
                    }
                }
                break;
        }

    }
    /**
     * Sends the same per-type query as prepareData with ShopCode=result added. The four branches
     * differ only in the endpoint and the extra fields copied into each row: type 2 adds
     * OutTypeName, type 3 adds DealMemo, and type 4 swaps TotalAmount and HappenHouse for
     * AllocationAmount, InHouse and OutHouse.
     */
    public void data() {
        if (1 == type) {
            // Same query as prepareData plus ShopCode, so only that shop's records in the date
            // range are asked for.
            String code_ip = "https://stock.example/Stock/LoadInStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string + "&ShopCode=" + result;
            // New list for this request; handler hands it to the adapter once the reply has filled
            // it.
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    code_ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        // Cleared first so a reply replaces the rows instead of adding to them.
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        // Throws if Data is missing or is not an array; the catch below then drops
                        // the reply and the views stay as they were.
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                // get throws if a key is absent, so one record without a field
                                // drops the whole reply, not just that row.
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("TotalAmount", obj.get("TotalAmount"));
                                map.put("HappenHouse", obj.get("HappenHouse"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            // The adapter is built in handler on message 3; an empty reply never
                            // posts it.
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            // With no rows the old adapter stays on bill_list but is hidden behind
                            // the empty view.
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            mQueue.add(stringRequest);

        } else if (2 == type) {
            // Type 2: same steps as type 1 with OutTypeName added to each row.
            String code_ip = "https://stock.example/Stock/LoadOutStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string + "&ShopCode=" + result;
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    code_ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("TotalAmount", obj.get("TotalAmount"));
                                map.put("HappenHouse", obj.get("HappenHouse"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                // Only type 2 rows carry OutTypeName, which BillStorageAdapter2 is
                                // given.
                                map.put("OutTypeName",
                                        obj.get("OutTypeName"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            mQueue.add(stringRequest);

        } else if (3 == type) {
            // Type 3: same steps as type 1 with DealMemo added to each row.
            String code_ip = "https://stock.example/Stock/LoadInventoryRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string + "&ShopCode=" + result;
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    code_ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("TotalAmount", obj.get("TotalAmount"));
                                map.put("HappenHouse", obj.get("HappenHouse"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                // Only type 3 rows carry DealMemo.
                                map.put("DealMemo",
                                        obj.get("DealMemo"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            mQueue.add(stringRequest);

        } else if (4 == type) {
            // Type 4: rows have no TotalAmount or HappenHouse, which the other types copy.
            String code_ip = "https://stock.example/Stock/LoadTransferStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string + "&ShopCode=" + result;
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    code_ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                // Stands in for TotalAmount in type 4 rows.
                                map.put("AllocationAmount",
                                        obj.get("AllocationAmount"));
                                // InHouse and OutHouse are read again by the item click in
                                // addListener, which passes them to the detail page for type 4
                                // only.
                                map.put("InHouse",
                                        obj.get("InHouse"));
                                map.put("OutHouse",
                                        obj.get("OutHouse"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mQueue.add(stringRequest);

        }
    }
    /**
     * Sends the query for the current type and date range without a shop filter and keeps the URL
     * in ip. Its four branches copy the same row fields as the matching branches in data(), so a
     * change to the row keys must be made in both methods.
     */
    public void prepareData() {
        if (1 == type) {
            // Type 1 endpoint; dates go in as the text shown in the two date views.
            ip = "https://stock.example/Stock/LoadInStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        // Same reply handling as in data(): clear, parse Data, then either fill
                        // and post message 3 or show the empty view.
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("TotalAmount", obj.get("TotalAmount"));
                                map.put("HappenHouse", obj.get("HappenHouse"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            // Empty Data: list hidden, empty view shown, no adapter change.
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            mQueue.add(stringRequest);

        } else if (2 == type) {
            // Type 2 endpoint; rows also get OutTypeName.
            ip = "https://stock.example/Stock/LoadOutStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("TotalAmount", obj.get("TotalAmount"));
                                map.put("HappenHouse", obj.get("HappenHouse"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                map.put("OutTypeName",
                                        obj.get("OutTypeName"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            mQueue.add(stringRequest);
        } else if (3 == type) {
            // Type 3 endpoint; rows also get DealMemo.
            ip = "https://stock.example/Stock/LoadInventoryRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("TotalAmount", obj.get("TotalAmount"));
                                map.put("HappenHouse", obj.get("HappenHouse"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                map.put("DealMemo",
                                        obj.get("DealMemo"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            mQueue.add(stringRequest);

        } else if (4 == type) {
            // Type 4 endpoint; rows get AllocationAmount, InHouse and OutHouse in place of
            // TotalAmount and HappenHouse.
            ip = "https://stock.example/Stock/LoadTransferStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
            lists = new ArrayList<HashMap<String, Object>>();
            mQueue = WTSApplication.mQueue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    ip, new Listener<String>() {
                public void onSuccess(String response) {
                    try {
                        lists.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonAry = json.getJSONArray("Data");
                        if (jsonAry.length() > 0) {
                            no_content.setVisibility(View.GONE);
                            bill_list_rl.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonAry.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject obj = jsonAry.getJSONObject(i);
                                map.put("RecordId", obj.get("RecordId"));
                                map.put("SystemDocumentNumber",
                                        obj.get("SystemDocumentNumber"));
                                map.put("DocumentTime", obj.get("DocumentTime"));
                                map.put("DocumentStatus",
                                        obj.get("DocumentStatus"));
                                map.put("AllocationAmount",
                                        obj.get("AllocationAmount"));
                                map.put("InHouse",
                                        obj.get("InHouse"));
                                map.put("OutHouse",
                                        obj.get("OutHouse"));
                                lists.add(map);
                            }
                            Log.i("key", "lists.size:-->" + lists.size());
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            lists.clear();
                            bill_list_rl.setVisibility(View.GONE);
                            no_content.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mQueue.add(stringRequest);

        }


    }
    /**
     * Built as a field on the main thread, so handleMessage runs there and can change the list's
     * adapter. It reads type and lists when the message is handled, not when the reply was parsed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 3 is posted in this code, always after lists has been filled with at
            // least one row.
            if (msg.what == 3) {
                if (type == 1) {
                    // The adapter keeps the list object current at this moment; a later request
                    // assigns a new list to the field, so the rows shown stay until the next
                    // message 3.
                    BillStorageAdapter adapter = new BillStorageAdapter(
                            lists, BillStorageActivity.this);
                    bill_list.setAdapter(adapter);
                } else if (type == 2) {
                    BillStorageAdapter2 adapter = new BillStorageAdapter2(
                            lists, BillStorageActivity.this);
                    bill_list.setAdapter(adapter);

                } else if (type == 3) {
                    BillStorageAdapter3 adapter = new BillStorageAdapter3(
                            lists, BillStorageActivity.this);
                    bill_list.setAdapter(adapter);
                } else if (type == 4) {
                    BillStorageAdapter4 adapter = new BillStorageAdapter4(
                            lists, BillStorageActivity.this);
                    bill_list.setAdapter(adapter);
                }
            }
        }

    };

    /**
     * 初始化
     *
     */
    private void initViewPager() {
        // Looks up the views, sets the title bar for the type, writes the default date range into
        // both date views and copies it into the date strings. onCreate calls it before
        // prepareData so those strings are set when the first URL is built.
        setContentView(R.layout.bill_storage);
        bill_list = findViewById(R.id.bill_list);
        bill_list_rl = findViewById(R.id.bill_list_rl);
        no_content = findViewById(R.id.no_content);
        previous_time = findViewById(R.id.previous_time);
        after_time = findViewById(R.id.after_time);
        // Each of the four type blocks sets up the bar the same way and differs only in its title
        // text.
        if (1 == type) {
            titleLayout = findViewById(R.id.title_bar);
            titleLayout.setTitle("入库单据");// 显示标题
            titleLayout.setTitleGravity(Gravity.CENTER);
            titleLayout.setLeftIcon(R.drawable.back);// 左侧按钮设置图标
            titleLayout.headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.status_bar.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.setLeftOnClickListener(this);
            // The search icon, and its click listener, only appear when the caller passed at least
            // one shop name; without it the search page cannot be opened.
            if (name.size() > 0) {
                titleLayout.setRightIcon(R.drawable.search1);
                titleLayout.setRightOnClickListener(this);
            }
        }
        if (2 == type) {
            titleLayout = findViewById(R.id.title_bar);
            titleLayout.setTitle("出库单据");// 显示标题
            titleLayout.setTitleGravity(Gravity.CENTER);
            titleLayout.setLeftIcon(R.drawable.back);// 左侧按钮设置图标
            titleLayout.headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.status_bar.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.setLeftOnClickListener(this);
            if (name.size() > 0) {
                titleLayout.setRightIcon(R.drawable.search1);
                titleLayout.setRightOnClickListener(this);
            }
        }
        if (3 == type) {
            titleLayout = findViewById(R.id.title_bar);
            titleLayout.setTitle("仓库盘点");// 显示标题
            titleLayout.setTitleGravity(Gravity.CENTER);
            titleLayout.setLeftIcon(R.drawable.back);// 左侧按钮设置图标
            titleLayout.headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.status_bar.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.setLeftOnClickListener(this);
            if (name.size() > 0) {
                titleLayout.setRightIcon(R.drawable.search1);
                titleLayout.setRightOnClickListener(this);
            }
        }
        if (4 == type) {
            titleLayout = findViewById(R.id.title_bar);
            titleLayout.setTitle("调拨详情");// 显示标题
            titleLayout.setTitleGravity(Gravity.CENTER);
            titleLayout.setLeftIcon(R.drawable.back);// 左侧按钮设置图标
            titleLayout.headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.status_bar.setBackgroundColor(getResources().getColor(R.color.title_bg));
            titleLayout.setLeftOnClickListener(this);
            if (name.size() > 0) {
                titleLayout.setRightIcon(R.drawable.search1);
                titleLayout.setRightOnClickListener(this);
            }
        }

        // Start date is today minus 30 days; Calendar.add moves the month and year back as needed.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -30);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month index 2 becomes 3. The parts are appended without
        // padding, so that day prints as "-3-5" for day 5, while the end date below is padded by
        // its pattern.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        previous_time.setText(new StringBuffer().append(year).append("-")
                .append((month)).append("-").append(day));
        // The text just written is the value sent in StarDate.
        previous_time_string = previous_time.getText().toString();
        // Formats today's date with zero-padded month and day in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        after_time.setText(date);
        after_time_string = after_time.getText().toString();
        // Builds the unfiltered URL into ip; prepareData, run next in onCreate, builds and stores
        // the same URL again.
        if (1 == type) {
            ip = "https://stock.example/Stock/LoadInStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
        }
        if (2 == type) {
            ip = "https://stock.example/Stock/LoadOutStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
        }
        if (3 == type) {
            ip = "https://stock.example/Stock/LoadInventoryRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
        }
        if (4 == type) {
            ip = "https://stock.example/Stock/LoadTransferStockRecords?LoginUserCode=" + userid + "&StarDate=" + previous_time_string + "&EndDate=" + after_time_string;
        }

    }

    /**
     * Activity.showDialog calls this only the first time an id is shown and reuses that dialog
     * afterwards, so mYear, mMonth and mDay give the starting date only on the first open of each
     * picker. Unknown ids get null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                return new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT, mdateListener, mYear, mMonth, mDay);
            case DATE_DIALOG2:
                return new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT, mdateListener2, mYear, mMonth, mDay);
        }
        return null;
    }

    // 日期监听事件
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // These fields are shared with the end picker, but after the first open the cached
            // dialogs keep their own dates.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            display();
        }
    };
    // 日期监听事件
    private DatePickerDialog.OnDateSetListener mdateListener2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            display2();
        }
    };

    /**
     * Writes the picked date into the start view, refreshes both date strings from the views so
     * the end date stays as shown, then queries with the same dispatch on result as onResume. The
     * month is zero-based from the picker, so monthOfYear 0 is written as 1, again without
     * padding.
     */
    public void display() {
        previous_time.setText(new StringBuffer().append(mYear).append("-")
                .append((mMonth + 1)).append("-").append(mDay));
        previous_time_string = previous_time.getText().toString();
        after_time_string = after_time.getText().toString();
        if (result.equals("") || result == null) {
            prepareData();
        } else {
            if (!result.equals("1")) {// 查询
                data();
            }
        }
    }

    /**
     * Same as display but for the end view; the start string is re-read so both query dates match
     * what is on screen.
     */
    public void display2() {
        after_time.setText(new StringBuffer().append(mYear).append("-")
                .append((mMonth + 1)).append("-").append(mDay));
        previous_time_string = previous_time.getText().toString();
        after_time_string = after_time.getText().toString();
        if (result.equals("") || result == null) {
            prepareData();
        } else {
            if (!result.equals("1")) {// 查询
                data();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 返回
                finish();
                break;

            case R.id.im_right:// 查询
                // The search page gets the same shop names and codes; the code it returns arrives
                // in onActivityResult under SEARCH_RETURN.
                Intent intent = new Intent(BillStorageActivity.this, BillStorageSearch.class);
                intent.putStringArrayListExtra("name", name);
                intent.putStringArrayListExtra("code", code);
                startActivityForResult(intent, SEARCH_RETURN);
                break;
            default:
                break;
        }
    }

    /**
     * Must run after initViewPager, which looks up bill_list.
     */
    public void addListener() {
        bill_list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(BillStorageActivity.this,
                        BillStorageDataActivity.class);
                // The row is read from the adapter shown, not from lists, which a pending request
                // may already have replaced. RecordId and DocumentStatus are put for every type.
                HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
                intent.putExtra("RecordId",
                        row.get("RecordId").toString());
                intent.putExtra("DocumentStatus",
                        row.get("DocumentStatus").toString());
                // The detail page gets the type so it can tell which kind of document the record
                // id refers to.
                intent.putExtra("type", type);
                // Only type 4 rows hold InHouse and OutHouse, so they are passed just for
                // transfers.
                if (type == 4) {
                    intent.putExtra("InHouse",
                            row.get("InHouse").toString());
                    intent.putExtra("OutHouse",
                            row.get("OutHouse").toString());
                }
                startActivity(intent);
            }

        });
    }
}
