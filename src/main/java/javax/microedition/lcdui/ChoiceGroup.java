package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import com.tordetix.android.lcdui.CheckBoxGroup;
import com.tordetix.android.lcdui.GroupItem;
import com.tordetix.android.lcdui.RadioBoxGroup;

import javax.microedition.midlet.MIDlet;

/**
 * A Choice on a Form, shown by the Android groups: MULTIPLE gives check boxes, every other type
 * radio buttons. The calls go on to that group.
 */
public class ChoiceGroup extends Item {
	protected final GroupItem group;

	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
		// The label goes both to the Item and to the group.
		super(label);
		if (choiceType == Choice.MULTIPLE) {
			group = new CheckBoxGroup(label, stringElements, imageElements);
		} else {
			group = new RadioBoxGroup(label, stringElements, imageElements);
		}
	}

	public View getView() {
		return group.getView();
	}

	public void init(MIDlet midlet, ViewGroup parent) {
		// Form.getView calls this before getView, so the group's view is built for that parent.
		group.init(midlet, parent);
	}

	public int size() {
		return group.size();
	}

	public int getSelectedFlags(boolean[] selectedArray) {
		return group.getSelectedFlags(selectedArray);
	}

	public void setSelectedFlags(boolean[] selectedArray) {
		group.setSelectedFlags(selectedArray);
	}
}
