/*
 * Adds nothing to ItemListAdapter; it only gives the history list its own type.
 */
package lt.talrevio.common;

import android.content.Context;

public class HistoryListAdapter extends ItemListAdapter {

	public HistoryListAdapter(Context context) {
		super(context);
	}
}
