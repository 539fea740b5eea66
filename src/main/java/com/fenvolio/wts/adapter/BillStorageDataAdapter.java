/*
 * Adapter that turns a list of row maps into bill_storage_data_item rows showing commodity name,
 * amount and money. getView inflates a row only when no recycled view is offered. It caches the
 * row's three TextViews in a ViewHolder stored as the view's tag, then fills them from the map at
 * that position.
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

// 入库、出库、移库单据详情适配器
public class BillStorageDataAdapter extends BaseAdapter {

	/**
	 * Row maps need non-null CommodityName, Amount and Money values. Each is shown as its
	 * toString text, with no formatting.
	 */
	ArrayList<HashMap<String, Object>> lists;
	Context context;

	public BillStorageDataAdapter(ArrayList<HashMap<String, Object>> _lists,
			Context _context) {
		super();
		// The list is kept by reference, not copied, so changes to it show once the adapter is
		// told its data changed.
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
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is created only on inflate; a recycled view must have come from
		// bill_storage_data_item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.bill_storage_data_item, null);
			holder.CommodityName = convertView.findViewById(R.id.commodity_name_item);
			holder.Amount = convertView.findViewById(R.id.amount_item);
			holder.Money = convertView.findViewById(R.id.money_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example a row {CommodityName: "Tea", Amount: 3, Money: 12.5} shows "Tea", "3" and
		// "12.5".
		holder.CommodityName.setText(lists.get(position).get("CommodityName").toString());
		holder.Amount.setText(lists.get(position).get("Amount").toString());
		holder.Money.setText(lists.get(position).get("Money").toString());
		return convertView;
	}

	class ViewHolder {
		TextView CommodityName,Amount,Money;// 商品名,数量,金额
	}
}
