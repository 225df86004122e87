/*
 * Exercises the choice rules of the check box and radio button groups, each test starting from a
 * fresh GameHost. Check boxes are flagged one by one, radio buttons keep one checked while any
 * exist, and both reject inserts outside the group and a null string. Positions shift on insert
 * and delete, and the selection follows its button.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordetix.android.lcdui.CheckBoxGroup;
import com.tordetix.android.lcdui.RadioBoxGroup;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The choice rules of the check box and radio button groups.
 */
@RunWith(MidpTestRunner.class)
public class ChoiceGroupTest {

	/**
	 * Runs before each test, so every group here is built after a game host has been created.
	 */
	@Before
	public void game() {
		new GameHost().create();
	}

	/**
	 * Passes only when the call throws a RuntimeException of exactly that class, since a subclass
	 * fails the equality check. If the call returns, fail throws an AssertionError, which is not a
	 * RuntimeException, so it escapes the catch and fails the test.
	 */
	private static void assertRejected(Runnable call, Class<? extends RuntimeException> expected) {
		try {
			call.run();
			fail("expected " + expected.getSimpleName());
		} catch (RuntimeException e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void checkBoxesInsertInBoundsFlagEachBoxAndDelete() {
		// Inserting a at 0 and c at 2 into b,d gives a,b,c,d; then 5 lies past size 4 and -1
		// before the start.
		CheckBoxGroup boxes = new CheckBoxGroup("options", new String[] {"b", "d"}, null);
		boxes.insert(0, "a", null);
		boxes.insert(2, "c", null);
		assertEquals(4, boxes.size());
		assertEquals("c", boxes.getString(2));
		assertRejected(() -> boxes.insert(5, "x", null), IndexOutOfBoundsException.class);
		assertRejected(() -> boxes.insert(-1, "x", null), IndexOutOfBoundsException.class);
		assertRejected(() -> boxes.insert(0, null, null), NullPointerException.class);

		boxes.setSelectedIndex(1, true);
		boxes.setSelectedIndex(3, true);
		// The array may be longer than the group: the extra slot 5, set true, is cleared, and the
		// count is 2 for boxes 1 and 3. An array of 3 is shorter than size 4 and is rejected.
		boolean[] flags = new boolean[6];
		flags[5] = true;
		assertEquals(2, boxes.getSelectedFlags(flags));
		assertArrayEquals(new boolean[] {false, true, false, true, false, false}, flags);
		// With boxes 1 and 3 ticked, this gives the lower one, 1.
		assertEquals(1, boxes.getSelectedIndex());
		assertRejected(() -> boxes.getSelectedFlags(new boolean[3]), IllegalArgumentException.class);

		boxes.setSelectedIndex(1, false);
		boxes.setSelectedFlags(new boolean[] {false, false, true, true});
		assertTrue("the first flagged box is ticked", boxes.isSelected(2));
		boxes.setSelectedFlags(new boolean[4]);
		assertTrue("with none flagged the first one is", boxes.isSelected(0));

		// Deleting index 0 drops a and shifts b to the front.
		boxes.delete(0);
		assertEquals(3, boxes.size());
		assertEquals("b", boxes.getString(0));
		boxes.deleteAll();
		assertEquals(0, boxes.size());
		// An empty flags array is accepted because its length matches size 0.
		boxes.setSelectedFlags(new boolean[0]);
	}

	@Test
	public void radioButtonsCheckOneAtATime() {
		RadioBoxGroup radio = new RadioBoxGroup("server", new String[] {"east", "west", "north"}, null);
		assertEquals("the first button starts checked", 0, radio.getSelectedIndex());
		radio.setSelectedIndex(2, true);
		assertTrue(radio.isSelected(2));
		assertFalse(radio.isSelected(0));
		// Unchecking the checked button is ignored, so 2 stays the selection.
		radio.setSelectedIndex(2, false);
		assertEquals("unchecking alone changes nothing", 2, radio.getSelectedIndex());
		boolean[] flags = new boolean[3];
		assertEquals("one button is checked", 1, radio.getSelectedFlags(flags));
		assertArrayEquals(new boolean[] {false, false, true}, flags);
		// With buttons 1 and 2 both flagged, the first, 1, is the one checked.
		radio.setSelectedFlags(new boolean[] {false, true, true});
		assertEquals(1, radio.getSelectedIndex());
		// Position 4 lies past the three buttons.
		assertRejected(() -> radio.insert(4, "south", null), IndexOutOfBoundsException.class);
		// Deleting west at 1 shifts north into position 1.
		radio.delete(1);
		assertEquals(2, radio.size());
		assertEquals("north", radio.getString(1));
	}

	@Test
	public void radioPositionsHoldAfterInsertsAndDeletes() {
		RadioBoxGroup radio = new RadioBoxGroup("server", new String[] {"east", "west", "north"}, null);
		// After deleting east and appending south the buttons are west, north and south, so index
		// 2 is south.
		radio.delete(0);
		radio.append("south", null);
		radio.setSelectedIndex(2, true);
		assertTrue(radio.isSelected(2));
		assertFalse("each button is checked on its own", radio.isSelected(1));
		// Inserting centre at 0 moves south to position 3, and the selection moves with it.
		radio.insert(0, "centre", null);
		assertEquals("the position, not the id", 3, radio.getSelectedIndex());
		radio.setSelectedFlags(new boolean[] {false, true, false, false});
		assertTrue(radio.isSelected(1));
		// With no buttons left there is no selection, -1, and a zero-length flags array is
		// accepted with a count of 0.
		radio.deleteAll();
		assertEquals(-1, radio.getSelectedIndex());
		assertEquals(0, radio.getSelectedFlags(new boolean[0]));
		radio.append("east", null);
		assertTrue("a new first button is checked", radio.isSelected(0));
	}
}
