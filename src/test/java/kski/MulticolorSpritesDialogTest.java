/*
 * Tests the palette dialog by starting selectColor once on a daemon thread, then pressing its
 * cells and buttons through the AWT event thread and checking labels, colours and the shared
 * colour table. The single dialog and the table snapshot are static and shared by every test. The
 * helpers poll the window list every 50 ms because windows appear asynchronously. Each
 * answerFileDialog call must be followed by closeErrorDialog whenever the file is rejected, or the
 * error window stays open for the next step.
 */
package kski;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the dialog that selectColor() opens, as a user would. It is modal, so it runs on a
 * thread of its own. Closing it calls System.exit, so no test closes it.
 */
class MulticolorSpritesDialogTest {

	/**
	 * Set once by open and reused by every test, so tests see each other's selections.
	 */
	static MulticolorSpritesDialog dialog;
	/**
	 * Copy of the 128 table rows as they were before any test ran.
	 */
	static int[][] original;

	@TempDir
	Path dir;

	@BeforeAll
	static void open() throws Exception {
		// Taken before the dialog thread starts, so no test or dialog action can have changed the
		// table yet.
		original = copyTable();
		Thread thread = new Thread(MulticolorSpritesDialog::selectColor);
		// A daemon thread lets the JVM exit after the tests although selectColor never returns.
		thread.setDaemon(true);
		thread.start();
		// waitFor tries 200 times at 50 ms, so the dialog has about ten seconds to appear.
		dialog = waitFor(() -> showing(MulticolorSpritesDialog.class, null));
	}

	/** The palette table is static and shared: each test leaves it as it found it. */
	@AfterEach
	void restoreTable() {
		// Each row is cloned again so later edits to the table cannot reach the snapshot.
		for (int i=0; i<128; i++) MulticolorSpritesDialog.atariColors[i] = original[i].clone();
	}

	@Test
	void opensCentredWindowWithPaletteCodes() {
		assertTrue(dialog.isShowing());
		assertEquals("Multicolor sprite 3'rd color. Vorel 2021", dialog.getTitle());
		assertEquals(new Dimension(1024, 600), dialog.getSize());
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920 pixel wide screen the expected x is (1920-1024)/2 = 448.
		assertEquals((screen.width-1024)/2, dialog.getX());
		assertEquals((screen.height-600)/2, dialog.getY());
		for (int i=0; i<128; i++) {
			// Label i shows i*2 as two hex digits: label 5 reads "0A", label 127 reads "FE".
			assertEquals(String.format("%02X", i*2), dialog.labelsOnLeft[i].getText());
		}
	}

	@Test
	void centerWindowClampsToTopLeftWhenScreenIsSmaller() {
		Frame big = new Frame();
		// A frame bigger than any screen would get a negative centred offset, which is expected to
		// clamp to 0.
		big.setSize(100000, 100000);
		MulticolorSpritesDialog.centerWindow(big);
		assertEquals(0, big.getX());
		assertEquals(0, big.getY());
		big.dispose();
	}

	@Test
	void pressingLeftCellSelectsItsColour() throws Exception {
		ColorLabelB cell = dialog.labelsOnLeft[5];
		// Read before the press, to show that choosing a left cell leaves the right column
		// untouched.
		Color plain8 = dialog.labelsOnRight[8].getBackground();
		mouse(cell, MouseEvent.MOUSE_PRESSED);
		assertEquals(BevelBorder.LOWERED, ((BevelBorder)cell.getBorder()).getBevelType());
		assertEquals(16, dialog.labels.size());
		for (int row=0; row<16; row++) {
			assertEquals(MulticolorSpritesDialog.getAtariColorRGB(5), dialog.labels.get(row).getBackground());
			assertEquals("0A", dialog.labels.get(row).getText());
		}
		// Third colour label i takes colour 5|i: for i = 8 that is 13, whose code 13*2 = 26 is
		// "1A".
		assertEquals(MulticolorSpritesDialog.getAtariColorRGB(13), dialog.thirdColorLabels.get(8).getBackground());
		assertEquals("1A", dialog.thirdColorLabels.get(8).getText());
		for (int i=0; i<128; i++) {
			assertEquals(MulticolorSpritesDialog.getAtariColorRGB(5|i), dialog.thirdColorLabels.get(i).getBackground());
		}
		assertEquals(plain8, dialog.labelsOnRight[8].getBackground());
		mouse(cell, MouseEvent.MOUSE_RELEASED);
		assertEquals(BevelBorder.RAISED, ((BevelBorder)cell.getBorder()).getBevelType());
		mouse(cell, MouseEvent.MOUSE_PRESSED);
		// Leaving the cell while pressed raises it again, just as a release does.
		mouse(cell, MouseEvent.MOUSE_EXITED);
		assertEquals(BevelBorder.RAISED, ((BevelBorder)cell.getBorder()).getBevelType());
	}

