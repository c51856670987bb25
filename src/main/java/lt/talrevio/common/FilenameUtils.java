/*
 * Takes a file extension from a URL by plain text matching, with no URL parsing.
 */
package lt.talrevio.common;

public class FilenameUtils {

	/**
	 * The extension of a URL's last path segment, without query or fragment: "js" for
	 * "http://a.lt/x/app.js?v=2", "" when the segment has none.
	 */
	public static String getExtension(String url) {
		// Cuts from the first ? or # to the end, so "x.js#a?b" keeps "x.js".
		String path = url.replaceFirst("[?#].*$", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
