/*
 * Layout that catches the back key before an input method sees it and turns a complete back press
 * into onBackPressed on the activity given by setActivity.
 */
package emoji.keyboard.emoticonkeyboard.research;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class FeedbackLayout extends LinearLayout {
	public FeedbackLayout(Context context) {
		super(context);
	}

	public FeedbackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedbackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private Activity activity;

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				// Only the first down event starts tracking and is consumed; auto-repeats and
				// other back events fall through to the superclass.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
						&& state.isTracking(event)) {
					// Requires setActivity to have been called first, since activity is used here
					// without a null check.
					activity.onBackPressed();
					return true;
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
