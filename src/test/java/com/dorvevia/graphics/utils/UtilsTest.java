/*
 * Checks cropping to the pixels that differ from a colour, or from full transparency when no
 * colour is given.
 */
package com.dorvevia.graphics.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void testTrimImage() {
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		assertSame(image, Utils.trimImage(image, null));

		image.setRGB(3, 2, Color.RED.getRGB());
		image.setRGB(7, 8, Color.RED.getRGB());
		BufferedImage trimmed = Utils.trimImage(image, null);
		// Red pixels at (3, 2) and (7, 8) give columns 3 to 7 and rows 2 to 8, so the crop is 5 by
		// 7.
		assertEquals(5, trimmed.getWidth());
		assertEquals(7, trimmed.getHeight());
		assertEquals(Color.RED.getRGB(), trimmed.getRGB(0, 0));

		trimmed = Utils.trimImage(image, Color.RED);
		assertEquals(20, trimmed.getWidth());
		assertEquals(10, trimmed.getHeight());
	}
}
