/*
 * Paints a column of line numbers beside a text component, each number right-aligned on the row
 * where its line starts, with the caret's line in its own colour. Caret moves only repaint, while
 * document edits also re-measure the width, which can grow as the number of lines gains digits.
 */
package com.dorvevia.creator.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Row header that paints the line numbers of a text component, the caret's line in its own
 * colour.
 *
 */
public class TextLineNumber extends JPanel implements CaretListener, DocumentListener {

	private final JTextComponent component;
	private Color currentLineForeground = Color.RED;

	public TextLineNumber(JTextComponent component) {
		this.component = component;
		setBorder(new EmptyBorder(0, 5, 0, 5));

		component.getDocument().addDocumentListener(this);
		component.addCaretListener(this);
	}

	public int getLineCount() {
		return component.getDocument().getDefaultRootElement().getElementCount();
	}

	public Color getCurrentLineForeground() {
		return currentLineForeground;
	}

	public void setCurrentLineForeground(Color currentLineForeground) {
		this.currentLineForeground = currentLineForeground;
	}

	/**
	 * As wide as the largest line number needs, as high as the text.
	 */
	@Override
	public Dimension getPreferredSize() {
		Insets in = getInsets();
		// The width is the width of the highest number's digits, e.g. the string "120" for 120
		// lines; the insets add the 5-pixel side margins set in the constructor.
		int width = getFontMetrics(component.getFont()).stringWidth(String.valueOf(getLineCount()));

		return new Dimension(in.left + width + in.right, component.getPreferredSize().height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		g.setFont(component.getFont());
		FontMetrics fm = g.getFontMetrics();
		int right = getWidth() - getInsets().right;

		Element root = component.getDocument().getDefaultRootElement();
		// This is the 0-based index of the line that holds the caret, matched against i below.
		int caretLine = root.getElementIndex(component.getCaretPosition());

		for (int i = 0; i < root.getElementCount(); i++) {
			try {
				// The position comes from each line's first offset, so a wrapped line gets a
				// number only on its first row.
				Rectangle2D r = component.modelToView2D(root.getElement(i).getStartOffset());

				if (r != null) {
					String number = String.valueOf(i + 1);

					g.setColor(i == caretLine ? currentLineForeground : getForeground());
					// Subtracting the width right-aligns the number at the inner edge; adding the
					// ascent turns the row's top y into a text baseline.
					g.drawString(number, right - fm.stringWidth(number), (int) r.getY() + fm.getAscent());
				}
			} catch (BadLocationException ex) {
				// Offsets come from the document itself
			}
		}
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		repaint();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Revalidate comes before repaint because the preferred width can change, e.g. going from
		// 99 to 100 lines.
		revalidate();
		repaint();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Attribute changes move no line
	}
}
