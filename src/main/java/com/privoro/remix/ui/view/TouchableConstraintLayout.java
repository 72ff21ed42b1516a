package com.privoro.remix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that consumes the touches no child takes, so a touch listener set on it sees
 * the whole gesture (DOWN, MOVE and UP).
 */
public class TouchableConstraintLayout extends ConstraintLayout {
	public TouchableConstraintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
