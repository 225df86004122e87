/*
 * Joins Item and Choice into one base for the check box and radio groups.
 */
package com.tordetix.android.lcdui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Item;

public abstract class GroupItem extends Item implements Choice {
	
	protected GroupItem() {
		
	}
	
	protected GroupItem(String label) {
		super(label);
	}
	 

}
