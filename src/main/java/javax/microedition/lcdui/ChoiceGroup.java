package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import com.tordetix.android.lcdui.CheckBoxGroup;
import com.tordetix.android.lcdui.GroupItem;
import com.tordetix.android.lcdui.RadioBoxGroup;

import javax.microedition.midlet.MIDlet;

/**
 * A Choice on a Form, shown by the Android groups: MULTIPLE gives check boxes, every other type
 * radio buttons. The Choice calls go on to that group.
 */
public class ChoiceGroup extends Item implements Choice {
	protected final GroupItem group;

	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
		super(label);
		if (choiceType == MULTIPLE) {
			group = new CheckBoxGroup(label, stringElements, imageElements);
		} else {
			group = new RadioBoxGroup(label, stringElements, imageElements);
		}
	}

	public View getView() {
		return group.getView();
	}

	public void init(MIDlet midlet, ViewGroup parent) {
		group.init(midlet, parent);
	}

	public void dispose() {
		group.dispose();
	}

	public int append(String stringPart, Image imagePart) {
		return group.append(stringPart, imagePart);
	}

	public void insert(int elementNum, String stringPart, Image imagePart) {
		group.insert(elementNum, stringPart, imagePart);
	}

	public void set(int elementNum, String stringPart, Image imagePart) {
		group.set(elementNum, stringPart, imagePart);
	}

	public void delete(int elementNum) {
		group.delete(elementNum);
	}

	public void deleteAll() {
		group.deleteAll();
	}

	public String getString(int elementNum) {
		return group.getString(elementNum);
	}

	public Image getImage(int elementNum) {
		return group.getImage(elementNum);
	}

	public int size() {
		return group.size();
	}

	public boolean isSelected(int elementNum) {
		return group.isSelected(elementNum);
	}

	public int getSelectedIndex() {
		return group.getSelectedIndex();
	}

	public int getSelectedFlags(boolean[] selectedArray) {
		return group.getSelectedFlags(selectedArray);
	}

	public void setSelectedIndex(int elementNum, boolean selected) {
		group.setSelectedIndex(elementNum, selected);
	}

	public void setSelectedFlags(boolean[] selectedArray) {
		group.setSelectedFlags(selectedArray);
	}

	public void setFitPolicy(int fitPolicy) {
		group.setFitPolicy(fitPolicy);
	}

	public int getFitPolicy() {
		return group.getFitPolicy();
	}

	public void setFont(int elementNum, Font font) {
		group.setFont(elementNum, font);
	}

	public Font getFont(int elementNum) {
		return group.getFont(elementNum);
	}
}
