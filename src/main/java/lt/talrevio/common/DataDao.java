/*
 * Opens the app's SQLite file through ORMLite and creates both tables the first time the file is
 * made. It then hands out one DAO per table. Each getter builds its DAO on the first call and
 * returns that same object for as long as this helper lives, so callers need not cache it.
 */
package lt.talrevio.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: browsing history and saved articles.
 */
public class DataDao extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "talrevio.db";
	/**
	 * Android compares this number with the one stored in the file, and raising it makes onUpgrade
	 * run on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<HistoryItem, Integer> historyDao = null;
	private Dao<BrowsedArticle, Integer> articlesDao = null;

	public DataDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Runs only when the database file does not exist yet. A failure is logged and rethrown
		// unchecked, so opening the database fails rather than going on without tables.
		try {
			TableUtils.createTable(connectionSource, HistoryItem.class);
			TableUtils.createTable(connectionSource, BrowsedArticle.class);
		} catch (SQLException e) {
			Log.e("mano", "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public Dao<HistoryItem, Integer> getHistoryDao() throws SQLException {
		if (historyDao == null) {
			historyDao = getDao(HistoryItem.class);
		}
		return historyDao;
	}

	public Dao<BrowsedArticle, Integer> getArticlesDao() throws SQLException {
		if (articlesDao == null) {
			articlesDao = getDao(BrowsedArticle.class);
		}
		return articlesDao;
	}
}
