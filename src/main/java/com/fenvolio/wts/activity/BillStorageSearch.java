/*
 * Lets the user pick one store from a dialog and returns that store's code to the calling
 * activity. The name and code lists come from the Intent, and the same index is used in both. The
 * dialog writes the chosen name into shop_choice_tv and its index into lastShopPosition. The
 * confirm button returns the code at that index under CODE. Leaving by the title back button or
 * the system back key returns "1" under CODE instead, with RESULT_OK in every case.
 */
package com.fenvolio.wts.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wts.R;
import com.fenvolio.wts.util.MyToast;
import com.fenvolio.wts.view.HeaderTitleLayout;

import java.util.ArrayList;

/**
 * 账单仓储模块，筛选列表
 * 
 */
public class BillStorageSearch extends BaseActivity implements View.OnClickListener {
	private HeaderTitleLayout titleLayout;
	private TextView shop_choice_tv; // 选择门店
	private Button determine_bt; // 确定
	private Button empty_bt; // 清空

	public static final String CODE = "code";

	/**
	 * Starts at 0, so the dialog pre-checks the first store before any pick.
	 */
	private int lastShopPosition; // 记录上一次点击的item

	/**
	 * Index-aligned with code: name.get(i) is displayed and code.get(i) is returned for the same
	 * store.
	 */
	ArrayList<String> name = new ArrayList<String>(); // 门店名称
	ArrayList<String> code = new ArrayList<String>(); // 门店编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The Intent's lists replace the empty lists the fields start with.
		name = intent.getStringArrayListExtra("name");
		code = intent.getStringArrayListExtra("code");
		initViewPager();
		prepareData();
	}

	private void initViewPager() {
		setContentView(R.layout.bill_storage_search);
		titleLayout = findViewById(R.id.title_bar);
		shop_choice_tv = findViewById(R.id.shop_choice_tv);
		determine_bt = findViewById(R.id.determine_bt);
		empty_bt = findViewById(R.id.empty_bt);
		titleLayout.setTitle("高级查询");
		titleLayout.setTitleGravity(Gravity.CENTER);
		titleLayout.setLeftIcon(R.drawable.back);
		titleLayout.headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleLayout.status_bar.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleLayout.setLeftOnClickListener(this);
		shop_choice_tv.setOnClickListener(this);
		determine_bt.setOnClickListener(this);
		empty_bt.setOnClickListener(this);
	}

	private void prepareData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left: // 返回上个页面
			// Returns the same result as onBackPressed.
			Intent intent = new Intent();
			intent.putExtra(CODE, "1");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.shop_choice_tv: // 选择门店
			// Uses the single-choice row layout, so the radio mark follows the checked item passed
			// as lastShopPosition.
			ArrayAdapter<String> shopAdapter = new ArrayAdapter<String>(getApplicationContext(),
					android.R.layout.simple_list_item_single_choice, name);
			new AlertDialog.Builder(BillStorageSearch.this,AlertDialog.THEME_HOLO_DARK)
					.setTitle("选择门店")
					.setIcon(R.drawable.search1)
					.setSingleChoiceItems(shopAdapter, lastShopPosition,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									shop_choice_tv.setText(name.get(which));
									lastShopPosition = which;
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.determine_bt: // 确定
			// Empty text means nothing was picked or the text was cleared. Clearing resets only
			// the text, so lastShopPosition keeps the last pick.
			if (shop_choice_tv.getText().toString().equals("")) {
				MyToast.getInstance().showText("请选择一个门店！", Toast.LENGTH_LONG);
			}else{
				
				// Returns the code whose index equals lastShopPosition; if code has no entry at
				// that index, nothing is returned and the page stays open.
				for (int i = 0; i < code.size(); i++) {
					if (lastShopPosition == i) {
						Intent intent1 = new Intent();
						intent1.putExtra(CODE, code.get(i));
						setResult(RESULT_OK, intent1);
						finish();
					}
				}
			}

			break;
		case R.id.empty_bt: // 清空
			// Clearing the text makes the next confirm show the prompt until a store is picked
			// again.
			shop_choice_tv.setText("");
			break;

		default:
			break;
		}

	}

	/**
	 * 重写返回键
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(CODE, "1");
		setResult(RESULT_OK, intent);
		finish();

	}

}
