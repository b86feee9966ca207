package com.dorvevia.graphics.canvas;

import com.dorvevia.graphics.elements.Graphic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A panel with a drawable area of a set size, on which graphics are drawn in order.
 *
 */
public class Canvas extends JPanel {

	private final List<Graphic> graphics = new ArrayList<>();
	private final Paint drawableAreaPaint = Color.WHITE;

	private int drawableWidth;
	private int drawableHeight;

	private boolean centerBounds;
	private boolean centerOrigin;
	private boolean invertYAxis;
	private boolean useAntiAliasing = true;

	/**
	 * Sets the drawable area's size; the preferred size follows it.
	 */
	public void setDrawableSize(int width, int height) {
		drawableWidth = width;
		drawableHeight = height;
		setPreferredSize(new Dimension(width, height));
		revalidate();
	}

	public int getDrawableWidth() {
		return drawableWidth;
	}

	public int getDrawableHeight() {
		return drawableHeight;
	}

	public Paint getDrawableAreaPaint() {
		return drawableAreaPaint;
	}

	/**
	 * Centres the drawable area in the panel; otherwise it sits at the top left.
	 */
	public void setCenterBounds(boolean centerBounds) {
		this.centerBounds = centerBounds;
	}

	/**
	 * Puts (0, 0) at the centre of the drawable area instead of its top left.
	 */
	public void setCenterOrigin(boolean centerOrigin) {
		this.centerOrigin = centerOrigin;
	}

	/**
	 * Makes y grow upward.
	 */
	public void setInvertYAxis(boolean invertYAxis) {
		this.invertYAxis = invertYAxis;
	}

	public void setUseAntiAliasing(boolean useAntiAliasing) {
		this.useAntiAliasing = useAntiAliasing;
	}

	public void add(Graphic graphic) {
		graphics.add(graphic);
	}

	public void remove(Graphic graphic) {
		graphics.remove(graphic);
	}

	/**
	 * Repaints the whole panel, background included.
	 */
	public void repaintWBackground() {
		repaint();
	}

	/**
	 * Draws the drawable area, with or without its background, with its top left at (0, 0).
	 */
	public void drawArea(Graphics2D g, boolean background) {
		g.clipRect(0, 0, drawableWidth, drawableHeight);

		if (background) {
			g.setPaint(drawableAreaPaint);
			g.fillRect(0, 0, drawableWidth, drawableHeight);
		}

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, useAntiAliasing
				? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);

		double x = centerOrigin ? drawableWidth / 2.0 : 0;
		double y = centerOrigin ? drawableHeight / 2.0 : 0;

		if (invertYAxis) {
			g.translate(x, centerOrigin ? y : drawableHeight);
			g.scale(1, -1);
		} else {
			g.translate(x, y);
		}

		for (Graphic graph : graphics) {
			graph.draw(g);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g.create();

		if (centerBounds) {
			g2.translate((getWidth() - drawableWidth) / 2, (getHeight() - drawableHeight) / 2);
		}

		drawArea(g2, true);
		g2.dispose();
	}
}
