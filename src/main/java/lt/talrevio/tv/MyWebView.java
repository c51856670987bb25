/*
 * WebView that reports scrolling to one optional listener. Each scroll change is sorted as
 * reaching the top, reaching the bottom, or an ordinary move. An ordinary move reports its
 * position, its remaining distance and its step. Setting scrollForced hides the next single scroll
 * change from the listener.
 */
package lt.talrevio.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class MyWebView extends WebView {

	public OnScrollChangedListener onScrollListener = null;
	public boolean scrollForced = false;
	public boolean footersVisible = true;
	public static final int TOP = 1;
	public static final int BOTTOM = 2;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Positive when scrolling toward the top: an old offset of 300 and a new one of 250 give
		// 50.
		int diff = oldt - t; // scrolls amount

		int webViewHeight = this.getMeasuredHeight();
		// Distance left to the bottom in device pixels; the content height is in CSS pixels. For
		// example, content 1500 at density 2, scrollY 1000, height 800 gives 1200.
		int distanceToBottom = (int) (this.getContentHeight() * getResources().getDisplayMetrics().density)
				- this.getScrollY() - webViewHeight;

		// The flag clears itself, so only the one scroll change that follows setting it goes
		// unreported.
		if (scrollForced) {
			scrollForced = false;
		} else if (onScrollListener != null) {
			// The top check runs first, and canScrollVertically(1) returning false means no
			// further downward scroll is possible.
			if (this.getScrollY() == 0) {
				onScrollListener.onTopReached();
			} else if (!this.canScrollVertically(1)) {
				onScrollListener.onBottomReached(this);
			} else {
				onScrollListener.onScrollChanged(this.getScrollY(), distanceToBottom, diff);
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public interface OnScrollChangedListener {
		public void onTopReached();

		public void onBottomReached(View v);

		public void onScrollChanged(int y, int distanceToBottom, int scrolledBy);
	}
}
