/*
 * Creates empty files under a temporary folder, starts the program on that root, and checks the
 * Available music table. The checks cover which extensions are listed, in any case and at any
 * depth, and enqueueing by button and by double click. They also cover the Search dialog's
 * case-insensitive matches and the list after Reload volumes.
 */
package dk.lorrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The music list, Enqueue, Search and Reload volumes. */
public class MusicListTest extends TestSupport {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();

	/**
	 * Creates each named file, with its parent directories, under the one temporary root, and
	 * returns that root as the sole directory argument; later calls add to the same tree.
	 */
	private String[] files(String... names) throws IOException {
		for (String name : names) {
			File f = new File(music.getRoot(), name);
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		return new String[] { music.getRoot().getPath() };
	}

	/**
	 * A sorted set ignores the table's row order, but it also hides duplicate rows.
	 */
	private static TreeSet<String> filenames(JTable table) {
		return new TreeSet<>(column(table, 1));
	}

	/**
	 * Dispatches only a MOUSE_CLICKED event with click count 2 at (5, 5), with no press or
	 * release, on the event thread.
	 */
	static void doubleClick(JTable table) {
		onEdt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
	}

	@Test
	public void listsEveryMusicFileAtAnyDepth() throws IOException {
		// Extensions match in any case; the non-music types and names that only look like
		// extensions, such as it and xm.txt, must be left out.
		start(false, files("A.OGG", "b.Mp3", "c.mod", "d.stm", "e.xm", "f.IT", "sub/deep/g.s3m", "notes.txt", "h.wav", "it", "xm.txt"));
		JTable list = table("Available music");
		assertEquals(List.of("Directory", "Filename"), List.of(list.getColumnName(0), list.getColumnName(1)));
		assertEquals(new TreeSet<>(List.of("A.OGG", "b.Mp3", "c.mod", "d.stm", "e.xm", "f.IT", "g.s3m")), filenames(list));
		// Column 0 holds each file's own directory, so the nested file shows its subdirectory
		// rather than the root.
		int deep = column(list, 1).indexOf("g.s3m");
		assertEquals(new File(music.getRoot(), "sub/deep").getPath(), column(list, 0).get(deep));
	}

	@Test
	public void enqueueAndDoubleClickAddTheSelectedSongsToTheManualQueue() throws IOException {
		start(false, files("a.ogg", "b.ogg", "c.ogg"));
		JTable list = table("Available music");
		List<String> names = column(list, 1);
		// Rows 1 and 2 are enqueued together in list order, then the double-clicked row 0 is
		// appended, so the queue follows the order of enqueuing.
		select(list, 1, 2);
		click(button("Available music", "Enqueue"));
		select(list, 0, 0);
		doubleClick(list);
		assertEquals(List.of(names.get(1), names.get(2), names.get(0)), column(table("Manual queue"), 1));
	}

	@Test
	public void searchListsMatchesInAnyCaseAndEnqueuesThem() throws IOException {
		start(false, files("Rock/one.ogg", "rock.mp3", "jazz/two.ogg"));
		click(button("Available music", "Search"));
		Window search = window("Search");
		JTextField query = (JTextField) find(search, c -> c instanceof JTextField);
		// postActionEvent fires the field's action as pressing Enter would.
		onEdt(() -> {
			query.setText("ROCK");
			query.postActionEvent();
		});
		JTable found = table(search);
		assertEquals(new TreeSet<>(List.of("one.ogg", "rock.mp3")), filenames(found));
		select(found, 0, 1);
		click(button(search, "Enqueue"));
		assertEquals(column(found, 1), column(table("Manual queue"), 1));
		click(button(search, "Close"));
		assertFalse(search.isDisplayable());
	}

	@Test
	public void reloadVolumesShowsAddedAndRemovedFilesOnce() throws IOException {
		String[] dirs = files("a.ogg", "b.ogg");
		start(false, dirs);
		new File(dirs[0], "a.ogg").delete();
		// Adds a file in a new subdirectory under the same root after startup.
		files("sub/c.xm");
		click(menu("Reload volumes"));
		assertEquals(List.of("b.ogg", "c.xm"), List.copyOf(filenames(table("Available music"))));
		// The row count catches duplicate rows that the sorted set above would hide.
		assertEquals(2, column(table("Available music"), 1).size());
	}
}
