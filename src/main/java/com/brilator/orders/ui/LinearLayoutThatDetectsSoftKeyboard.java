/*
 * LinearLayout that reports, on every measure pass, whether the soft keyboard seems to be showing
 * by comparing the height offered to it with the screen height. It must be inflated with an
 * Activity context, because onMeasure casts getContext() to Activity.
 */
package com.brilator.orders.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

    private Listener listener;

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        final Activity activity = (Activity) getContext();
        final Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        final int statusBarHeight = rect.top;

        final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // diff is the screen height minus the visible frame's top minus the proposed height: 1920
        // - 72 - 1848 = 0 reports hidden, while 1920 - 72 - 1100 = 748 reports shown.
        final int diff = (screenHeight - statusBarHeight - proposedHeight);

        // Measuring can happen many times, so the listener may get the same value repeatedly and
        // should not treat each call as a change.
        if (listener != null) {
            listener.onSoftKeyboardShown(diff > 128); // assume all soft keyboards are at least 128 pixels high
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Listener for soft keyboard
     */
    public interface Listener {
        public void onSoftKeyboardShown(boolean isShowing);
    }
}
