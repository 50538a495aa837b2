/*
 * Plays real ogg, mp3 and mod files to standard output, paced like a sound card, and reads the
 * external player's command line through playerArguments. This shows which song and resume offset
 * the program chose. The tests cover the order of the two queues and resuming after a pause, and
 * that Stop clears a pause position. They also cover a pause before any time line, a Stop during
 * the status updater's pass, long paths, song end, Stop and requeue, and byte-exact output.
 */
package dk.lorrotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Play, Skip, Stop, Pause, song end and Stop and requeue, played to standard output. */
public class PlaybackTest extends TestSupport {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void playAndSkipTakeTheManualQueueFirstThenTheRandomQueueAndStopStops() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("b.ogg");
		// Read before Play: the manual queue goes first, so b.ogg plays and this head is left for
		// Skip.
		String randomHead = column(table("Random queue"), 1).get(0);
		click(button("Play status", "Play"));
		assertEquals("Pause", playText());
		assertTrue(playerArguments().toString(), playerArguments().contains(OGG + "/b.ogg"));
		click(button("Play status", "Skip"));
		waitFor("the random queue's head", () -> field("File:").equals(randomHead), 5);
		// On the STDOUT device, ogg123 writes raw audio to - with the song's full path.
		assertEquals(List.of("-v", "-d", "raw", "-f", "-", OGG + "/" + randomHead), playerArguments());
		click(button("Play status", "Stop"));
		// Stop leaves no live child process.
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
		// Pause ends the player process; Resume starts a new one.
		assertEquals(List.of(), playerArguments());
		click(button("Play status", "Resume"));
		assertEquals("Pause", playText());
		// After -v -d raw -f - comes -k and the whole second to start from.
		assertEquals("-k", playerArguments().get(5));
		int paused = Integer.parseInt(playerArguments().get(6));
		assertTrue(paused >= before);
		assertTrue(nextPosition() >= paused);
	}

	@Test
	public void theNextSongStartsFromItsBeginningAfterAPauseAndStop() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG, MP3, MOD);
		// Each song is enqueued twice, so a copy is left for the second Play; the missing -k shows
		// that Stop dropped the pause position.
		for (String song : List.of("a.ogg", "tone.mp3", "tune.mod")) {
			enqueue(song, song);
			click(button("Play status", "Play"));
			waitFor("a second of " + song, () -> field("File:").equals(song) && position() >= 1, 5);
			click(button("Play status", "Pause"));
			click(button("Play status", "Stop"));
			click(button("Play status", "Play"));
			assertFalse(playerArguments().toString(), playerArguments().contains("-k"));
			click(button("Play status", "Stop"));
		}
	}

	@Test
	public void aPauseBeforeThePlayersFirstTimeLineEndsTheSong() throws Exception {
		// An empty file gives no time line, as a song that has only just started has not yet.
		Path dir = folder.getRoot().toPath();
		// Drives each player directly, with no GUI, writing to standard output.
		MusicConfiguration stdout = new MusicConfiguration();
		stdout.setDevice("STDOUT");
		for (MusicPlayer player : List.of(new OggPlayer(stdout), new Mp3Player(stdout))) {
			String type = player instanceof OggPlayer ? "ogg" : "mp3";
			Files.createFile(dir.resolve("empty." + type));
			player.playSong(new Song(dir.toString(), "empty." + type, type, 1));
			// Pauses once the player reports a blank position; with no time line read, the pause
			// must leave the player Stopped.
			waitFor("the player's reader", () -> player.getPosition().isBlank(), 3);
			player.pauseSong();
			assertEquals("Stopped", player.getStatus());
		}
	}

	@Test
	public void aStopWhileTheUpdaterReadsTheStatusLeavesItRunning() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG);
		MusicConfiguration stdout = new MusicConfiguration();
		stdout.setDevice("STDOUT");
		AtomicInteger passes = new AtomicInteger();
		// The user's Stop lands in the middle of the updater's second pass over this player.
		mc.players[0] = new OggPlayer(stdout) {
			public String getStatus() {
				// click uses invokeAndWait, which cannot run on the event thread, so this works
				// only while getStatus is called from the updater's own thread.
				if (passes.incrementAndGet() == 2)
					click(button("Play status", "Stop"));
				return super.getStatus();
			}
		};
		// a.ogg plays while b.ogg and a.ogg wait; after the Stop, Play must start b.ogg and leave
		// a.ogg, which shows that the updater took no song itself.
		enqueue("a.ogg", "b.ogg", "a.ogg");
		click(button("Play status", "Play"));
		waitFor("the rest of that pass", () -> passes.get() == 2 && field("File:").equals("(none)"), 4);
		// The updater took no song of its own after the Stop.
		click(button("Play status", "Play"));
		assertEquals(List.of("a.ogg"), column(table("Manual queue"), 1));
		waitFor("b.ogg's status", () -> field("File:").equals("b.ogg"), 3);
	}

	@Test
	public void songsUnderALongPathShowTheirTitles() throws Exception {
		// The players print the song's path on a line of its own, here one of over 256 bytes.
		Path dir = Files.createDirectories(folder.getRoot().toPath().resolve("d".repeat(120)).resolve("e".repeat(120)));
		Files.copy(Path.of(OGG, "a.ogg"), dir.resolve("a.ogg"));
		Files.copy(Path.of(MP3, "tone.mp3"), dir.resolve("tone.mp3"));
		paceStdout(BYTES_PER_SECOND);
		start(true, dir.toString());
		enqueue("a.ogg", "tone.mp3");
		click(button("Play status", "Play"));
		waitFor("a.ogg's title", () -> field("Song:").equals("Tone A"), 5);
		click(button("Play status", "Skip"));
		waitFor("tone.mp3's title", () -> field("Song:").equals("Tone Four Forty"), 5);
	}

	@Test
	public void aSongThatEndsStartsTheNextUnlessStopWhenFinishedIsTicked() {
		// Twice the pace plays each five-second song in about two and a half seconds, well inside
		// the eight-second waits.
		paceStdout(2 * BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("a.ogg", "b.ogg");
		click(button("Play status", "Play"));
		waitFor("a.ogg to end and b.ogg to start", () -> field("File:").equals("b.ogg"), 8);
		click(menu("Stop when finished"));
		waitFor("b.ogg to end", () -> field("Status:").equals("Stopped"), 8);
		// The menu item unticks itself once it has stopped a song.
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
		// a.ogg is playing, so Stop and requeue puts it back in front of b.ogg and no player is
		// left running.
		click(menu("Stop and requeue"));
		assertEquals(List.of("a.ogg", "b.ogg"), column(table("Manual queue"), 1));
		assertEquals("Play", playText());
		assertEquals(List.of(), playerArguments());
	}

	@Test
	public void theStdoutDeviceWritesThePlayersRawAudioUnchanged() throws Exception {
		// The reference bytes come from ogg123 run directly with the arguments that the program
		// uses on STDOUT.
		Process ogg123 = new ProcessBuilder("ogg123", "-d", "raw", "-f", "-", OGG + "/a.ogg").start();
		byte[] expected = ogg123.getInputStream().readAllBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Unpaced capture with autoflush takes the player's output as fast as it is written.
		System.setOut(new PrintStream(out, true));
		start(true, OGG);
		enqueue("a.ogg");
		click(menu("Stop when finished"));
		click(button("Play status", "Play"));
		// Waits for both the Stopped status and the full byte count, since the status can change
		// before all output has reached the stream.
		waitFor("the song to end", () -> field("Status:").equals("Stopped") && out.size() >= expected.length, 10);
		assertArrayEquals(expected, out.toByteArray());
	}
}
