/*
 * Feeds AdapterItems to an Android list view, drawing one plain text row per item from the
 * platform's one-line list layout.
 */
package lt.talrevio.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of AdapterItems, each row showing its title.
 */
public class ItemListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts empty, so the list shows no rows before the first setItems.
	 */
	private List<AdapterItem> items = new ArrayList<AdapterItem>();

	public ItemListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself, not a copy. A null list makes getCount throw.
	 */
	public void setItems(List<AdapterItem> items) {
		this.items = items;
		// Makes the list view ask again for its count and rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AdapterItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the order of the current list only.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one. Rows are always TextViews, because only
		// simple_list_item_1 is inflated here.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		row.setText(getItem(position).title);
		return row;
	}
}
