/*
 * Plays an mp3 through the GUI to standard output, paced like a sound card, and checks that the
 * status panel shows the tag title and length. It then pauses and resumes, and checks that the
 * restarted player seeks by frame to no earlier than the position read before the pause.
 */
package dk.lorrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Status, pause and resume for mp3 songs, as mpg123 1.31 reports them. */
public class Mp3PlayerTest extends TestSupport {
	@Test
	public void statusAndPauseReadMpg123sLines() {
		paceStdout(BYTES_PER_SECOND);
		start(true, MP3);
		enqueue("tone.mp3");
		click(button("Play status", "Play"));
		waitFor("a second played", () -> position() >= 1, 5);
		assertEquals("Tone Four Forty", field("Song:"));
		assertEquals("00:05", field("Length:"));
		// Read before Pause is clicked, so it is a lower bound on where the song stopped.
		int before = position();
		click(button("Play status", "Pause"));
		waitFor("the pause", () -> field("Status:").equals("Paused"), 3);
		click(button("Play status", "Resume"));
		List<String> arguments = playerArguments();
		assertEquals(List.of("-v", "-s", "-k"), arguments.subList(0, 3));
		// 38.28 frames a second at 44100 Hz
		assertTrue(arguments.toString(), Integer.parseInt(arguments.get(3)) >= before * 38);
		// The first time shown after Resume is not below the paused position, so playback did not
		// restart from the beginning.
		assertTrue(nextPosition() >= before);
	}
}
