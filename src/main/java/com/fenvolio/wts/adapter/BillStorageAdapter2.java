/*
 * Binds row maps to rows of the bill_storage_item2 layout, showing bill number, time, amount,
 * warehouse, an out-type name and a status marker. A new row is inflated and its five text views
 * are cached in a ViewHolder tag; a recycled row reuses that tag. Either way, the row is then
 * filled from the map at the given position. The list passed to the constructor is held by
 * reference and read on each call.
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

public class BillStorageAdapter2 extends BaseAdapter {

	ArrayList<HashMap<String, Object>> lists;
	Context context;
	/**
	 * Per-call references to the bound row's two status views; they are looked up again in both
	 * branches because they are not kept in the ViewHolder.
	 */
	TextView bill_state, bill_state_zf;

	public BillStorageAdapter2(ArrayList<HashMap<String, Object>> _lists,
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
		// Ids equal positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.bill_storage_item2, null);
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
			holder.SystemDocumentNumber = (TextView) convertView
					.findViewById(R.id.bill_number);
			holder.DocumentTime = (TextView) convertView
					.findViewById(R.id.bill_time);
			holder.TotalAmount = (TextView) convertView
					.findViewById(R.id.bill_money);
			holder.HappenHouse = (TextView) convertView
					.findViewById(R.id.bill_warehouse);
			holder.OutTypeName = (TextView) convertView
					.findViewById(R.id.outbound_mode);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
		}

		// "0" shows bill_state_zf, "1" shows bill_state; any other status leaves the recycled
		// row's previous visibility unchanged.
		if (lists.get(position).get("DocumentStatus").toString().equals("0")) {
			bill_state.setVisibility(View.GONE);
			bill_state_zf.setVisibility(View.VISIBLE);
		} else if (lists.get(position).get("DocumentStatus").toString()
				.equals("1")) {
			bill_state.setVisibility(View.VISIBLE);
			bill_state_zf.setVisibility(View.GONE);
		}
		// Every value, including OutTypeName, is converted with toString, so each map must contain
		// all six keys read here with non-null values.
		holder.SystemDocumentNumber.setText(lists.get(position)
				.get("SystemDocumentNumber").toString());
		holder.DocumentTime.setText(lists.get(position).get("DocumentTime")
				.toString());
		holder.TotalAmount.setText(lists.get(position).get("TotalAmount")
				.toString());
		holder.HappenHouse.setText(lists.get(position).get("HappenHouse")
				.toString());
		holder.OutTypeName.setText(lists.get(position).get("OutTypeName").toString());
		return convertView;
	}

	class ViewHolder {
		TextView SystemDocumentNumber, DocumentTime, TotalAmount, HappenHouse, OutTypeName;// 编号,时间,金额,仓库
	}
}
