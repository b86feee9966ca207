package com.dorvevia.graphics.extras;

import com.dorvevia.graphics.elements.Graphic;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Parses the statement language into a Graphic. Statements are split at line breaks and ';', and
 * each is a command word followed by numbers: "color R G B", "point X Y SIZE", "line X1 Y1 X2 Y2",
 * "rect X Y W H" and "circle X Y R".
 *
 */
public class GraphicCreator {

	private Color color = Color.BLACK;
	private int errorCount;
	private int totalLineCount;

	/**
	 * Resets the counters and the colour to black.
	 */
	public void clear() {
		color = Color.BLACK;
		errorCount = 0;
		totalLineCount = 0;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getTotalLineCount() {
		return totalLineCount;
	}

	/**
	 * Returns a new Graphic with the good statements in order; each bad one only counts an error.
	 */
	public Graphic parse(String data) {
		Graphic graph = new Graphic();

		for (String st : data.split("[\\n;]")) {
			st = st.trim();

			if (st.isEmpty()) {
				continue;
			}

			totalLineCount++;

			if (!parseStatement(st, graph)) {
				errorCount++;
			}
		}

		return graph;
	}

	private boolean parseStatement(String st, Graphic graph) {
		String[] tokens = st.split("\\s+");
		double[] v = new double[tokens.length - 1];

		try {
			for (int i = 0; i < v.length; i++) {
				v[i] = Double.parseDouble(tokens[i + 1]);
			}
		} catch (NumberFormatException ex) {
			return false;
		}

		switch (tokens[0] + " " + v.length) {
		case "color 3":
			for (double c : v) {
				if (c < 0 || c > 255) {
					return false;
				}
			}
			color = new Color((int) v[0], (int) v[1], (int) v[2]);
			break;
		case "point 3":
			graph.add(new Ellipse2D.Double(v[0] - v[2] / 2, v[1] - v[2] / 2, v[2], v[2]), color, true);
			break;
		case "line 4":
			graph.add(new Line2D.Double(v[0], v[1], v[2], v[3]), color, false);
			break;
		case "rect 4":
			graph.add(new Rectangle2D.Double(v[0], v[1], v[2], v[3]), color, false);
			break;
		case "circle 3":
			graph.add(new Ellipse2D.Double(v[0] - v[2], v[1] - v[2], 2 * v[2], 2 * v[2]), color, false);
			break;
		default:
			// Unknown command or wrong count of numbers
			return false;
		}

		return true;
	}
}
