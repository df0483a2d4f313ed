/*
 * Callback told which item index of a wheel was clicked.
 */
package com.zalravia.zjyg.wheelview;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
