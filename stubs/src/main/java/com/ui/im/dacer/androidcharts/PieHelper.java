/*
 * Stand-in for the outside chart library class com.ui.im.dacer.androidcharts.PieHelper, written
 * from AccountStaticActivity's calls: one slice of a PieView, a share in percent (0..100) and
 * a colour.
 */
package com.ui.im.dacer.androidcharts;

public class PieHelper {

	private float percent;
	private int color;

	public PieHelper(float percent, int color) {
		this.percent = percent;
		this.color = color;
	}

	float getPercent() {
		return percent;
	}

	int getColor() {
		return color;
	}
}
