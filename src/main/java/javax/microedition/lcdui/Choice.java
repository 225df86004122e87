/*
 * Elements are addressed by zero-based index, each a string with an optional image and font.
 */
package javax.microedition.lcdui;

/**
 * A list of strings to choose from, one (EXCLUSIVE) or several (MULTIPLE) at a time.
 */
public interface Choice {
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;

	public int append(String stringPart, Image imagePart);

	public void insert(int elementNum, String stringPart, Image imagePart);

	public void set(int elementNum, String stringPart, Image imagePart);

	public void delete(int elementNum);

	public void deleteAll();

	public String getString(int elementNum);

	public Image getImage(int elementNum);

	public int size();

	public boolean isSelected(int elementNum);

	/**
	 * Gives -1 when nothing is selected; a MULTIPLE choice has no single index and gives -1 too.
	 */
	public int getSelectedIndex();

	/**
	 * Sets one flag per element in selectedArray and returns how many elements are selected.
	 */
	public int getSelectedFlags(boolean[] selectedArray);

	public void setSelectedIndex(int elementNum, boolean selected);

	public void setSelectedFlags(boolean[] selectedArray);

	public void setFitPolicy(int fitPolicy);

	public int getFitPolicy();

	public void setFont(int elementNum, Font font);

	public Font getFont(int elementNum);
}
