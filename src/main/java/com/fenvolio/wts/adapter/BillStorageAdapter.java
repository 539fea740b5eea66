/*
 * Binds a list of row maps to rows of the bill_storage_item layout, showing bill number, time,
 * amount, warehouse and a status marker. getView either inflates a new row and caches its text
 * views in a ViewHolder tag, or reuses a recycled row and its tag. It then fills the row from the
 * map at that position. The adapter keeps the caller's list reference, so changes to that list
 * show after the adapter is notified.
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

public class BillStorageAdapter extends BaseAdapter {


	ArrayList<HashMap<String, Object>> lists;
	Context context;
	/**
	 * Status views of the row currently being bound; they are looked up again on each getView call
	 * because the ViewHolder does not hold them.
	 */
	TextView bill_state, bill_state_zf;
	public BillStorageAdapter(ArrayList<HashMap<String, Object>> _lists,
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
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.bill_storage_item,
					null);
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
			
			holder.SystemDocumentNumber = convertView.findViewById(R.id.bill_number);
			holder.DocumentTime = convertView.findViewById(R.id.bill_time);
			holder.TotalAmount = convertView.findViewById(R.id.bill_money);
			holder.HappenHouse = convertView.findViewById(R.id.bill_warehouse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			bill_state = convertView.findViewById(R.id.bill_state);
			bill_state_zf = convertView.findViewById(R.id.bill_state_zf);
		}
		
		// Status "0" shows bill_state_zf and hides bill_state, and "1" does the reverse; any other
		// value keeps whatever visibility the recycled row had.
		if (lists.get(position).get("DocumentStatus").toString().equals("0")) {
			bill_state.setVisibility(View.GONE);
			bill_state_zf.setVisibility(View.VISIBLE);
		} else if (lists.get(position).get("DocumentStatus").toString().equals("1")){
			bill_state.setVisibility(View.VISIBLE);
			bill_state_zf.setVisibility(View.GONE);
		}
		// Each row map must hold every key read here, since toString is called on each value with
		// no null check.
		holder.SystemDocumentNumber.setText(lists.get(position).get("SystemDocumentNumber").toString());
		holder.DocumentTime.setText(lists.get(position).get("DocumentTime").toString());
		holder.TotalAmount.setText(lists.get(position).get("TotalAmount").toString());
		holder.HappenHouse.setText(lists.get(position).get("HappenHouse").toString());
		return convertView;
	}

	class ViewHolder {
		TextView SystemDocumentNumber, DocumentTime, TotalAmount, HappenHouse;//编号，时间，金额，仓库
	}
}