	@Test
	void loadsPaletteFile() throws Exception {
		mouse(dialog.labelsOnLeft[3], MouseEvent.MOUSE_PRESSED);
		byte[] bytes = new byte[768];
		// The int is cut to a byte, so the values wrap and the three channels of an entry differ.
		for (int i=0; i<768; i++) bytes[i] = (byte)(i*7+200);
		File file = Files.write(dir.resolve("pal.act"), bytes).toFile();
		answerFileDialog(file, "OK");
		for (int i=0; i<128; i++) {
			// Entry i is expected at bytes 6i to 6i+2, so every other triple is skipped; & 255
			// turns the signed byte back into 0 to 255.
			Color c = new Color(bytes[i*6] & 255, bytes[i*6+1] & 255, bytes[i*6+2] & 255);
			assertEquals(c, MulticolorSpritesDialog.getAtariColorRGB(i));
			assertEquals(c, dialog.labelsOnLeft[i].getBackground());
			assertEquals(c, dialog.labelsOnRight[i].getBackground());
			// Rebuilt with the new colours from cell 3, which was pressed at the start.
			assertEquals(MulticolorSpritesDialog.getAtariColorRGB(3|i), dialog.thirdColorLabels.get(i).getBackground());
		}
		assertEquals(MulticolorSpritesDialog.getAtariColorRGB(3), dialog.labels.get(0).getBackground());
		assertEquals(file.getCanonicalPath(), dialog.pathLabel.getText());
	}

	@Test
	void rejectedOrCancelledFileChangesNothing() throws Exception {
		int[][] before = copyTable();
		Color left0 = dialog.labelsOnLeft[0].getBackground();
		String path = dialog.pathLabel.getText();

		// One byte short of the 768 the loader requires.
		File shortFile = Files.write(dir.resolve("short.act"), new byte[767]).toFile();
		answerFileDialog(shortFile, "OK");
		assertTrue(closeErrorDialog().contains("768 bytes file expected"));

		answerFileDialog(dir.resolve("missing.act").toFile(), "OK");
		String error = closeErrorDialog();
		assertTrue(error.contains("Exception") && error.contains("not found"), error);

		answerFileDialog(shortFile, "Cancel");
		// After Cancel no error window may be left open.
		for (Window w : Window.getWindows()) assertTrue(w == dialog || !w.isShowing(), w.toString());

		assertTrue(java.util.Arrays.deepEquals(before, MulticolorSpritesDialog.atariColors));
		assertEquals(left0, dialog.labelsOnLeft[0].getBackground());
		assertEquals(path, dialog.pathLabel.getText());
	}

	@Test
	void colourLookUpsTakeFirstEntryAndSayWhenNoneMatches() {
		// Entries 120 and 8 hold the same colour; the lookups return the first match, entry 8,
		// whose code 8*2 = 16 is "10".
		Color twice = MulticolorSpritesDialog.getAtariColorRGB(120);
		assertEquals(MulticolorSpritesDialog.getAtariColorRGB(8), twice);
		assertEquals("10", MulticolorSpritesDialog.findAtariColorCode(twice));
		// The value returned is the doubled code, not the table position.
		assertEquals(16, MulticolorSpritesDialog.findAtariColorIndex(twice));
		Color none = new Color(1, 2, 3);
		assertEquals("", MulticolorSpritesDialog.findAtariColorCode(none));
		assertEquals(-1, MulticolorSpritesDialog.findAtariColorIndex(none));
	}

