/*
 * A TextView used as a load-more footer. A tap switches the text to loading and calls the
 * listener, and the owner calls stopLoad to restore it.
 */
package com.jieli.stream.dv.camaster.ui.widget.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jieli.stream.dv.camaster.R;

/**
 * A list footer: a tap starts a load, which lasts until stopLoad().
 */
public class BaseFooterView extends TextView implements View.OnClickListener {
    private OnLoadListener onLoadListener;

    public interface OnLoadListener {
        void onLoad(BaseFooterView baseFooterView);
    }

    public BaseFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.load_more);
        setOnClickListener(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap changes nothing; with one, every tap calls onLoad again, even
        // while a load is running.
        if (onLoadListener != null) {
            setText(R.string.loading);
            onLoadListener.onLoad(this);
        }
    }

    public void stopLoad() {
        setText(R.string.load_more);
    }
}
