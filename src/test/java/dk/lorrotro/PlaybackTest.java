package dk.lorrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

/** Jobs 7, 9, 10, 11 and 14 with ogg songs, played to standard output. */
public class PlaybackTest extends TestSupport {
	@Test
	public void playAndSkipTakeTheManualQueueFirstThenTheRandomQueueAndStopStops() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("b.ogg");
		String randomHead = column(table("Random queue"), 1).get(0);
		click(button("Play status", "Play"));
		assertEquals("Pause", playText());
		assertTrue(playerArguments().toString(), playerArguments().contains(OGG + "/b.ogg"));
		click(button("Play status", "Skip"));
		waitFor("the random queue's head", () -> field("File:").equals(randomHead), 5);
		assertEquals(List.of("-v", "-d", "raw", "-f", "-", OGG + "/" + randomHead), playerArguments());
		click(button("Play status", "Stop"));
		assertEquals(List.of(), playerArguments());
		assertEquals("Play", playText());
		waitFor("the status", () -> field("Status:").equals("Stopped"), 3);
	}

	@Test
	public void resumeCarriesOnWherePauseLeftOff() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("a.ogg");
		click(button("Play status", "Play"));
		waitFor("a second played", () -> position() >= 1, 5);
		int before = position();
		click(button("Play status", "Pause"));
		waitFor("the pause", () -> field("Status:").equals("Paused"), 3);
		assertEquals(List.of(), playerArguments());
		click(button("Play status", "Resume"));
		assertEquals("Pause", playText());
		assertEquals("-k", playerArguments().get(5));
		int paused = Integer.parseInt(playerArguments().get(6));
		assertTrue(paused >= before);
		assertTrue(nextPosition() >= paused);
	}

	@Test
	public void theNextSongStartsFromItsBeginningAfterAPauseAndStop() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("a.ogg", "b.ogg");
		click(button("Play status", "Play"));
		waitFor("a second played", () -> position() >= 1, 5);
		click(button("Play status", "Pause"));
		click(button("Play status", "Stop"));
		click(button("Play status", "Play"));
		assertEquals(List.of("-v", "-d", "raw", "-f", "-", OGG + "/b.ogg"), playerArguments());
	}

	@Test
	public void aSongThatEndsStartsTheNextUnlessStopWhenFinishedIsTicked() {
		paceStdout(2 * BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("a.ogg", "b.ogg");
		click(button("Play status", "Play"));
		waitFor("a.ogg to end and b.ogg to start", () -> field("File:").equals("b.ogg"), 8);
		click(menu("Stop when finished"));
		waitFor("b.ogg to end", () -> field("Status:").equals("Stopped"), 8);
		assertFalse(menu("Stop when finished").isSelected());
		assertEquals("Play", playText());
		assertEquals(List.of(), playerArguments());
	}

	@Test
	public void stopAndRequeuePutsTheSongAtTheHeadOfTheManualQueue() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("a.ogg", "b.ogg");
		click(button("Play status", "Play"));
		click(menu("Stop and requeue"));
		assertEquals(List.of("a.ogg", "b.ogg"), column(table("Manual queue"), 1));
		assertEquals("Play", playText());
		assertEquals(List.of(), playerArguments());
	}

	@Test
	public void theStdoutDeviceWritesThePlayersRawAudioUnchanged() throws Exception {
		Process ogg123 = new ProcessBuilder("ogg123", "-d", "raw", "-f", "-", OGG + "/a.ogg").start();
		byte[] expected = ogg123.getInputStream().readAllBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		start(true, OGG);
		enqueue("a.ogg");
		click(menu("Stop when finished"));
		click(button("Play status", "Play"));
		waitFor("the song to end", () -> field("Status:").equals("Stopped") && out.size() >= expected.length, 10);
		assertArrayEquals(expected, out.toByteArray());
	}
}
