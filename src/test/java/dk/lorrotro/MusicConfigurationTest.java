/*
 * Opens the configuration dialog on two temporary music folders and checks three things: Cancel
 * discards edits to the device and the directory list, Ok applies them and rescans the music list,
 * and Ok with an unchanged list leaves the music list as it was, even with a new file on disk. The
 * helpers find the dialog's text field, combo box and table by type, taking the first one of each.
 */
package dk.lorrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Configuration... */
public class MusicConfigurationTest extends TestSupport {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();

	private Window open() {
		click(menu("Configuration..."));
		return window("MusicControl configuration");
	}

	/**
	 * Types a path into the first text field found, presses Add and requires the field to be
	 * cleared, so every Add is seen to be handled.
	 */
	private static void add(Window conf, String path) {
		JTextField field = (JTextField) find(conf, c -> c instanceof JTextField);
		onEdt(() -> field.setText(path));
		click(button(conf, "Add"));
		assertEquals("", field.getText());
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<String> device(Window conf) {
		return (JComboBox<String>) find(conf, c -> c instanceof JComboBox);
	}

	@Test
	public void okAppliesTheDeviceAndTheDirectoriesAndCancelChangesNothing() throws IOException {
		File one = music.newFolder("one"), two = music.newFolder("two");
		new File(one, "x.ogg").createNewFile();
		new File(two, "y.mp3").createNewFile();
		start(false, one.getPath());
		JTable list = table("Available music");

		Window conf = open();
		JTable dirs = table(conf);
		assertEquals("OSS", device(conf).getSelectedItem());
		assertEquals(List.of(one.getPath()), column(dirs, 0));
		// The path of a file is tried first; the check that follows shows that only the directory
		// path entered the list.
		add(conf, new File(two, "y.mp3").getPath());
		add(conf, two.getPath());
		assertEquals(List.of(one.getPath(), two.getPath()), column(dirs, 0));
		onEdt(() -> device(conf).setSelectedItem("STDOUT"));
		click(button(conf, "Cancel"));
		assertFalse(conf.isVisible());
		assertEquals(List.of("x.ogg"), column(list, 1));

		// The returned window is not kept: the checks go on reading conf, so they pass only if the
		// same dialog is shown again with Cancel's edits undone.
		open();
		assertEquals("OSS", device(conf).getSelectedItem());
		assertEquals(List.of(one.getPath()), column(dirs, 0));
		add(conf, two.getPath());
		// Removes one's row, so after Ok only two is scanned and the music list becomes y.mp3.
		select(dirs, 0, 0);
		click(button(conf, "Remove"));
		onEdt(() -> device(conf).setSelectedItem("STDOUT"));
		click(button(conf, "Ok"));
		assertEquals(List.of("y.mp3"), column(list, 1));

		// Ok with the list unchanged doesn't rescan.
		new File(two, "z.ogg").createNewFile();
		open();
		assertEquals("STDOUT", device(conf).getSelectedItem());
		assertEquals(List.of(two.getPath()), column(dirs, 0));
		click(button(conf, "Ok"));
		assertEquals(List.of("y.mp3"), column(list, 1));
	}
}
