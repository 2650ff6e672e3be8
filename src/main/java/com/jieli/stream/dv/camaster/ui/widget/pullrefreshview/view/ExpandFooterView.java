/*
 * A BaseFooterView subclass adding no behaviour; its two-argument constructor lets layouts inflate
 * it from XML.
 */
package com.jieli.stream.dv.camaster.ui.widget.pullrefreshview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jieli.stream.dv.camaster.ui.widget.pullrefreshview.layout.BaseFooterView;

/**
 * The footer the album page shows below its list.
 */
public class ExpandFooterView extends BaseFooterView {
    public ExpandFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
