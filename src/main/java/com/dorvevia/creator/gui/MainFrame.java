/*
 * Hosts a text editor for a graphics description language next to a canvas that previews it. Every
 * key release, undo, redo, load, example or new file ends in update(), which reparses the whole
 * text only when it has changed. update() takes out the first bounds line, applies its size and
 * options to the canvas through checkBounds(), and hands the rest to the GraphicCreator. It then
 * puts the resulting Graphic on the canvas and colours the line-number gutter and error label by
 * the error count. All menu items report to actionPerformed() through string action commands,
 * including example items built from a resource list.
 */
package com.dorvevia.creator.gui;

import com.dorvevia.creator.FileUtils;
import com.dorvevia.graphics.canvas.Canvas;
import com.dorvevia.graphics.elements.Graphic;
import com.dorvevia.graphics.extras.GraphicCreator;
import com.dorvevia.graphics.utils.GuiUtils;
import com.dorvevia.graphics.utils.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.undo.UndoManager;

/**
 * Main frame of the graphic designer.
 *
 */
public class MainFrame extends JFrame implements ActionListener {

	/**
	 * Sits in the top half of the vertical split pane. Its drawable size and axis options come
	 * from the bounds line of the text.
	 */
	private final Canvas canvas = new Canvas();
	/**
	 * Receives every edit of the text area's document. It is cleared whenever a new text is
	 * loaded, so undo cannot step back into a previous file.
	 */
	private final UndoManager manager = new UndoManager();

	/**
	 * Line-number gutter whose current-line colour also serves as the error indicator set by
	 * update().
	 */
	private final TextLineNumber tln;

	/**
	 * The Graphic currently on the canvas. update() removes and empties it before a new parse
	 * replaces it.
	 */
	private Graphic graph = new Graphic();
	/**
	 * Recreated for each new, loaded or example text. update() calls clear() on it before each
	 * parse.
	 */
	private GraphicCreator creator;

