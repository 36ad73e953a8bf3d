/*
 * Entry point that only shows the palette color picker dialog.
 */
package kski;

public class Main {

	public static void main(String[] args) {
		MulticolorSpritesDialog.selectColor();
	}
}
