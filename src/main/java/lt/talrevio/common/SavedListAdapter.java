/*
 * Subclasses ItemListAdapter unchanged, passing the context straight to its constructor.
 */
package lt.talrevio.common;

import android.content.Context;

public class SavedListAdapter extends ItemListAdapter {

	public SavedListAdapter(Context context) {
		super(context);
	}
}
