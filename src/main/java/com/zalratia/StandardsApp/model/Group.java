/*
 * Group header item carrying a group number, with a static lookup from that number to a display
 * colour.
 */
package com.zalratia.StandardsApp.model;

import com.zalratia.StandardsApp.helper.ColorHelper;

import java.io.Serializable;

public class Group extends TitleIconItem implements Serializable {

	private static final long serialVersionUID = 2L;

	private int num;
	
	/**
	 * Numbers 0 to 7 each map to a distinct colour; any other number, including negatives, falls
	 * back to navy blue like group 0.
	 */
	public static int getColorFromGroupNum(int group) {
		switch (group) {
			case 0:
				return ColorHelper.getNavyBlue();
			case 1:
				return ColorHelper.getPink();
			case 2:
				return ColorHelper.getTeal();
			case 3:
				return ColorHelper.getBurgandy();
			case 4:
				return ColorHelper.getBrown();
			case 5:
				return ColorHelper.getPurple();
			case 6:
				return ColorHelper.getMagenta();
			case 7:
				return ColorHelper.getOrange();
			default:
				return ColorHelper.getNavyBlue();
		}
	}

	public void setNum(int num) {
		this.num = num;
		
	}
	
	public int getNum() {
		return this.num;
	}
}
