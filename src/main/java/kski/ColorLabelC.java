package kski;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * Display-only cell for the right grid; its mouse handlers do nothing, so pressing it never
 * changes the selection.
 */
class ColorLabelC extends JLabel implements MouseListener {

	public static final long serialVersionUID = 0L;
	
	MulticolorSpritesDialog dialog;
	int index;
	
	ColorLabelC(MulticolorSpritesDialog dialog, int index) {
		this.dialog = dialog;
		this.index = index;
		setOpaque(true);
		// Text is set here, but colorSelected later overwrites it on the cells kept in
		// thirdColorLabels.
		setText(MulticolorSpritesDialog.toHex(index*2,2));
		addMouseListener(this);
	}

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

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
	}
}
