/*
 * Auto-complete field that shows its suggestions as soon as it gains focus, even before anything
 * is typed.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class InstantAutoComplete extends AppCompatAutoCompleteTextView {
    public InstantAutoComplete(Context context) {
        super(context);
    }
    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
    * show the dropdownlist once the auto textview is onfocus
    * */
    @Override
    public boolean enoughToFilter() {
        // Filtering is allowed at any text length, including zero characters.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // On gaining focus the current text, even empty text, is filtered so that suggestions
        // appear without typing; failures are ignored, and losing focus adds nothing beyond the
        // base behaviour.
        if (focused) {
            try {
                Editable text = getText();
                if (text != null) {
                    performFiltering(text, 0);
                }
            } catch (Exception ex) {

            }
        }
    }
}
