/*
 * Binds row maps to rows of the bill_storage_data_item3 layout, showing a commodity name, system
 * inventory, actual inventory and inventory difference. getView inflates a row and caches its four
 * text views in a ViewHolder tag, or reuses a recycled row's tag. It then copies the four values
 * for that position into the views. The rows have no status marker.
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
public class BillStorageDataAdapter3 extends BaseAdapter {

	ArrayList<HashMap<String, Object>> lists;
	Context context;

	public BillStorageDataAdapter3(ArrayList<HashMap<String, Object>> _lists,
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
		// The position is used as the id, so ids follow slots rather than commodities.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.bill_storage_data_item3, null);
			holder.CommodityName = convertView.findViewById(R.id.commodity_name_item_four);
			holder.SystemInventory = convertView.findViewById(R.id.systeminventory_itme);
			holder.ActualInventory = convertView.findViewById(R.id.actualinventory_itme);
			holder.InventoryDifference = convertView.findViewById(R.id.inventorydifference_itme);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value is shown as given, so InventoryDifference is displayed from the map, not
		// computed here. All four keys must be present and non-null, because toString is called on
		// each.
		holder.CommodityName.setText(lists.get(position).get("CommodityName").toString());
		holder.SystemInventory.setText(lists.get(position).get("SystemInventory").toString());
		holder.ActualInventory.setText(lists.get(position).get("ActualInventory").toString());
		holder.InventoryDifference.setText(lists.get(position).get("InventoryDifference").toString());
		return convertView;
	}

	class ViewHolder {
		TextView CommodityName,SystemInventory,ActualInventory,InventoryDifference;// 商品名,系统库存,实际库存,盘点差异
	}
}
