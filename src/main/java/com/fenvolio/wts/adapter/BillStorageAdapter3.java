/*
 * Binds row maps to rows of the bill_storage_item3 layout, showing bill number, time, warehouse, a
 * memo and a status marker, with no amount column. getView inflates a row and caches its four text
 * views in a ViewHolder tag, or reuses a recycled row's tag. It then copies the values for that
 * position into the views. The caller's list is held by reference.
 */
package com.fenvolio.wts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wts.R;

import java.util.ArrayList;
import java.util.HashMap;

// 库存盘点适配器
public class BillStorageAdapter3 extends BaseAdapter {

	ArrayList<HashMap<String, Object>> lists;
	Context context;
	/**
	 * Status views of the row being bound; they sit outside the ViewHolder, so both getView
	 * branches look them up again.
	 */
	TextView bill_state, bill_state_zf;

	public BillStorageAdapter3(ArrayList<HashMap<String, Object>> _lists,
			Context _context) {
		super();
		this.lists = _lists;
		this.context = _context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is returned as the id, so an id names a slot rather than a fixed bill.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.bill_storage_item3, null);
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
			holder.SystemDocumentNumber = (TextView) convertView
					.findViewById(R.id.bill_number);
			holder.DocumentTime = (TextView) convertView
					.findViewById(R.id.bill_time);
			holder.HappenHouse = (TextView) convertView
					.findViewById(R.id.bill_warehouse);
			holder.DealMemo = convertView.findViewById(R.id.remarks_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
		}
		
		// Status "0" makes bill_state_zf visible and hides bill_state, and "1" flips them; any
		// other value keeps the recycled row's earlier state.
		if (lists.get(position).get("DocumentStatus").toString().equals("0")) {
			bill_state.setVisibility(View.GONE);
			bill_state_zf.setVisibility(View.VISIBLE);
		} else if (lists.get(position).get("DocumentStatus").toString()
				.equals("1")) {
			bill_state.setVisibility(View.VISIBLE);
			bill_state_zf.setVisibility(View.GONE);
		}
		holder.SystemDocumentNumber.setText(lists.get(position)
				.get("SystemDocumentNumber").toString());
		holder.DocumentTime.setText(lists.get(position).get("DocumentTime")
				.toString());
		holder.HappenHouse.setText(lists.get(position).get("HappenHouse")
				.toString());

		// The memo comes from the DealMemo key; as with the other fields, a missing key or null
		// value fails at toString.
		holder.DealMemo
				.setText(lists.get(position).get("DealMemo").toString());
		return convertView;
	}

	class ViewHolder {
		TextView SystemDocumentNumber, DocumentTime, HappenHouse,
				DealMemo;// 编号,时间,仓库,备注
	}
}