	@Test
	void hexFormattingPadsNeverTruncates() {
		assertEquals("0A", MulticolorSpritesDialog.toHex(10, 2));
		// The width is a minimum: 255 with width 1 still yields two digits.
		assertEquals("FF", MulticolorSpritesDialog.toHex(255, 1));
		assertEquals("??", MulticolorSpritesDialog.toHex(null, 2));
		// Red, green and blue as two hex digits each, joined.
		assertEquals("0A10FF", MulticolorSpritesDialog.colorToHex(new Color(10, 16, 255)));
		assertNull(MulticolorSpritesDialog.colorToHex(null));
	}

	@Test
	void loadFileReadsBytesOrSaysNotFound() throws Exception {
		byte[] bytes = {1, -1, 7};
		File file = Files.write(dir.resolve("b.bin"), bytes).toFile();
		// Compared as strings because arrays lack value equality; the -1 checks that negative
		// bytes come back unchanged.
		assertEquals(java.util.Arrays.toString(bytes), java.util.Arrays.toString(MulticolorSpritesDialog.loadFile(file)));
		Exception ex = assertThrows(Exception.class, () -> MulticolorSpritesDialog.loadFile(dir.resolve("nope").toFile()));
		assertTrue(ex.getMessage().contains("not found"), ex.getMessage());
	}

	static int[][] copyTable() {
		int[][] copy = new int[128][];
		for (int i=0; i<128; i++) copy[i] = MulticolorSpritesDialog.atariColors[i].clone();
		return copy;
	}

	static void mouse(Component c, int id) throws Exception {
		// invokeAndWait makes sure the handler has finished before the caller asserts; the press
		// is button 1 at (2,2) with a click count of 1.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(
				new MouseEvent(c, id, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Presses "Select palette file", then fills in the AWT-drawn file dialog and presses the
	 * button labelled answer ("OK" or "Cancel"). Returns once the dialog is gone.
	 */
	static void answerFileDialog(File file, String answer) throws Exception {
		// invokeLater, because the click opens a modal file dialog and would block here until it
		// is answered; the first JButton found depth first is the one pressed.
		EventQueue.invokeLater(find(dialog, JButton.class, null)::doClick);
		FileDialog fd = waitFor(() -> showing(FileDialog.class, null));
		EventQueue.invokeAndWait(() -> {
			fd.setDirectory(file.getParent());
			fd.setFile(file.getName());
			Button b = find(fd, Button.class, answer);
			// The AWT button is fired by dispatching its action event directly.
			b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
		});
		// Returns fd, which is non-null, only once it is hidden, ending the wait.
		waitFor(() -> fd.isShowing() ? null : fd);
		// An empty task runs after the events queued ahead of it, so the loaded palette is in
		// place before the caller asserts.
		EventQueue.invokeAndWait(() -> {});
	}

	/** Waits for the error message, closes it and returns its text. */
	static String closeErrorDialog() throws Exception {
		JDialog error = waitFor(() -> showing(JDialog.class, "Error"));
		// getMessage returns an Object, so it is turned into text.
		String message = String.valueOf(find(error, JOptionPane.class, null).getMessage());
		EventQueue.invokeAndWait(error::dispose);
		return message;
	}

	/** The first showing window of the type, with the title when one is given. */
	static <T extends Window> T showing(Class<T> type, String title) {
		for (Window w : Window.getWindows()) {
			// The cast to Dialog runs only when a title is given, so a title needs a Dialog type.
			if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((Dialog)w).getTitle()))) {
				return type.cast(w);
			}
		}
		return null;
	}

	/** Finds a component of the type, an AWT button by its label when one is given, depth first. */
	static <T> T find(Container root, Class<T> type, String label) {
		for (Component c : root.getComponents()) {
			// The cast to Button runs only when a label is given, so a label needs an AWT Button
			// type.
			if (type.isInstance(c) && (label == null || label.equals(((Button)c).getLabel()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container)c, type, label);
				if (found != null) return found;
			}
		}
		return null;
	}

	static <T> T waitFor(Supplier<T> probe) throws Exception {
		for (int i=0; i<200; i++) {
			T value = probe.get();
			if (value != null) return value;
			Thread.sleep(50);
		}
		// fail throws, and its generic return only satisfies the compiler.
		return fail("timed out");
	}
}
