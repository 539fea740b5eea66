/*
 * Shows the line items of one stock record and lets the user void it. onCreate reads the record
 * id, status and type from the Intent. initViewPager then uses type to choose the detail URL and
 * the three- or four-column header, and uses DocumentStatus to show or hide the void button.
 * prepareData fetches the detail JSON through the shared application queue and copies each Data
 * row into lists, then signals the handler, which binds lists to a new adapter. onClick sends a
 * type-specific void request on the same queue and closes the page after showing the reply's Tips
 * text.
 */
package com.fenvolio.wts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Listener;
import com.android.volley.RequestQueue;
import com.android.volley.request.StringRequest;
import com.fenvolio.wts.R;
import com.fenvolio.wts.adapter.BillStorageDataAdapter;
import com.fenvolio.wts.adapter.BillStorageDataAdapter3;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.json.MyJson;
import com.fenvolio.wts.util.MyListView;
import com.fenvolio.wts.util.MyToast;
import com.fenvolio.wts.view.HeaderTitleLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单据详情页面
 */
public class BillStorageDataActivity extends BaseActivity implements View.OnClickListener {

	private HeaderTitleLayout titleLayout;
	String ip; // 详情数据请求地址
	private MyListView bill_list_data; // 数据列表
	private Button bt_login_login; // 列表脚部撤销
	private TextView warehousing; // 入库门店
	private TextView out_library; // 出库门店
	/**
	 * Record kind: 1 and 2 share the stock detail URL, 3 is an inventory count with four columns,
	 * and 4 is a transfer that shows both stores; type also picks the void URL.
	 */
	int type; // 类型
	RequestQueue mQueue;
	/**
	 * Held as a field, but only read inside the success listener that fills it.
	 */
	JSONArray jsonAry;
	String RecordId; // 单据编号
	String strurl; // "撤销"按钮提交的链接
	/**
	 * Rows bound to the list. For type 3 each row holds the four count keys; otherwise it holds
	 * CommodityName, Amount and Money.
	 */
	ArrayList<HashMap<String, Object>> lists;
	private RelativeLayout the_three_column; // 默认显示三栏布局
	private LinearLayout The_four_column; // 盘点显示四栏布局
	private TextView Aggregate_amount; // 合计数量
	String DocumentStatus; // 单据状态
	String InHouse; // 入库门店名称
	String OutHouse; // 出库门店名称
	private LinearLayout content;
	private LinearLayout warehousing_ll; // 入库布局
	private LinearLayout out_library_ll; // 出库布局

