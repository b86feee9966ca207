/*
 * Builds a dialog whose single HTML label lists the program's name and the syntax of each drawing
 * statement; closing it disposes the window.
 */
package com.dorvevia.creator.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * About dialog: the program's name and the statements of the editor.
 *
 */
public class AboutDialog extends JDialog {

	public AboutDialog(JFrame owner) {
		super(owner, "About");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JLabel label = new JLabel("<html><h2>Graphic Designer</h2>"
				+ "bounds W H [center] [invert_y] [no_aa]<br>"
				+ "color R G B<br>"
				+ "point X Y SIZE<br>"
				+ "line X1 Y1 X2 Y2<br>"
				+ "rect X Y W H<br>"
				+ "circle X Y R</html>");
		label.setBorder(new EmptyBorder(10, 10, 10, 10));
		add(label);

		// Runs last so that the window is sized to fit the bordered label.
		pack();
	}
}
