package com.dorvevia.creator;

import com.dorvevia.creator.gui.MainFrame;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts the graphic designer.
 *
 */
public class Main {

	public static void main(String[] args) throws Exception {
		// The GUI menu marks "System" at start, so it is applied here
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		SwingUtilities.invokeLater(() -> {
			MainFrame frame = new MainFrame();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
