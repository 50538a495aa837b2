package dk.lorrotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The status view. Alone in its class: every status view of a JVM sets the one main window's title. */
public class StatusTest extends TestSupport {
	@Test
	public void statusShowsTheSongAndTheWindowTitleNamesIt() {
		paceStdout(BYTES_PER_SECOND);
		start(true, OGG);
		enqueue("a.ogg", "b.ogg");
		click(button("Play status", "Play"));
		waitFor("the title", () -> MusicControl.mainFrame.getTitle().equals("MusicControl - Tone A"), 5);
		assertEquals("Playing", field("Status:"));
		assertEquals("a.ogg", field("File:"));
		assertEquals("Tone A", field("Song:"));
		assertEquals("00:05", field("Length:"));
		int first = nextPosition();
		waitFor("the position to move", () -> position() > first, 3);

		// b.ogg has no title tag: the filename stands in for it.
		click(button("Play status", "Skip"));
		waitFor("the next song", () -> field("Song:").equals("b.ogg"), 5);
		click(button("Play status", "Stop"));
		waitFor("the title to clear", () -> MusicControl.mainFrame.getTitle().equals("MusicControl"), 3);
		assertEquals("Stopped", field("Status:"));
	}
}