	/**
	 * Create the main frame
	 */
	public MainFrame() {
		super();
		setTitle("Graphic Designer");

		// Set icon
		String path = "/res/creator/icon/icon.png";
		// A missing or unreadable icon is only logged, and the frame still opens without it.
		try (InputStream is = MainFrame.class.getResourceAsStream(path)) {
			setIconImage(ImageIO.read(is));
		} catch (Exception ex) {
			Logger.getLogger("MainFrame").log(Level.WARNING, null, ex);
		}

		// Must run first, because every later step uses jTextArea1, jSplitPane1 or jScrollPane2,
		// which it creates.
		initComponents();
		initMenu();

		jTextArea1.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));

		canvas.setCenterBounds(true);
		canvas.setDrawableSize(250, 250);
		jSplitPane1.setLeftComponent(canvas);
		// A weight of 1.0 gives all extra height from resizing to the canvas, so the editor keeps
		// its divider size.
		jSplitPane1.setResizeWeight(1.0);

		tln = new TextLineNumber(jTextArea1);
		jScrollPane2.setRowHeaderView(tln);

		// Registered before newFile(), which then discards the edits produced by its own default
		// text.
		jTextArea1.getDocument().addUndoableEditListener(manager);
		new LinePainter(jTextArea1);

		// Must run after tln exists, since update() uses it; newFile creates the creator first.
		newFile();
	}

	// *********
	// FRAME GUI
	// *********
	// <editor-fold defaultstate="collapsed" desc="GUI Builder">
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JTextArea jTextArea1;

	private void initComponents() {

		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane2 = new javax.swing.JScrollPane();
		jTextArea1 = new javax.swing.JTextArea();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Graphic Designer");

		jSplitPane1.setDividerLocation(300);
		jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

		jTextArea1.setColumns(20);
		jTextArea1.setLineWrap(true);
		jTextArea1.setRows(5);
		jTextArea1.setWrapStyleWord(true);
		// A key release lands after the document already holds the typed change, so update() reads
		// the new text.
		jTextArea1.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				jTextArea1KeyReleased(evt);
			}
		});
		jScrollPane2.setViewportView(jTextArea1);

		jSplitPane1.setBottomComponent(jScrollPane2);

		jLabel1.setText("Error count: 0");

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		// Placeholder text that update() replaces with the real counts during construction.
		jLabel2.setText("Total lines: %d/%d");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addGap(29, 29, 29)
							.addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 261, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel1)
						.addComponent(jLabel2))
					.addContainerGap())
		);

		pack();
	}

	private void jTextArea1KeyReleased(java.awt.event.KeyEvent evt) {
		update();
	}

	// </editor-fold>
	// ************
	// MENU CREATOR
	// ************
	private void initMenu() {
		JMenuBar bar = new JMenuBar();

		JMenu file = new JMenu("File");
		JMenu edit = new JMenu("Edit");
		JMenu gui = new JMenu("GUI");
		JMenu examp = new JMenu("Examples");
		JMenu help = new JMenu("?");

		/*
		 * File menu
		 */
		file.add(getMenuItem("New", "file.new"));
		file.add(getMenuItem("Load", "file.load"));
		file.add(getMenuItem("Save", "file.save"));
		file.addSeparator();
		file.add(getMenuItem("Quit", "file.quit"));

		/*
		 * Edit menu
		 */
		JMenuItem undo = getMenuItem("Undo", "edit.undo");
		edit.add(undo);
		JMenuItem redo = getMenuItem("Redo", "edit.redo");
		edit.add(redo);
		edit.addSeparator();
		edit.add(getMenuItem("Screenshot", "edit.screenshot"));
		edit.add(getMenuItem("Screenshot (no back)", "edit.screenshot_2"));
		edit.addSeparator();
		edit.add(getMenuItem("Screenshot (trim)", "edit.screenshot_trim"));
		edit.add(getMenuItem("Screenshot (trim - no back)", "edit.screenshot_trim_2"));

		/*
		 * GUI menu
		 */
		JCheckBoxMenuItem lsys = getCBMenuItem("System", "gui.lsys");
		JCheckBoxMenuItem lmet = getCBMenuItem("Metal", "gui.lmet");
		JCheckBoxMenuItem lnim = getCBMenuItem("Nimbus", "gui.lnim");
		JCheckBoxMenuItem lmot = getCBMenuItem("Motif", "gui.lmot");

		/*
		 * Help menu
		 */
		help.add(getMenuItem("Help", "help.help"));
		help.add(getMenuItem("About...", "help.about"));

		/*
		 * Adds menus to bar
		 */
		bar.add(file);
		bar.add(edit);
		bar.add(gui);
		bar.add(examp);
		bar.add(help);

		gui.add(lsys);
		gui.add(lmet);
		gui.add(lnim);
		gui.add(lmot);

		setJMenuBar(bar);

		// The group makes the four look-and-feel items mutually exclusive. Selecting System below
		// only ticks the item and applies no look and feel by itself.
		ButtonGroup bg = new ButtonGroup();
		bg.add(lsys);
		bg.add(lmet);
		bg.add(lnim);
		bg.add(lmot);

		lsys.setSelected(true);

		// Ctrl+Z and Ctrl+Y go through the same action commands as clicking the menu items.
		undo.setAccelerator(KeyStroke.getKeyStroke('Z', InputEvent.CTRL_DOWN_MASK));
		redo.setAccelerator(KeyStroke.getKeyStroke('Y', InputEvent.CTRL_DOWN_MASK));

		// Example items get generated commands that start with "example.".
		loadExamples(examp);
	}

	/**
	 * Every item reports to this frame's actionPerformed() with the given action command.
	 */
	private JMenuItem getMenuItem(String name, String action) {
		JMenuItem mi = new JMenuItem(name);
		mi.setActionCommand(action);
		mi.addActionListener(this);

		return mi;
	}

	private JCheckBoxMenuItem getCBMenuItem(String name, String action) {
		JCheckBoxMenuItem mi = new JCheckBoxMenuItem(name);
		mi.setActionCommand(action);
		mi.addActionListener(this);

		return mi;
	}

	// ******
	// ACTION
	// ******

	/*
	 * Changes the LAF and refreshes the component tree.
	 */
	private void changeLAF(String laf) {

		try {
			// updateComponentTreeUI re-applies the new look and feel to components that already
			// exist. On failure an error dialog is shown and the current look and feel stays.
			UIManager.setLookAndFeel(laf);
			SwingUtilities.updateComponentTreeUI(this);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
			JOptionPane.showMessageDialog(this, ex, "Oops...", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String ac = e.getActionCommand();

		// Example commands are generated, so they fall to default here and are handled by the
		// prefix check after the switch.
		switch (ac) {
		case "file.new":
			newFile();
			break;
		case "file.load":
			loadFile();
			break;
		case "file.save":
			saveFile();
			break;
		case "file.quit":
			System.exit(0);
			break;
		case "gui.lsys":
			changeLAF(UIManager.getSystemLookAndFeelClassName());
			break;
		case "gui.lmet":
			changeLAF(UIManager.getCrossPlatformLookAndFeelClassName());
			break;
		case "gui.lnim":
			changeLAF("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			break;
		case "gui.lmot":
			changeLAF("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
			break;
		case "edit.undo":
			// The guard avoids the exception UndoManager throws when there is nothing to undo.
			// update() then reparses the restored text.
			if (manager.canUndo()) {
				manager.undo();
				update();
			}
			break;
		case "edit.redo":
			if (manager.canRedo()) {
				manager.redo();
				update();
			}
			break;
		case "edit.screenshot":
			// The first flag keeps the canvas background and the second trims the image. The four
			// entries cover each combination.
			saveScreenshot(true, false);
			break;
		case "edit.screenshot_2":
			saveScreenshot(false, false);
			break;
		case "edit.screenshot_trim":
			saveScreenshot(true, true);
			break;
		case "edit.screenshot_trim_2":
			saveScreenshot(false, true);
			break;
		case "help.help":
			// Help shows the about dialog too
		case "help.about":
			showAbout();
			break;
		default:
			break;
		}

		if (ac.startsWith("example.")) {
			loadExample(ac);
		}
	}

	// *****
	// UTILS
	// *****

	private String lastBounds = "";

	/**
	 * Applies a line such as "bounds 250 250 center invert_y": tokens 1 and 2 give a 250 by 250
	 * drawable size, center and invert_y switch those options on, and no_aa would turn
	 * anti-aliasing off. Options not on the line go back to center off, invert off and
	 * anti-aliasing on. lastBounds, just above, skips a line that is identical to the last one
	 * applied.
	 */
	private void checkBounds(String line) {
		if (line.contains("bounds") && !lastBounds.equals(line)) {
			try {
				// Splitting on single spaces means a double space yields an empty token. A
				// non-numeric size then throws, and the catch leaves the canvas and lastBounds
				// unchanged.
				String[] tokens = line.split(" ");
				int xsize = Integer.parseInt(tokens[1]);
				int ysize = Integer.parseInt(tokens[2]);

				canvas.setDrawableSize(xsize, ysize);
				// Recorded only after the size has parsed, so a malformed line is tried again on
				// the next update.
				lastBounds = line;

				boolean center = false;
				boolean invert = false;
				boolean antial = true;

				for (String token : tokens) {
					switch (token) {
					case "center":
						center = true;
						break;
					case "invert_y":
						invert = true;
						break;
					case "no_aa":
						antial = false;
						break;
					default:
						// Unknown options are ignored
						break;
					}
				}

				canvas.setCenterOrigin(center);
				canvas.setInvertYAxis(invert);
				canvas.setUseAntiAliasing(antial);
			} catch (Exception ex) {
				// Malformed bounds line is ignored
			}
		}
	}

	/**
	 * Directory or file where the choosers open. It starts at the user's home and changes only
	 * after a file loads successfully.
	 */
	private File last = new File(System.getProperty("user.home"));

	private void loadFile() {

		JFileChooser fc = new JFileChooser(last);
		fc.setMultiSelectionEnabled(false);
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = fc.getSelectedFile();

		if (file != null) {
			String text = FileUtils.load(file);

			// reset() returns false for the null that FileUtils.load gives on a read failure,
			// leaving the editor and last untouched.
			if (reset(text)) {
				last = file;
			}
		}
	}

	/**
	 * Replaces the editor content with text, creates a fresh GraphicCreator, empties the undo
	 * history, then reparses. A null text changes nothing and returns false.
	 */
	private boolean reset(String text) {
		if (text != null) {
			creator = new GraphicCreator();

			jTextArea1.setText("");
			jTextArea1.append(text);
			jTextArea1.setCaretPosition(0);

			// Discarded after the text is set, so undo cannot restore the previous content.
			manager.discardAllEdits();

			update();
		}

		return text != null;
	}

	private void saveFile() {
		JFileChooser fc = new JFileChooser(last);
		fc.setMultiSelectionEnabled(false);
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = fc.getSelectedFile();

		if (file != null) {
			// FileUtils.save itself asks before overwriting an existing file.
			FileUtils.save(file, jTextArea1.getText());
		}
	}

	/**
	 * The text last parsed. It starts null, so the first update() always parses.
	 */
	private String lastData;

	private void update() {
		String data = jTextArea1.getText();

		// Key releases that change no text, such as arrow keys, return here without a reparse.
		if (data.equals(lastData)) {
			return;
		}

		// The old graphic is detached and emptied before the new parse.
		canvas.remove(graph);
		graph.removeAll();
		creator.clear();

		lastData = data;

		int boundsStart = data.indexOf("bounds");
		int boundsEnd = data.indexOf("\n", boundsStart);

		// Only the first "bounds" is used, and only if a newline follows it. For the default text,
		// boundsStart = 0 and boundsEnd = 30, giving "bounds 250 250 center invert_y".
		if (boundsStart != -1 && boundsEnd != -1 && boundsStart < boundsEnd) {
			String bounds = data.substring(boundsStart, boundsEnd);

			checkBounds(bounds);

			// String.replace removes every copy of the bounds line from the text passed on, so the
			// parser never sees it.
			data = data.replace(bounds, "");
		}

		graph = creator.parse(data);

		int errcount = creator.getErrorCount();

		// Reference comparison works because only the Color.RED and Color.GREEN constants are ever
		// set here. The gutter is repainted only when the state flips.
		if (errcount != 0) {
			if (tln.getCurrentLineForeground() != Color.RED) {
				tln.setCurrentLineForeground(Color.RED);
				jLabel1.setForeground(Color.RED);

				tln.repaint();
			}
		} else {
			if (tln.getCurrentLineForeground() != Color.GREEN) {
				tln.setCurrentLineForeground(Color.GREEN);
				jLabel1.setForeground(Color.GREEN);

				tln.repaint();
			}
		}

		// Update error count
		jLabel1.setText("Error count: " + errcount);

		// Update line count
		int totalLines = tln.getLineCount();
		int realLines = creator.getTotalLineCount();

		// Shows the editor's line count from the gutter beside the count reported by the creator.
		jLabel2.setText(String.format("Total lines: %d  Real lines: %d", totalLines, realLines));

		canvas.add(graph);
		canvas.repaintWBackground();
	}

	/**
	 * Starts a fresh document with a default bounds line of 250 by 250, centred and y-inverted,
	 * and a single grey point, with an empty undo history. The constructor relies on this method
	 * creating the creator before update() runs.
	 */
	private void newFile() {
		creator = new GraphicCreator();

		jTextArea1.setText("bounds 250 250 center invert_y\n\n");
		jTextArea1.append("color 128 128 128; point 0 0 3");
		jTextArea1.setCaretPosition(0);

		manager.discardAllEdits();

		update();
	}
	
	/**
	 * Reads the example list resource line by line. A line starting with '+' opens a submenu named
	 * by the rest of the line, and a line starting with '-' returns to the top Examples menu. Any
	 * other line becomes an item: for example, "Simple Shapes" gets action command
	 * "example.simple_shapes".
	 */
	private void loadExamples(JMenu menu) {
		String path = "/res/creator/examples/example_list";

		try (InputStream is = MainFrame.class.getResourceAsStream(path);
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr)) {

			String line;
			JMenu currentMenu = menu;

			while ((line = br.readLine()) != null) {
				if (line.charAt(0) == '+') {
					currentMenu = new JMenu(line.substring(1).trim());
					menu.add(currentMenu);
				} else if (line.charAt(0) == '-') {
					currentMenu = menu;
				} else {
					line = line.trim();

					String name = line.toLowerCase().replace(" ", "_");
					currentMenu.add(getMenuItem(line, "example." + name));
				}
			}
		} catch (IOException ex) {
			Logger.getLogger("MainFrame").log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Strips the "example." prefix to find the resource, so "example.simple_shapes" reads
	 * /res/creator/examples/simple_shapes. The lines are rejoined with '\n' and passed to reset(),
	 * as a file load would be, but last is left unchanged.
	 */
	private void loadExample(String example) {
		String path = "/res/creator/examples/" + example.substring("example.".length());

		try (InputStream is = MainFrame.class.getResourceAsStream(path);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr)) {

			String data = "";
			String line;

			while ((line = br.readLine()) != null) {
				data += line + "\n";
			}

			reset(data);
		} catch (IOException ex) {
			Logger.getLogger("MainFrame").log(Level.SEVERE, null, ex);
		}
	}

	private void saveScreenshot(boolean background, boolean trim) {
		// Opens in the same place as load and save, but never changes it.
		JFileChooser chooser = new JFileChooser(last);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = chooser.getSelectedFile();

		if (file != null) {
			if (file.exists()) {
				int opt = JOptionPane.showConfirmDialog(this, "Overwrite file?", "Overwrite file?",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (opt != JOptionPane.YES_OPTION) {
					return;
				}
			}

			try {
				String path = file.getAbsolutePath();

				// Only this trimmed branch adds a .png extension itself. With a background, the
				// canvas's drawable paint is cast to Color and passed to trimImage; without one,
				// null is passed.
				if (trim) {
					BufferedImage bi = Utils.getImage(canvas, background);

					Color col = background ? (Color) canvas.getDrawableAreaPaint() : null;
					bi = Utils.trimImage(bi, col);

					if (!path.endsWith(".png")) {
						path = path + ".png";
					}

					ImageIO.write(bi, "png", new File(path));
				} else {
					Utils.saveScreenshot(canvas, path, background);
				}
			} catch (IOException ex) {
				Logger.getLogger("MainFrame").log(Level.SEVERE, null, ex);
			}
		}
	}

	private void showAbout() {

		AboutDialog ad = new AboutDialog(this);
		ad.setVisible(true);
		GuiUtils.centerDialog(ad, this);
	}
}
