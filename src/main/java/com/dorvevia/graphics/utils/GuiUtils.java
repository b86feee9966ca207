package com.dorvevia.graphics.utils;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Swing helpers.
 *
 */
public class GuiUtils {

	private GuiUtils() {
	}

	/**
	 * Places the dialog centred on the parent window.
	 */
	public static void centerDialog(JDialog dialog, Window parent) {
		dialog.setLocationRelativeTo(parent);
	}
}
