/*
 * Maps one visited page to a row of the ORMLite table "history", keyed by its id column.
 */
package lt.talrevio.common;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A visited page; its id is its URL, so a page seen again is updated.
 */
@DatabaseTable(tableName = "history")
public class HistoryItem {

	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String url;
	/** Seconds since the epoch. */
	@DatabaseField
	public long lastTime;
}
