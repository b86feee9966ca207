/*
 * Checks the statement parser by drawing its result onto a transparent 60 by 60 image and reading
 * pixels, and by checking its counters.
 */
package com.dorvevia.graphics.extras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvevia.graphics.elements.Graphic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GraphicCreatorTest {

	private final GraphicCreator creator = new GraphicCreator();

	private static BufferedImage draw(Graphic graph) {
		BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		graph.draw(g);
		g.dispose();
		return image;
	}

	@Test
	void testStatements() {
		BufferedImage image = draw(creator.parse(" point 5 5 4 ;\n\ncolor 255 0 0; rect 10 10 20.5 10\n"
				+ "color 0 255 0;line 0 50 59 50\ncolor 0 0 255\ncircle\t40 40 5"));
		assertEquals(0, creator.getErrorCount());
		// There are seven statements: the space after the first ';' and the blank line are
		// skipped, and the tab in circle counts as whitespace.
		assertEquals(7, creator.getTotalLineCount());
		assertEquals(Color.BLACK.getRGB(), image.getRGB(5, 5));
		assertEquals(Color.RED.getRGB(), image.getRGB(30, 15));
		// Outlines leave their inside transparent, as here and at the circle's centre (40, 40).
		assertEquals(0, image.getRGB(20, 15));
		assertEquals(Color.GREEN.getRGB(), image.getRGB(30, 50));
		assertEquals(0, image.getRGB(40, 40));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(45, 40));
	}

	@Test
	void testErrors() {
		BufferedImage image = draw(creator.parse("dot 1 1 1; point 1 1; point 1 1 1 1; point a 1 1\n"
				+ "color 256 0 0; color 0 -1 0; line 0 0 0; rect 0 0 0\npoint 30 30 10"));
		// Every statement but the last is rejected for an unknown command, a wrong count of
		// numbers, a non-number or a colour part outside 0 to 255.
		assertEquals(8, creator.getErrorCount());
		assertEquals(9, creator.getTotalLineCount());
		assertEquals(Color.BLACK.getRGB(), image.getRGB(30, 30));
		assertEquals(0, image.getRGB(1, 1));

		creator.parse("color 0 0 0 0");
		// The counters keep adding across parse calls until clear resets them.
		assertEquals(9, creator.getErrorCount());
		creator.clear();
		assertEquals(0, creator.getErrorCount() + creator.getTotalLineCount());
	}
}
