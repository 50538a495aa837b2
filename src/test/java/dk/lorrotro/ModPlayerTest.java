package dk.lorrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Modules, played by stubs/simplemod: play, status, pause and resume, song end. */
public class ModPlayerTest extends TestSupport {
	// tune.mod plays four orders of 0.96 s each.
	private static final int SONG_BYTES = 688128;

	@Test
	public void aModulePlaysPausesResumesAtItsOrderAndEnds() {
		PacedStream out = paceStdout(BYTES_PER_SECOND);
		start(true, MOD);
		enqueue("tune.mod");
		click(button("Play status", "Play"));
		waitFor("two seconds played", () -> position() >= 2, 5);
		assertEquals("Test Tune", field("Song:"));
		click(button("Play status", "Pause"));
		waitFor("the pause", () -> field("Status:").equals("Paused"), 3);
		click(button("Play status", "Resume"));
		List<String> arguments = playerArguments();
		assertEquals(List.of("-r", "-k"), arguments.subList(0, 2));
		assertTrue(arguments.toString(), Integer.parseInt(arguments.get(2)) >= 2);
		long resumedAt = out.written;
		click(menu("Stop when finished"));
		waitFor("the end of the song", () -> field("Status:").equals("Stopped"), 8);
		// Played from order 2 or later, the rest is about half the song; from the start it would be all.
		assertTrue(out.written - resumedAt < SONG_BYTES * 3 / 4);
	}
}
