/*
 * Maps one saved article to a row of the ORMLite table "articles". The body uses a long-string
 * column, so its length is not held to a plain string column's width.
 */
package lt.talrevio.common;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An article saved for reading offline.
 */
@DatabaseTable(tableName = "articles")
public class BrowsedArticle {

	/**
	 * The id is the table's primary key, so no two saved articles can share one.
	 */
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String url;
	@DatabaseField
	public String date;
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String body;
	/** Seconds since the epoch. */
	@DatabaseField
	public long savedTime;
}
