/*
 * Binds row maps to rows of the bill_storage_item4 layout, showing bill number, time, an
 * allocation amount, an in-warehouse, an out-warehouse and a status marker. getView inflates a row
 * and caches its five text views in a ViewHolder tag, or reuses a recycled row's tag. It then
 * fills the views from the map at that position. The list given to the constructor is held by
 * reference.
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

//调拨的适配器
public class BillStorageAdapter4 extends BaseAdapter {

	ArrayList<HashMap<String, Object>> lists;
	Context context;
	/**
	 * The bound row's status views, found again on every getView call because the ViewHolder does
	 * not carry them.
	 */
	TextView bill_state,bill_state_zf;

	public BillStorageAdapter4(ArrayList<HashMap<String, Object>> _lists,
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
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.bill_storage_item4, null);
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
			holder.SystemDocumentNumber = (TextView) convertView
					.findViewById(R.id.bill_number);
			holder.DocumentTime = (TextView) convertView
					.findViewById(R.id.bill_time);
			holder.AllocationAmount = (TextView) convertView
					.findViewById(R.id.bill_money);
			holder.InHouse = (TextView) convertView
					.findViewById(R.id.inhouse);
			holder.OutHouse = (TextView) convertView
					.findViewById(R.id.outhouse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
		}
		
		// "0" shows bill_state_zf and hides bill_state, and "1" shows bill_state and hides
		// bill_state_zf; other values leave the recycled row's visibility as it was.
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
		// This adapter reads AllocationAmount, InHouse and OutHouse rather than TotalAmount and
		// HappenHouse; each key must map to a non-null value, since toString is called on it.
		holder.AllocationAmount.setText(lists.get(position).get("AllocationAmount").toString());
		holder.InHouse.setText(lists.get(position).get("InHouse").toString());
		holder.OutHouse.setText(lists.get(position).get("OutHouse").toString());

		return convertView;
	}

	class ViewHolder {
		TextView SystemDocumentNumber, DocumentTime, AllocationAmount, InHouse , OutHouse ;// 编号,时间,金额,调入仓库,调出仓库
	}
}
