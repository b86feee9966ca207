/*
 * Drives the program through the frame that the launcher opens. Each test launches afresh, finds
 * the text area, canvas and status labels by walking the component tree, and acts through menu
 * items and set text on the event thread. The tests then check labels, rendered pixels and files
 * in a temporary folder. Modal dialogs are answered from the test thread while the action that
 * opened them runs on the event thread, and every window is disposed after each test.
 */
package com.dorvevia.creator;

import static org.junit.jupiter.api.Assertions.*;

import com.dorvevia.creator.gui.MainFrame;
import com.dorvevia.creator.gui.TextLineNumber;
import com.dorvevia.graphics.canvas.Canvas;
import com.dorvevia.graphics.utils.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of what the program does, through the frame the launcher opens.
 *
 */
class MainTest {

	/**
	 * This is the editor's expected starting text. It has three document lines, one of them blank,
	 * and two statements after the bounds line, which is why the start test expects "Total lines:
	 * 3  Real lines: 2".
	 */
	private static final String TEMPLATE = "bounds 250 250 center invert_y\n\ncolor 128 128 128; point 0 0 3";

	@TempDir
	Path dir;

	private MainFrame frame;
	private JTextArea area;
	private Canvas canvas;
	private JLabel errors;
	private JLabel lines;

	@BeforeEach
	void start() throws Exception {
		// The launcher builds the frame later with invokeLater, so the lookup queued here with
		// invokeAndWait runs after it.
		Main.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				// isShowing skips frames from earlier tests, which are disposed but can still be
				// listed by getFrames.
				if (f instanceof MainFrame && f.isShowing()) {
					frame = (MainFrame) f;
				}
			}
		});
		// Components are picked by their order in the tree walk; the first JLabel is expected to
		// hold the error count and the second the line counts.
		area = find(JTextArea.class).get(0);
		canvas = find(Canvas.class).get(0);
		errors = find(JLabel.class).get(0);
		lines = find(JLabel.class).get(1);
	}

	@AfterEach
	void stop() throws Exception {
		// Disposing every window, dialogs included, stops the next test's search from finding this
		// test's frame.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<>();
		walk(frame.getRootPane(), type, found);
		return found;
	}

	private static <T> void walk(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				walk(child, type, found);
			}
		}
		// A menu's items sit in its popup menu, not among its children, so menu items are reached
		// only through this branch.
		if (c instanceof JMenu) {
			walk(((JMenu) c).getPopupMenu(), type, found);
		}
	}

	private JMenuItem item(String text) {
		// If no item has exactly this text, get throws and the test fails.
		return find(JMenuItem.class).stream().filter(i -> i.getText().equals(text)).findFirst().get();
	}

	private void click(String text) throws Exception {
		// Waiting on the event thread means the click's effects are done before the next check
		// runs.
		SwingUtilities.invokeAndWait(item(text)::doClick);
	}

	/**
	 * Runs the action on the event thread and answers each modal dialog it opens in turn.
	 */
	@SafeVarargs
	private static void answering(Runnable action, Consumer<Container>... answers) throws Exception {
		// The action is queued with invokeLater so that this thread stays free while a modal
		// dialog blocks the action.
		CompletableFuture<Void> done = CompletableFuture.runAsync(action, SwingUtilities::invokeLater);
		for (Consumer<Container> answer : answers) {
			JDialog dialog = null;
			// This polls for up to five seconds for a showing dialog; if several are showing, the
			// last one listed is taken.
			for (long end = System.currentTimeMillis() + 5000; dialog == null && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						dialog = (JDialog) w;
					}
				}
			}
			JDialog d = dialog;
			// The answer runs on the event thread, and the loop then waits up to five seconds for
			// that dialog to close before handling the next answer.
			SwingUtilities.invokeLater(() -> answer.accept(d.getContentPane()));
			for (long end = System.currentTimeMillis() + 5000; d.isShowing() && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
			}
		}
		// Any failure inside the action, such as an assertion made there, comes back wrapped; an
		// action still running after five seconds fails the test.
		done.get(5, TimeUnit.SECONDS);
	}

	@SafeVarargs
	private void clickAnswering(String text, Consumer<Container>... answers) throws Exception {
		JMenuItem mi = item(text);
		// doClick(0) skips the usual pause while the button is shown pressed.
		answering(() -> mi.doClick(0), answers);
	}

	private static Consumer<Container> choose(File file) {
		return c -> highlight(c, file).approveSelection();
	}

	/**
	 * Highlights the file, then presses Cancel.
	 */
	private static Consumer<Container> cancel(File file) {
		return c -> highlight(c, file).cancelSelection();
	}

	private static JFileChooser highlight(Container c, File file) {
		List<JFileChooser> fc = new ArrayList<>();
		walk(c, JFileChooser.class, fc);
		fc.get(0).setSelectedFile(file);
		return fc.get(0);
	}

	private static Consumer<Container> reply(int option) {
		return c -> {
			List<JOptionPane> op = new ArrayList<>();
			walk(c, JOptionPane.class, op);
			// Setting the value is how a JOptionPane reports a choice, and it closes the dialog
			// showing that pane.
			op.get(0).setValue(option);
		};
	}

	private void type(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			area.setText(text);
			// setText fires no key event, so a synthetic key release follows for any code that
			// reacts to typed keys.
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
	}

	private int pixel(int x, int y) {
		// Each call renders a fresh image of the drawable area, background included.
		return Utils.getImage(canvas, true).getRGB(x, y);
	}

	@Test
	void testStart() {
		assertEquals("Graphic Designer", frame.getTitle());
		assertEquals(List.of("File", "Edit", "GUI", "Examples", "?"), List.of(frame.getJMenuBar().getSubElements()).stream()
				.map(m -> ((JMenuItem) m).getText()).toList());
		assertEquals(TEMPLATE, area.getText());
		assertEquals(1, find(TextLineNumber.class).size());
		assertEquals("Error count: 0", errors.getText());
		assertEquals(Color.GREEN, errors.getForeground());
		assertEquals("Total lines: 3  Real lines: 2", lines.getText());
		assertEquals(Color.WHITE.getRGB(), pixel(0, 0));
		// With the origin moved to (125, 125) and y flipped, the 3-pixel dot spans 123.5 to 126.5
		// on both axes, so pixel (125, 124) is grey.
		assertEquals(new Color(128, 128, 128).getRGB(), pixel(125, 124));
	}

	@Test
	void testLiveDrawing() throws Exception {
		// There are four document lines and four statements after the bounds line; "bogus" and
		// "point 1 2", which has only two numbers, are the two errors.
		type("bounds 100 100\ncolor 255 0 0\nrect 10 10 50 50; bogus\npoint 1 2");
		TextLineNumber tln = find(TextLineNumber.class).get(0);
		assertEquals("Error count: 2", errors.getText());
		assertEquals(Color.RED, errors.getForeground());
		assertSame(Color.RED, tln.getCurrentLineForeground());
		assertEquals("Total lines: 4  Real lines: 4", lines.getText());
		// Pixel (10, 30) lies on the rectangle's left edge, which runs from y 10 to 60.
		assertEquals(Color.RED.getRGB(), pixel(10, 30));

		type("color 0 0 255; line 0 5 100 5");
		assertEquals("Error count: 0", errors.getText());
		assertSame(Color.GREEN, tln.getCurrentLineForeground());
		// One line holds two statements, so the counts are Total 1 and Real 2, and the red
		// rectangle is no longer drawn.
		assertEquals("Total lines: 1  Real lines: 2", lines.getText());
		assertEquals(Color.WHITE.getRGB(), pixel(10, 30));
	}

	@Test
	void testBounds() throws Exception {
		String dot = "\npoint 10 20 3\n";
		// Each case draws a 3-pixel black dot at (10, 20) without anti-aliasing, so whole pixels
		// come out black.
		type("bounds 100 60 no_aa" + dot);
		BufferedImage image = Utils.getImage(canvas, true);
		assertEquals(new Rectangle(100, 60), new Rectangle(image.getWidth(), image.getHeight()));
		assertEquals(Color.BLACK.getRGB(), image.getRGB(10, 20));

		type("bounds 100 60 invert_y no_aa" + dot);
		// Flipping within the 60-pixel height moves the dot's span to rows 38.5 through 41.5,
		// which holds row 39.
		assertEquals(Color.BLACK.getRGB(), pixel(10, 39));
		type("bounds 100 60 center no_aa" + dot);
		// A centred origin at (50, 30) puts the dot at (60, 50).
		assertEquals(Color.BLACK.getRGB(), pixel(60, 50));
		type("bounds 100 60 center invert_y no_aa" + dot);
		// With both options, the dot's centre lands at (50 + 10, 30 - 20) = (60, 10), and row 9
		// lies inside its 8.5 to 11.5 span.
		assertEquals(Color.BLACK.getRGB(), pixel(60, 9));

		// A bounds line that does not parse is expected to keep the previous placement.
		type("bounds 1x 5" + dot);
		assertEquals(Color.BLACK.getRGB(), pixel(60, 9));
	}

	@Test
	void testNew() throws Exception {
		type("circle 5 5 5");
		click("New");
		assertEquals(TEMPLATE, area.getText());
		// Undo after New is expected not to bring back the typed circle.
		click("Undo");
		assertEquals(TEMPLATE, area.getText());
	}

	@Test
	void testLoad() throws Exception {
		File file = dir.resolve("a.txt").toFile();
		Files.writeString(file.toPath(), "bounds 40 40\ncolor 0 255 0; point 20 20 10");
		clickAnswering("Load", choose(file));
		// The loaded text is expected to gain a final line break that the file lacks.
		assertEquals("bounds 40 40\ncolor 0 255 0; point 20 20 10\n", area.getText());
		assertEquals(Color.GREEN.getRGB(), pixel(20, 20));
		click("Undo");
		assertEquals("bounds 40 40\ncolor 0 255 0; point 20 20 10\n", area.getText());

		// Choosing a file that does not exist leaves the text unchanged.
		clickAnswering("Load", choose(dir.resolve("missing").toFile()));
		assertEquals("bounds 40 40\ncolor 0 255 0; point 20 20 10\n", area.getText());

		type("point 1 1 1");
		clickAnswering("Load", cancel(file));
		assertEquals("point 1 1 1", area.getText());
	}

	@Test
	void testSave() throws Exception {
		Path file = dir.resolve("out.txt");
		clickAnswering("Save", choose(file.toFile()));
		assertEquals(TEMPLATE, Files.readString(file));

		type("point 1 1 1");
		// Saving over an existing file brings up a confirmation, answered Yes here.
		clickAnswering("Save", choose(file.toFile()), reply(JOptionPane.YES_OPTION));
		assertEquals("point 1 1 1", Files.readString(file));

		type("point 2 2 2");
		clickAnswering("Save", cancel(file.toFile()));
		assertEquals("point 1 1 1", Files.readString(file));
	}

	@Test
	void testUndoRedo() throws Exception {
		SwingUtilities.invokeAndWait(() -> area.insert("x", 0));
		click("Undo");
		assertEquals(TEMPLATE, area.getText());
		click("Redo");
		assertEquals("x" + TEMPLATE, area.getText());
	}

	@Test
	void testScreenshot() throws Exception {
		File file = dir.resolve("shot").toFile();
		clickAnswering("Screenshot", choose(file));
		// The plain screenshot is read back under the chosen name as given, while the trimmed one
		// below gains ".png".
		BufferedImage image = ImageIO.read(file);
		assertEquals(250, image.getWidth());
		assertEquals(Color.WHITE.getRGB(), image.getRGB(0, 0));
		assertEquals(new Color(128, 128, 128).getRGB(), image.getRGB(125, 124));

		clickAnswering("Screenshot (no back)", choose(file), reply(JOptionPane.YES_OPTION));
		// Without a background, unpainted pixels are fully transparent and read as 0.
		assertEquals(0, ImageIO.read(file).getRGB(0, 0));

		// Closing the overwrite confirmation without an answer leaves the earlier file in place.
		clickAnswering("Screenshot", choose(file), reply(JOptionPane.CLOSED_OPTION));
		assertEquals(0, ImageIO.read(file).getRGB(0, 0));
		clickAnswering("Screenshot", cancel(dir.resolve("none").toFile()));
		assertFalse(dir.resolve("none").toFile().exists());
	}

	@Test
	void testTrimmedScreenshot() throws Exception {
		type("bounds 100 100 no_aa\nrect 10 20 30 40");
		clickAnswering("Screenshot (trim)", choose(dir.resolve("a").toFile()));
		BufferedImage image = ImageIO.read(dir.resolve("a.png").toFile());
		// The outline of rect 10 20 30 40 covers x 10 to 40 and y 20 to 60, so the trimmed image
		// is 31 by 41.
		assertEquals(new Rectangle(31, 41), new Rectangle(image.getWidth(), image.getHeight()));

		clickAnswering("Screenshot (trim - no back)", choose(dir.resolve("b.png").toFile()));
		assertEquals(31, ImageIO.read(dir.resolve("b.png").toFile()).getWidth());
	}

	@Test
	void testLookAndFeel() throws Exception {
		click("Nimbus");
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// Nimbus is built on Synth, so the text area's new UI class shows the component was
		// updated.
		assertTrue(area.getUI().getClass().getName().contains("Synth"));
		click("Metal");
		assertEquals("Metal", UIManager.getLookAndFeel().getName());
	}

	@Test
	void testExamples() throws Exception {
		for (String example : new String[] { "Simple Shapes", "Target" }) {
			click(example);
			assertTrue(area.getText().startsWith("bounds "));
			assertEquals("Error count: 0", errors.getText());
		}
	}

	@Test
	void testAbout() throws Exception {
		click("About...");
		// The About dialog is expected to be the frame's first owned window, centred on the frame
		// to within a pixel.
		JDialog about = (JDialog) frame.getOwnedWindows()[0];
		assertEquals("About", about.getTitle());
		Point centre = new Point((int) frame.getBounds().getCenterX(), (int) frame.getBounds().getCenterY());
		assertTrue(Math.abs(about.getBounds().getCenterX() - centre.x) <= 1);
		assertTrue(Math.abs(about.getBounds().getCenterY() - centre.y) <= 1);
	}

	@Test
	void testFileUtils() throws Exception {
		File file = dir.resolve("f.txt").toFile();
		// The expectations are that saving a new file returns true, that answering No to
		// overwriting returns false, and that loading turns "\r\n" into "\n" and adds a final
		// break.
		assertTrue(FileUtils.save(file, "a\r\nb"));
		answering(() -> assertFalse(FileUtils.save(file, "c")), reply(JOptionPane.NO_OPTION));
		assertEquals("a\nb\n", FileUtils.load(file));
		assertEquals(file, FileUtils.getLastFile());

		File missing = dir.resolve("missing").toFile();
		// A missing file loads as null, yet it is still remembered as the last file.
		assertNull(FileUtils.load(missing));
		assertEquals(missing, FileUtils.getLastFile());
	}
}
