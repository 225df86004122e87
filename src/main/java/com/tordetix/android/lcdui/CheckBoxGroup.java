package com.tordetix.android.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * android implement of a <code>javax.microedition.lcdui.Choice</code> group made of check boxes.
 * 
 */
public class CheckBoxGroup extends GroupItem {

	private ListView listView;
	private TextView titleView;
	private LinearLayout view;
	private MIDlet midlet;
	private int numOfItems = 0;
	private int highlightedItemIndex = -1;
	private ArrayAdapterEx<CheckBox> checkBoxAdpt;
	private int fitPolicy;

	public CheckBoxGroup(String label) {
		super(label);

		listView = new ListView(MIDlet.DEFAULT_ACTIVITY);

		// The layout resource id is passed to satisfy the adapter constructor; getView below never
		// inflates it.
		checkBoxAdpt = new ArrayAdapterEx<CheckBox>(MIDlet.DEFAULT_ACTIVITY,
				MIDlet.DEFAULT_TOOLKIT.getResourceId("layout.textviewcontent")) {

			@Override
			public final View getView(int position, View convertView,
					ViewGroup parent) {
				// Each list row is the CheckBox stored at that position, so the convertView
				// recycling argument is ignored and the same widget instance is always returned
				// for a row.
				return getItem(position);
			}
		};

		listView.setAdapter(checkBoxAdpt);

		titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
		MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(titleView);

		view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleView.setText(label);

		view.addView(titleView);
		view.addView(listView);

	}

    /**
     * Constructor for <code>CheckBoxGroup</code> with following parameter.
     * @param label label for the <code>CheckBoxGroup</code> 
     * @param items array of string items for checkbox list.
     * @param images array of <code>javax.microedition.lcdui.Images</code> for algorithm compatible purpose.
     */
	public CheckBoxGroup(String label, String[] items, Image[] images) {
		this(label);

		int i = 0;
		// Images are indexed in step with items, so a non-null images array must be at least as
		// long as items.
		while (i < items.length) {
			if (images == null)
				append(items[i], null);
			else
				append(items[i], images[i]);
			i++;
		}
	}

	/**
	 * Appends a new <code>checkBox</code> to the end of this <code>CheckBoxGroup</code>
	 * @param label label for the <code>checkBox</code>
	 * @param image <code>Image</code> for the <code>checkBox</code>
	 */
	@Override
	public int append(String label, Image image) {
		// numOfItems is read before insert increments it, so after insert the new element sits at
		// numOfItems - 1.
		insert(numOfItems, label, image);
		return numOfItems - 1;
	}

	/**
	 * Inserts a new <code>checkBox</code> at the specified position in this CheckBoxGroup.
	 * @param index position to insert this <code>checkBox</code>.
	 */
	@Override
	public void insert(int index, String label, Image image) {
		// index may equal numOfItems, which appends at the end; anything beyond that is rejected
		// before any widget is created.
		if ((index < 0) || (index > numOfItems))
			throw new IndexOutOfBoundsException();
		if (label == null) {
			throw new NullPointerException();
		} else {
			CheckBox checkBox = new CheckBox(MIDlet.DEFAULT_ACTIVITY);
			checkBox.setText(label);
			checkBoxAdpt.insert(checkBox, index);
		}
		// numOfItems must stay equal to the adapter count, so it is only incremented after the
		// CheckBox has been inserted.
		numOfItems++;
		checkBoxAdpt.notifyDataSetChanged();
	}

	/**
	 * Removes all <code>checkBox</code> from this <code>CheckBoxGroup</code>.
	 */
	@Override
	public void deleteAll() {
		// The counter, highlight and adapter contents are reset together so that the count stays
		// in step with the adapter.
		numOfItems = 0;
		highlightedItemIndex = -1;
		checkBoxAdpt.clear();
		checkBoxAdpt.notifyDataSetChanged();
	}

	/**
	 * Sets a String and Image to the <code>checkBox</code> in this <code>CheckBoxGroup</code>.
	 */
	@Override
	public void set(int index, String label, Image image) {
		CheckBox checkBox = checkBoxAdpt.getItem(index);

		checkBox.setText(label);
	}

	/**
	 * Checks the status of an <code>checkBox</code> at a specified position.
	 * @param index position of an element to be checked
	 */
	@Override
	public boolean isSelected(int index) {
		CheckBox checkBox = checkBoxAdpt.getItem(index);

		return checkBox.isChecked();
	}

	/**
	 *Gets the index of the first selected <code>checkBox</code>, or -1 if none is selected.
	 */
	@Override
	public int getSelectedIndex() {
		for (int i = 0; i < numOfItems; i++) {
			CheckBox checkBox = checkBoxAdpt.getItem(i);
			if (checkBox.isChecked()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fills the array with the selection state of each <code>checkBox</code> and returns the number of selected ones.
	 */
	@Override
	public int getSelectedFlags(boolean[] selectedArray) {
		if (selectedArray == null)
			throw new NullPointerException();
		// The array may be longer than the item count; slots past numOfItems are set to false
		// below.
		if (selectedArray.length < numOfItems)
			throw new IllegalArgumentException();

		int result = 0;
		for (int i = 0; i < selectedArray.length; i++) {

			// Example: with 3 items and an array of length 5, slots 3 and 4 become false and the
			// return value counts only the selected items among 0 to 2.
			selectedArray[i] = (i < numOfItems) ? checkBoxAdpt.getItem(i)
					.isChecked() : false;
			if (selectedArray[i] == true)
				result++;
		}
		return result;
	}

	/**
	 * Sets the state of the specified element in this checkBox to be selected or not selected.
	 */
	@Override
	public void setSelectedIndex(int index, boolean selected) {
		CheckBox checkBox = checkBoxAdpt.getItem(index);

		checkBox.setChecked(selected);
	}

	/**
	 * Selects the first flagged element, or the first element if none is flagged.
	 */
	@Override
	public void setSelectedFlags(boolean[] selectedArray) {
		int i;
		if (selectedArray == null)
			throw new NullPointerException();
		if (selectedArray.length < numOfItems)
			throw new NullPointerException();

		// With no items there is nothing to select, and falling through would call
		// setSelectedIndex(0) on an empty adapter.
		if (numOfItems == 0)
			return;

		for (i = 0; i < numOfItems; i++) {
			if (selectedArray[i] == true) {
				setSelectedIndex(i, true);
				break;
			}

		}
		// i reaches numOfItems only when the loop found no true flag, so element 0 is then
		// selected.
		if (i == numOfItems)
			setSelectedIndex(0, true);
	}

	/**
	 * For the algorithm compatible propose doesn't have any implementation.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public void setFitPolicy(int policy) {
		fitPolicy = policy;

	}

	@Override
	public int getFitPolicy() {
		return fitPolicy;
	}

	/**
	 *For the algorithm compatible propose doesn't have any implementation.
	 */
	@Override
	public Image getImage(int elementNum) {
		return null;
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
		CheckBox checkBox = checkBoxAdpt.getItem(index);
		checkBoxAdpt.remove(checkBox);
		// The counter is decremented only after the adapter removal so that it keeps matching the
		// adapter count.
		numOfItems--;

		checkBoxAdpt.notifyDataSetChanged();
	}

	@Override
	public String getString(int index) {
		CheckBox checkBox = checkBoxAdpt.getItem(index);
		return checkBox.getText().toString();
	}

	@Override
	public int size() {
		// The size is taken from the adapter, not from numOfItems.
		return checkBoxAdpt.getCount();
	}
}
