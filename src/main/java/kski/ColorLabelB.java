/*
 * A clickable palette cell labelled with its even hex code, index*2. Pressing it reports its index
 * to the owning dialog through colorSelected and sinks the bevel border, while release or leaving
 * the cell raises it again. Its text color follows the background's brightness so the code stays
 * readable.
 */
package kski;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class ColorLabelB extends JLabel implements MouseListener {

	public static final long serialVersionUID = 0L;
	
	MulticolorSpritesDialog dialog;
	int index;
	
	ColorLabelB(MulticolorSpritesDialog dialog, int index) {
		this.dialog = dialog;
		this.index = index;
		setOpaque(true);
		setBorder(BorderFactory.createRaisedBevelBorder());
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
			// Plain average of the three channels: above 128 gives black text, below gives white.
			// For example, gray 168 gets black text and gray 107 gets white.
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
		// Restores the raised border if the pointer leaves while the button is still down.
		setBorder(BorderFactory.createRaisedBevelBorder());
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		// The dialog is told on press, not click, so the choice applies even if the pointer moves
		// away before release.
		dialog.colorSelected(index);
		setBorder(BorderFactory.createLoweredBevelBorder());
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		setBorder(BorderFactory.createRaisedBevelBorder());
	}
}