	/**
	 * The extras are read before initViewPager because that step picks the URL and layout from
	 * type and DocumentStatus. prepareData runs last, so ip is already set when the request is
	 * built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		RecordId = intent.getStringExtra("RecordId");
		DocumentStatus = intent.getStringExtra("DocumentStatus");
		type = intent.getIntExtra("type", 0);
		// Only type 4 reads the store names, because only that layout shows the two store rows;
		// for other types they stay null.
		if (type == 4) { // 移库显示门店
			InHouse = intent.getStringExtra("InHouse");
			OutHouse = intent.getStringExtra("OutHouse");
		}
		initViewPager();
		addListener();
		prepareData();
	}

	private void initViewPager() {
		setContentView(R.layout.bill_storage_data);
		bill_list_data = findViewById(R.id.bill_list_data);

		bt_login_login = findViewById(R.id.bt_login_login);
		the_three_column = findViewById(R.id.the_three_column);
		The_four_column = findViewById(R.id.The_four_column);
		Aggregate_amount = findViewById(R.id.Aggregate_amount);

		content = findViewById(R.id.content);
		warehousing_ll = findViewById(R.id.warehousing_ll);
		out_library_ll = findViewById(R.id.out_library_ll);
		warehousing = findViewById(R.id.warehousing);
		out_library = findViewById(R.id.out_library);
		// "0" hides the void button and "1" shows it; any other status leaves the visibility set
		// in the layout.
		if (DocumentStatus.equals("0")) {
			bt_login_login.setVisibility(View.GONE);
		} else if (DocumentStatus.equals("1")) {
			bt_login_login.setVisibility(View.VISIBLE);
		}
		if (type == 1) {
			ip = "https://stock-api.example/Stock/LoadStockDetail?RecordId=" + RecordId;
			the_three_column.setVisibility(View.VISIBLE);
			The_four_column.setVisibility(View.GONE);

		}
		if (type == 2) {
			ip = "https://stock-api.example/Stock/LoadStockDetail?RecordId=" + RecordId;
			the_three_column.setVisibility(View.VISIBLE);
			The_four_column.setVisibility(View.GONE);

		}
		if (type == 3) {
			// Inventory counts use their own endpoint and the four-column header, and they also
			// hide the content block.
			ip = "https://stock-api.example/Stock/LoadInventoryDetails?RecordId=" + RecordId;
			the_three_column.setVisibility(View.GONE);
			The_four_column.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);

		}
		if (type == 4) {
			ip = "https://stock-api.example/Stock/LoadTransferStockDetail?RecordId=" + RecordId;
			the_three_column.setVisibility(View.VISIBLE);
			The_four_column.setVisibility(View.GONE);
			// Both store rows are made visible here and filled from the names read in onCreate.
			warehousing_ll.setVisibility(View.VISIBLE);
			out_library_ll.setVisibility(View.VISIBLE);
			warehousing.setText(InHouse);
			out_library.setText(OutHouse);
		}
		titleLayout = findViewById(R.id.title_bar);
		titleLayout.setTitle("单据详情");
		titleLayout.setTitleGravity(Gravity.CENTER);
		titleLayout.setLeftIcon(R.drawable.back);
		titleLayout.headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleLayout.status_bar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleLayout.setLeftOnClickListener(this);
		bt_login_login.setOnClickListener(this);
	}

	/**
	 * Message 3 builds a new adapter over lists, choosing the count adapter for type 3 and the
	 * general one for every other type; other what values are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (type == 3) {
					BillStorageDataAdapter3 adapter = new BillStorageDataAdapter3(lists,
							BillStorageDataActivity.this);
					bill_list_data.setAdapter(adapter);
				} else {
					BillStorageDataAdapter adapter = new BillStorageDataAdapter(lists,
							BillStorageDataActivity.this);
					bill_list_data.setAdapter(adapter);
				}
				break;
			}
		}
	};

	/**
	 * Both branches send a GET (Method.GET) to ip and fill lists. They differ only in the
	 * keys copied and in the running total.
	 */
	private void prepareData() {
		if (type == 3) {
			lists = new ArrayList<HashMap<String, Object>>();
			mQueue = WTSApplication.mQueue;
			StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, ip,
					new Listener<String>() {
						@Override
						public void onSuccess(String response) {
							try {
								// Starting each response from an empty list keeps rows from
								// doubling if the listener runs again.
								lists.clear();
								JSONObject json = new JSONObject(response);
								jsonAry = json.getJSONArray("Data");
								for (int i = 0; i < jsonAry.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject obj = jsonAry.getJSONObject(i);
									// Values are copied as raw JSON objects; a missing key makes
									// get throw, and the catch ends the loop after the rows
									// already added.
									map.put("CommodityName", obj.get("CommodityName"));
									map.put("SystemInventory", obj.get("SystemInventory"));
									map.put("ActualInventory", obj.get("ActualInventory"));
									map.put("InventoryDifference", obj.get("InventoryDifference"));
									lists.add(map);
									Log.i("key", "lists.size:-->" + lists.size());
									// A message is sent once per row, so the adapter is rebuilt
									// after each row, and rows parsed before a failure stay
									// visible.
									Message msg = Message.obtain();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			mQueue.add(stringRequest);
		} else {
			lists = new ArrayList<HashMap<String, Object>>();
			mQueue = WTSApplication.mQueue;
			StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, ip,
					new Listener<String>() {
						@Override
						public void onSuccess(String response) {
							try {
								lists.clear();
								JSONObject json = new JSONObject(response);
								jsonAry = json.getJSONArray("Data");
								// amounts keeps every Amount seen so far, and the total is summed
								// again after each row. For amounts 2, 5, 3 the label shows 2,
								// then 7, then 10.
								ArrayList<Integer> amounts = new ArrayList<Integer>();

								for (int i = 0; i < jsonAry.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject obj = jsonAry.getJSONObject(i);
									map.put("CommodityName", obj.get("CommodityName"));
									map.put("Amount", obj.get("Amount"));
									map.put("Money", obj.get("Money"));

									lists.add(map);
									// Amount is read as an int, also when sent as a decimal or a
									// string; a missing one throws, and the catch stops parsing there.
									amounts.add(obj.getInt("Amount"));
									int result = 0;
									for (Integer num : amounts) {
										result += num;
									}
									// The label is set inside the loop, so if parsing stops early
									// it shows the total of the rows read so far.
									Aggregate_amount.setText(String.valueOf(result));
									System.out.println(result);
									Log.i("key", "lists.size:-->" + lists.size());
									Message msg = Message.obtain();
									msg.what = 3;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			mQueue.add(stringRequest);
		}

	}

	private void addListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.bt_login_login:// 撤销
			// Each type maps to its own void endpoint; if type is 1 to 4, strurl is set before the
			// request is built.
			if (type == 1) {
				strurl = "https://stock-api.example/Stock/ToVoidInStockRecords?RecordId="
						+ RecordId;
			}
			if (type == 2) {
				strurl = "https://stock-api.example/Stock/ToVoidOutStockRecords?RecordId="
						+ RecordId;
			}
			if (type == 3) {
				strurl = "https://stock-api.example/Stock/ToVoidInventoryRecords?RecordId="
						+ RecordId;
			}
			if (type == 4) {
				strurl = "https://stock-api.example/Stock/ToVoidTransferStockRecords?RecordId="
						+ RecordId;
			}

			StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, strurl,
					new Listener<String>() {
						@Override
						public void onSuccess(String response) {
							try {
								// The reply is parsed with Gson into MyJson, and only its Tips
								// text is used. If parsing throws, the catch runs before finish,
								// so the page stays open.
								MyJson reply = new Gson().fromJson(response, MyJson.class);
								MyToast.getInstance().showText(reply.Tips, Toast.LENGTH_LONG);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// mQueue was set by prepareData, which onCreate always runs before any click.
			mQueue.add(stringRequest);

			break;
		default:
			break;
		}

	}

}
