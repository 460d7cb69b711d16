/*
 * Keeps the pull-to-refresh gesture from stealing mostly horizontal drags. On ACTION_DOWN the
 * touch point is stored and the parent decides as usual. On later events, movement is measured
 * from that stored point: horizontal-dominant motion is never intercepted. Once the horizontal
 * distance reaches 100 px, vertical interception stays off for the rest of the gesture.
 */
package com.ixtatec.assistant.widgets.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeRefreshDefinedTouchEvent extends SwipeRefreshLayout {

	float lastX = 0;
	float lastY = 0;
	boolean isMovePic = false;
	
	public SwipeRefreshDefinedTouchEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeRefreshDefinedTouchEvent(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
			isMovePic = false;
			result = super.onInterceptTouchEvent(ev);
		} else {
			// For example, a move of 120 px right and 30 px down sets isMovePic and returns false.
			// A later point 130 px right and 200 px down then fails the horizontal test, but
			// isMovePic still blocks interception.
			int xDifference = (int) Math.abs(ev.getX() - lastX);
			int yDifference = (int) Math.abs(ev.getY() - lastY);
			if (xDifference > yDifference) {
				if(xDifference >= 100){
					isMovePic = true;
				}
			}else if(!isMovePic){
				result = super.onInterceptTouchEvent(ev);
			}
		}
		return result;
	}
}
