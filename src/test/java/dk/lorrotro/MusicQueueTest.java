/*
 * Checks that the Random queue is filled to five songs from the music list and refilled after a
 * Delete, and that it stays empty when there is nothing to pick from. It also moves and removes
 * songs in the Manual queue with its buttons, with and without a selection.
 */
package dk.lorrotro;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Random queue's top-up and the queues' Up, Down and Delete. */
public class MusicQueueTest extends TestSupport {
	@Rule
	public TemporaryFolder empty = new TemporaryFolder();

	@Test
	public void theRandomQueueIsToppedUpToFiveSongs() {
		start(false, OGG);
		JTable random = table("Random queue");
		waitFor("five songs", () -> random.getRowCount() == 5, 2);
		select(random, 0, 0);
		click(button("Random queue", "Delete"));
		assertEquals(4, random.getRowCount());
		// The refill is not immediate; it comes within six seconds.
		waitFor("the top-up", () -> random.getRowCount() == 5, 6);
	}

	@Test
	public void withNoSongsTheRandomQueueStaysEmpty() throws InterruptedException {
		start(false, empty.getRoot().getPath());
		// Gives any top-up half a second to run before the empty queue is checked.
		Thread.sleep(500);
		assertEquals(0, table("Random queue").getRowCount());
	}

	@Test
	public void upDownAndDeleteMoveOrRemoveTheSelectedSong() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG, "src/test/resources/mp3");
		enqueue("a.ogg", "b.ogg", "tone.mp3");
		JTable manual = table("Manual queue");
		// No row is selected, so all three buttons must leave the queue unchanged.
		for (String b : List.of("Up", "Down", "Delete"))
			click(button("Manual queue", b));
		assertEquals(List.of("a.ogg", "b.ogg", "tone.mp3"), column(manual, 1));

		select(manual, 2, 2);
		// Down on the last row changes nothing; two Ups bring tone.mp3 to the top, the third does
		// nothing, and the selection follows the song.
		for (String b : List.of("Down", "Up", "Up", "Up"))
			click(button("Manual queue", b));
		assertEquals(List.of("tone.mp3", "a.ogg", "b.ogg"), column(manual, 1));
		assertEquals(0, manual.getSelectedRow());
		click(button("Manual queue", "Down"));
		assertEquals(List.of("a.ogg", "tone.mp3", "b.ogg"), column(manual, 1));
		assertEquals(1, manual.getSelectedRow());
		// Removes tone.mp3, the selected row 1; the double click on a.ogg then takes it out of the
		// queue, leaving b.ogg for Play.
		click(button("Manual queue", "Delete"));
		select(manual, 0, 0);
		MusicListTest.doubleClick(manual);
		assertEquals(List.of("b.ogg"), column(manual, 1));
		click(button("Play status", "Play"));
		waitFor("the queue's head to play", () -> field("File:").equals("b.ogg"), 3);
	}
}
