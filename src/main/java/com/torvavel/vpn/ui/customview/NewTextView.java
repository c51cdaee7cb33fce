/*
 * Adds no behaviour to TextView. Only the constructor with attributes exists, so the view can be
 * inflated from XML but has no one-argument constructor for code.
 */
package com.torvavel.vpn.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that layouts can name (the invite code on the free premium screen).
 */
public class NewTextView extends TextView {

	public NewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
