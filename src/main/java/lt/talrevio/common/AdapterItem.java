/*
 * Ties a list row's title to its history entry or saved article.
 */
package lt.talrevio.common;

/**
 * A row of the history or saved-articles list: its title and the item it stands for.
 */
public class AdapterItem {

	public String title;
	public HistoryItem hi;
	public BrowsedArticle ba;
}
