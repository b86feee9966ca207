package com.dorvevia.graphics.elements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of shapes, each with its colour and whether it is filled.
 *
 */
public class Graphic {

	private record Element(Shape shape, Color color, boolean filled) {
	}

	private final List<Element> elements = new ArrayList<>();

	public void add(Shape shape, Color color, boolean filled) {
		elements.add(new Element(shape, color, filled));
	}

	public void removeAll() {
		elements.clear();
	}

	/**
	 * Draws the elements in the order they were added.
	 */
	public void draw(Graphics2D g) {
		for (Element e : elements) {
			g.setColor(e.color());

			if (e.filled()) {
				g.fill(e.shape());
			} else {
				g.draw(e.shape());
			}
		}
	}
}
