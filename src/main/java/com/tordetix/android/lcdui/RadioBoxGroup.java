package com.tordetix.android.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * android implement of a <code>javax.microedition.lcdui.Choice</code> group made of radio buttons.
 * 
 */
public class RadioBoxGroup extends GroupItem {

	private TextView titleView;
	private LinearLayout view;
	private MIDlet midlet;
	private RadioGroup RadioBoxList;
	private int fitPolicy;

	/**
	 * The policy argument is accepted but not used; the group always behaves as a single-choice
	 * list.
	 */
	public RadioBoxGroup(String label, int CHOICE_POLICY) {
		this(label);
	}

	public RadioBoxGroup(String label) {
		super(label);

		RadioBoxList = new RadioGroup(MIDlet.DEFAULT_ACTIVITY);
		RadioBoxList.setOrientation(LinearLayout.VERTICAL);
		RadioBoxList.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
		titleView.setText(label);

		MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(titleView);

		view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		view.addView(titleView);
		view.addView(RadioBoxList);

	}

	/**
	 * Constructor for <code>RadioBoxGroup</code> with following parameter.
	 * 
	 * @param label
	 *            label for the <code>RadioBoxGroup</code>
	 * @param items
	 *            array of string items for radioBox list.
	 * @param images
	 *            array of <code>javax.microedition.lcdui.Images</code> for
	 *            algorithm compatible purpose.
	 */
	public RadioBoxGroup(String label, String[] items, Image[] images) {
		this(label);

		int i = 0;
		while (i < items.length) {
			if (images == null)
				append(items[i], null);
			else
				append(items[i], images[i]);
			i++;
		}

	}

	private RadioButton getRadioBox(int elementNum) {
		// Element numbers are child positions in the RadioGroup, in the same order as insert
		// placed them.
		RadioButton button = (RadioButton) RadioBoxList.getChildAt(elementNum);
		return button;
	}

	/**
	 * Appends a new <code>radioBox</code> to the end of this
	 * <code>RadioBoxGroup</code>
	 * 
	 * @param label
	 *            label for the <code>RadioBox</code>
	 * @param image
	 *            <code>Image</code> for the <code>RadioBox</code>
	 */
	@Override
	public int append(String label, Image image) {
		insert(RadioBoxList.getChildCount(), label, image);
		return RadioBoxList.getChildCount() - 1;
	}

	/**
	 * Inserts a new <code>radioBox</code> at the specified position in this
	 * RadioBoxGroup.
	 * 
	 * @param index
	 *            position to insert this <code>RadioBox</code>.
	 */
	@Override
	public void insert(int index, String label, Image image) {
		if ((index < 0) || (index > RadioBoxList.getChildCount()))
			throw new IndexOutOfBoundsException();
		if (label == null) {
			throw new NullPointerException();
		} else {
			RadioButton radioBox = new RadioButton(MIDlet.DEFAULT_ACTIVITY);
			// Each button gets an id of its own; positions are found from it with indexOfChild.
			radioBox.setId(View.generateViewId());
			radioBox.setText(label);
			RadioBoxList.addView(radioBox, index, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(radioBox);
		}
		// The first button added is checked at once, so a non-empty group always has a checked
		// button.
		if (RadioBoxList.getChildCount() == 1)
			setSelectedIndex(0, true);

	}

	/**
	 * Removes all <code>radioBox</code> from this <code>RadioBoxGroup</code>.
	 */
	@Override
	public void deleteAll() {
		RadioBoxList.clearCheck();
		RadioBoxList.removeAllViews();

	}

	/**
	 * Sets a String and Image to the <code>RadioBox</code> in this
	 * <code>RadioBoxGroup</code>.
	 */
	@Override
	public void set(int elementNum, String label, Image image) {
		RadioButton rb = getRadioBox(elementNum);
		rb.setText(label);
	}

	/**
	 * Checks the status of an <code>RadioBox</code> at a specified position.
	 * 
	 * @param elementNum
	 *            position of an element to be checked
	 */
	@Override
	public boolean isSelected(int elementNum) {
		RadioButton radioBox = getRadioBox(elementNum);

		return radioBox.isChecked();
	}

	/**
	 * Gets the position of the currently checked <code>RadioBox</code>, or -1 when nothing is
	 * checked.
	 */
	@Override
	public int getSelectedIndex() {
		return RadioBoxList.indexOfChild(RadioBoxList.findViewById(RadioBoxList.getCheckedRadioButtonId()));
	}

	/**
	 * Sets the state of the specified element in this RadioBox to be selected.
	 */
	@Override
	public void setSelectedIndex(int index, boolean selected) {
		// A false value is ignored; in a RadioGroup a button is unchecked only by checking
		// another.
		if (selected) {
			RadioButton rb = getRadioBox(index);
			// check() works on view ids, so the position is first converted to the id of the
			// button at that position.
			RadioBoxList.check(rb.getId());
		}
	}

	@Override
	public void setFitPolicy(int policy) {
		fitPolicy = policy;

	}

	@Override
	public int getFitPolicy() {
		return fitPolicy;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init(MIDlet midlet, ViewGroup parent) {
		this.midlet = midlet;
	}

	@Override
	public void delete(int index) {
		RadioBoxList.removeViewAt(index);
	}

	@Override
	public String getString(int index) {
		RadioButton radioBtn = getRadioBox(index);

		return radioBtn.getText().toString();
	}

	@Override
	public int size() {
		return RadioBoxList.getChildCount();
	}

	/**
	 * Has limited implementation: only the checked element is flagged.
	 */
	@Override
	public int getSelectedFlags(boolean[] selectedArray) {

		int checked = getSelectedIndex();
		if (checked >= 0)
			selectedArray[checked] = true;

		return checked >= 0 ? 1 : 0;
	}

	/**
	 * Checks the first flagged radioBox, or the first one if none is flagged.
	 */
	@Override
	public void setSelectedFlags(boolean[] selectedArray) {
		// i stays 0 when no flag is true, so the first button is checked.
		int i = 0;
		for (int index = 0; index < selectedArray.length; index++) {
			if (selectedArray[index] == true) {
				i = index;
				break;
			}
		}
		// With no buttons there is nothing to check.
		if (RadioBoxList.getChildCount() > 0)
			setSelectedIndex(i, true);

	}

	/**
	 * For the algorithm compatible propose doesn't have any implementation.
	 */
	@Override
	public void dispose() {
		return;

	}

	/**
	 *For the algorithm compatible propose doesn't have any implementation.
	 */
	@Override
	public void setFont(int elementNum, Font font) {

	}

	/**
	 * For the algorithm compatible propose doesn't have any implementation.
	 */
	@Override
	public Font getFont(int elementNum) {
		return null;
	}

	/**
	 *For the algorithm compatible propose doesn't have any implementation.
	 */
	@Override
	public Image getImage(int elementNum) {
		return null;
	}

}
