/*
 * Shows a modal picker over a 128-entry RGB palette, where entry i carries the even hex code i*2.
 * Each of 16 rows holds eight pressable cells, one middle cell echoing the current choice, and
 * eight paired cells whose right half shows the selected entry OR-combined with that cell's entry.
 * A press on a left cell calls colorSelected, which sets selectedColor and repaints the middle and
 * OR cells. Loading a palette file overwrites the shared static table in place and then replays
 * colorSelected so every view uses the new values.
 */
package kski;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MulticolorSpritesDialog extends JDialog {

	public static final long serialVersionUID = 0L;
	
	/**
	 * Palette index from 0 to 127, not the even code. selectColor returns it.
	 */
	public int selectedColor;
	
	/**
	 * Built on the first selectColor call and reused, so a loaded palette and the last layout
	 * persist between calls.
	 */
	private static MulticolorSpritesDialog dialog = null;
	
	Vector<JLabel> labels = new Vector<>();
	/**
	 * Right-half cells in row-major order, so element i belongs to palette index i.
	 */
	Vector<ColorLabelC> thirdColorLabels = new Vector<>();
	
	/**
	 * Static, so every file dialog opens in the directory of the last loaded palette.
	 */
	static String lastFolder = null;
	JLabel pathLabel;
	
	ColorLabelB[] labelsOnLeft = new ColorLabelB[128];
	ColorLabelC[] labelsOnRight = new ColorLabelC[128];

	/**
	 * Rows of eight RGB triples. Entry i is shown as code i*2. The table is mutable, and
	 * selectPaletteFile overwrites it.
	 */
	public static int[][] atariColors = {
			{0,0,0},{37,37,37},{70,70,70},{107,107,107},{131,131,131},{168,168,168},{202,202,202},{238,238,238},
			{63,0,0},{99,24,0},{133,58,0},{169,94,6},{194,119,31},{231,156,68},{255,189,101},{255,226,138},
			{80,0,0},{117,5,0},{150,39,22},{187,75,59},{211,100,84},{248,137,120},{255,170,154},{255,207,191},
			{84,0,3},{121,0,39},{154,27,73},{191,63,109},{216,88,134},{252,125,171},{255,158,204},{255,195,241},
			{79,0,53},{116,0,89},{149,20,123},{186,56,159},{210,81,184},{247,118,221},{255,151,254},{255,188,255},
			{61,0,104},{97,0,141},{131,19,174},{167,56,211},{192,80,236},{229,117,255},{255,150,255},{255,187,255},
			{32,0,139},{69,0,175},{102,27,209},{139,63,246},{164,88,255},{200,125,255},{234,158,255},{255,195,255},
			{0,0,137},{2,28,173},{35,61,207},{72,98,243},{97,123,255},{133,159,255},{167,193,255},{203,229,255},
			{0,12,101},{0,49,137},{7,83,171},{44,119,207},{69,144,232},{105,180,255},{139,214,255},{176,251,255},
			{0,31,48},{0,68,84},{0,102,118},{27,138,154},{52,163,179},{88,200,216},{122,233,249},{158,255,255},
			{0,43,0},{0,80,34},{0,113,68},{23,150,104},{47,175,129},{84,211,165},{118,245,199},{154,255,236},
			{0,51,0},{0,88,0},{9,121,0},{46,158,2},{71,183,27},{107,219,64},{141,253,97},{178,255,134},
			{0,43,0},{4,80,0},{38,114,0},{74,150,0},{99,175,0},{136,211,29},{169,245,63},{206,255,99},
			{1,28,0},{38,65,0},{72,99,0},{108,135,0},{133,160,0},{170,196,18},{203,230,51},{240,255,88},
			{35,9,0},{72,45,0},{105,79,0},{142,115,0},{166,140,0},{203,177,31},{237,210,65},{255,247,101},
			{63,0,0},{99,24,0},{133,58,0},{169,94,6},{194,119,31},{231,156,68},{255,189,101},{255,226,138},
	};
	
	
	/**
	 * Linear search that returns the code of the first entry equal to color, or an empty string.
	 * Color.equals also compares alpha and table colors are opaque, so a translucent argument
	 * never matches. Duplicate entries resolve to the lower code.
	 */
	public static String findAtariColorCode(Color color) {
		for (int i=0 ; i<atariColors.length; i++) {
			Color c = getAtariColorRGB(i);
			if (c.equals(color)) {
				return toHex(i*2,2);
			}
		}
		return "";
	}

	/**
	 * Same search, but it returns the even code as an int (entry 5 gives 10), or -1 when nothing
	 * matches.
	 */
	public static int findAtariColorIndex(Color color) {
		for (int i=0 ; i<atariColors.length; i++) {
			Color c = getAtariColorRGB(i);
			if (c.equals(color)) {
				return i*2;
			}
		}
		return -1;
	}
	
	public static int selectColor() {
		if (dialog == null) {
			dialog = new MulticolorSpritesDialog();
			dialog.setSize(1024,600);
			centerWindow(dialog);
		}
		// Reset so that 0 is returned unless a cell is pressed during this showing.
		dialog.selectedColor = 0;
		// The dialog is modal, so this blocks until it is hidden, and the next line reads the
		// choice made meanwhile.
		dialog.setVisible(true);
		return dialog.selectedColor;
	}
	
	private MulticolorSpritesDialog() {
		super((Dialog)null, "Multicolor sprite 3'rd color. Vorel 2021", true);
		getContentPane().setLayout(new BorderLayout());
		JPanel buttonsPanel = new JPanel();
		
		JButton button;
		button = new JButton("Select palette file");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectPaletteFile();
			}
		});
		buttonsPanel.add(button);		
		pathLabel = new JLabel("");
		buttonsPanel.add(pathLabel);		
		
		getContentPane().add(buttonsPanel,BorderLayout.NORTH);
		
		// With a nonzero row count GridLayout derives the column count from the number of
		// components, so 17 cells per row give 16 rows of 17 and the 9 has no effect.
		JPanel colorsPanel = new JPanel(new GridLayout(atariColors.length/8,9));

		for (int row=0; row<16; row++) {
			for (int i=0; i<8; i++) {
				ColorLabelB label = new ColorLabelB(this, row*8+i);
				label.setBackground(getAtariColorRGB(row*8+i));
				colorsPanel.add(label);
				labelsOnLeft[row*8+i] = label;
			}
			// The middle cell repeats the brightness rule so its hex text stays readable on
			// whatever colorSelected paints.
			JLabel l = new JLabel("  ") {

				/* (non-Javadoc)
				 * @see javax.swing.JComponent#setBackground(java.awt.Color)
				 */
				@Override
				public void setBackground(Color bg) {
					super.setBackground(bg);
					if (bg == null) {
						setForeground(Color.black);
					} else {
						int brightness = (bg.getRed() + bg.getBlue() + bg.getGreen())/3;
						if (brightness > 128) {
							setForeground(Color.black);
						} else {
							setForeground(Color.white);
						}
					}
				}
			};
			colorsPanel.add(l);
			labels.add(l);
			for (int i=0; i<8; i++) {
				JPanel panel = new JPanel(new GridLayout(1,2));
				ColorLabelC label1 = new ColorLabelC(this, row*8+i);
				label1.setBackground(getAtariColorRGB(row*8+i));
				ColorLabelC label2 = new ColorLabelC(this, row*8+i);
				label2.setBackground(getAtariColorRGB(row*8+i));
				panel.add(label1);
				panel.add(label2);
				panel.setBorder(BorderFactory.createLineBorder(Color.black));
				// Only the second label of each pair goes into thirdColorLabels, so only it shows
				// the OR-combined color. The first keeps the plain entry.
				thirdColorLabels.add(label2);
				colorsPanel.add(panel);
				// Only the plain half is kept here, so a palette reload refreshes plain halves
				// directly and OR halves through colorSelected.
				labelsOnRight[row*8+i] = label1;
			}
		}
		
		selectedColor=0;
		getContentPane().add(colorsPanel,BorderLayout.CENTER);
	}

	public void selectPaletteFile() {
		FileDialog fileDialog = new FileDialog(this, "Open palette file", FileDialog.LOAD);
		fileDialog.setFile("*.*");
		fileDialog.setDirectory(lastFolder);
		fileDialog.setVisible(true);
		// getFile returns null when the user cancels, which leaves lastFolder unchanged.
		if (fileDialog.getFile() == null) return;
		lastFolder = fileDialog.getDirectory();
		
		String path = lastFolder+fileDialog.getFile();
		File file = new File(path);
		
		try {
			byte[] bytes = loadFile(file);
			// Exactly 768 bytes, 256 RGB triples, are required. Any other length, including an
			// empty file, is rejected before the table changes.
			if (bytes == null || bytes.length != 768) {
				JOptionPane.showMessageDialog(this, "Error loading file "+path+"\n768 bytes file expected", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			pathLabel.setText(path);
			for (int i=0; i<128; i++) {
				// Only every second triple is used: entry i takes the triple at byte offset i*6,
				// so entry 3 reads bytes 18 to 20. Masking with 255 turns signed bytes into 0 to
				// 255.
				int r = bytes[i*6] & 255;
				int g = bytes[i*6+1] & 255;
				int b = bytes[i*6+2] & 255;
				atariColors[i][0] = r;
				atariColors[i][1] = g;
				atariColors[i][2] = b;
				labelsOnLeft[i].setBackground(getAtariColorRGB(i));
				labelsOnRight[i].setBackground(getAtariColorRGB(i));
				repaint();
			}
			// Recomputes the middle and OR cells from the new table, since the loop above leaves
			// them untouched.
			colorSelected(selectedColor);
		} catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error loading file: "+ex.getClass().getSimpleName()+": "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Reads the whole file into an array sized from its length, looping because one read may
	 * return fewer bytes than asked. A missing path or a directory raises an exception naming the
	 * path.
	 */
	public static byte[] loadFile(final File file) throws Exception {
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<byte[]>() {
				@Override
				public byte[] run() throws Exception {
					if (file.exists() && file.isFile()) {
						FileInputStream fis = new FileInputStream(file);
						int toRead = (int)file.length();
						byte[] bytes = new byte[toRead];
						int index = 0;
						while (toRead>0) {
							int read = fis.read(bytes, index, toRead);
							toRead -= read;
							index += read;
						}
						fis.close();
						return bytes;
					} else {
						throw new Exception("File "+file.getPath()+" not found!");
					}
				}
			});
		} catch(PrivilegedActionException pex) {
			// Unwraps the exception thrown inside run so callers see it rather than the wrapper.
			Exception x = pex.getException();
			if (x instanceof Exception) {
				throw x;
			} else {
				throw new Exception(x.getMessage(), x);
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	 */
	@Override
	protected void processWindowEvent(WindowEvent event) {
		// Closing the window ends the whole program, so selectColor does not return after a close.
		super.processWindowEvent(event);
		if(event.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}
	
	/**
	 * index must be 0 to 127, and since i is too, index | i stays in range. For example, index 18
	 * (code 24) with cell 5 (code 0A) gives 23, shown as 2E, which equals 24 OR 0A.
	 */
	public void colorSelected(int index) {
		selectedColor = index;
		for (JLabel label : labels) {
			// JLabel is transparent by default, and without this its background would not be
			// painted.
			label.setOpaque(true);
			label.setBackground(getAtariColorRGB(index));
			label.setText(toHex(index*2,2));
			label.doLayout();
		}
		for (int i=0; i<128; i++) {
			int thirdColor = index | i;
			thirdColorLabels.get(i).setBackground(getAtariColorRGB(thirdColor));
			thirdColorLabels.get(i).setText(toHex(thirdColor*2,2));
		}
	}
	
	/**
	 * Creates a new opaque Color from the current table entry. An index outside 0 to 127 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Color getAtariColorRGB(int i) {
		return new Color(atariColors[i][0], atariColors[i][1], atariColors[i][2]);
	}
	
	/**
	 * Centers the window on a visible parent, otherwise on the screen, then clamps to zero so an
	 * oversized window stays at the top-left. A 1024 by 600 window on a 1280 by 720 screen lands
	 * at 128, 60.
	 */
	public static void centerWindow(Component comp) {
		Container parent = comp.getParent();
		int xPos;
		int yPos;
		if (parent != null && parent.isVisible()) {
			xPos = parent.getX()+(parent.getWidth() - comp.getWidth()) / 2;
			yPos = parent.getY()+(parent.getHeight() - comp.getHeight()) / 2;
		} else {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			xPos = (screenSize.width - comp.getWidth()) / 2;
			yPos = (screenSize.height - comp.getHeight()) / 2;
		}
		if (xPos < 0) xPos = 0;
		if (yPos < 0) yPos = 0;
		comp.setLocation(xPos, yPos);
	}
	
	/**
	 * Returns RRGGBB in uppercase, so 255, 189, 101 gives FFBD65, or null for a null color.
	 */
	public static String colorToHex(Color color) {
		if (color != null) {
			return toHex(color.getRed(),2)+toHex(color.getGreen(),2)+toHex(color.getBlue(),2);
		}
		return null;
	}
	
	/**
	 * Left-pads with zeros to digits but never truncates, so 10 with 2 digits gives 0A. A negative
	 * number gives eight hex digits.
	 */
	public static String toHex(Integer number, int digits) {
		if (number == null) return "??";
		String s = Integer.toHexString(number).toUpperCase();
		while (s.length()<digits) {
			s = "0"+s;
		}
		return s;
	}
}
