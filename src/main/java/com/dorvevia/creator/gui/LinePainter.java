package com.dorvevia.creator.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlights the row of a text component that holds the caret, across its whole width.
 *
 */
public class LinePainter implements Highlighter.HighlightPainter, CaretListener {

	private final JTextComponent component;
	private final Color color = new Color(230, 240, 255);

	/**
	 * Hooks the painter up to the component; nothing else is needed.
	 */
	public LinePainter(JTextComponent component) {
		this.component = component;
		component.addCaretListener(this);
		// A new look and feel installs a new highlighter
		component.addPropertyChangeListener("highlighter", e -> addHighlight());

		addHighlight();
	}

	private void addHighlight() {
		try {
			if (component.getHighlighter() != null) {
				component.getHighlighter().addHighlight(0, 0, this);
			}
		} catch (BadLocationException ex) {
			// Offset 0 always exists
		}
	}

	@Override
	public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
		try {
			Rectangle2D r = c.modelToView2D(c.getCaretPosition());

			if (r != null) {
				g.setColor(color);
				g.fillRect(0, (int) r.getY(), c.getWidth(), (int) r.getHeight());
			}
		} catch (BadLocationException ex) {
			// The caret is always inside the document
		}
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		component.repaint();
	}
}
