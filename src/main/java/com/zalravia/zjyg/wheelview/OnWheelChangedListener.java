/*
 * Callback for a wheel whose selection moves from oldValue to newValue.
 */
package com.zalravia.zjyg.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue); 
}
