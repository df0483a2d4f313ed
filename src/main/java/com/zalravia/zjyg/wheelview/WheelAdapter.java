/*
 * Supplies a wheel's items as text, with item count and maximum length.
 */
package com.zalravia.zjyg.wheelview;

public interface WheelAdapter {
	int getItemsCount();
	String getItem(int index);
	int getMaximumLength();
}
