/*
 * Tests the program's entry point. Help, Exit and closing the window end the JVM, so run launches
 * them in a child JVM on the same class path, with Quitter as the child's main class. The -s flag
 * and directory arguments go through main in the test JVM, and About is checked for its owner and
 * message.
 */
package dk.lorrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The command line, Exit and About. */
public class MusicControlTest extends TestSupport {
	/**
	 * Discards the child's standard output, leaves its standard error for the caller to read, and
	 * fails if the child is still running after thirty seconds.
	 */
	private static Process run(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).redirectOutput(new File("/dev/null")).start();
		assertTrue("the program ends", p.waitFor(30, TimeUnit.SECONDS));
		return p;
	}

	@Test
	public void helpPrintsUsageAndExits() throws Exception {
		// A directory follows -h, yet the program prints usage on standard error and exits with
		// status 0.
		Process p = run("dk.lorrotro.MusicControl", "-h", OGG);
		assertEquals(0, p.exitValue());
		assertEquals("Usage: musiccontrol [-s] dir1 dir2 ...\n", new String(p.getErrorStream().readAllBytes()));
	}

	@Test
	public void dashSSelectsStdoutAndEveryOtherArgumentIsADirectory() {
		// -s sits between two directories: both are scanned, a.ogg and b.ogg from one and tone.mp3
		// from the other.
		MusicControl.main(new String[] { OGG, "-s", "src/test/resources/mp3" });
		assertEquals(List.of("a.ogg", "b.ogg", "tone.mp3"), column(table("Available music"), 1));
		click(menu("Configuration..."));
		assertEquals("STDOUT", ((JComboBox<?>) find(window("MusicControl configuration"), c -> c instanceof JComboBox)).getSelectedItem());
	}

	/** Plays a song, then ends the program by the way that its argument names. */
	public static class Quitter {
		/**
		 * Paced standard output keeps a song playing when the quit arrives, and the test then
		 * requires exit status 0 and an empty standard error.
		 */
		public static void main(String[] args) {
			paceStdout(BYTES_PER_SECOND);
			MusicControl.main(new String[] { "-s", OGG });
			click(button("Play status", "Play"));
			if (args[0].equals("Exit"))
				click(menu("Exit"));
			else
				onEdt(() -> MusicControl.mainFrame.dispatchEvent(new WindowEvent(MusicControl.mainFrame, WindowEvent.WINDOW_CLOSING)));
		}
	}

	@Test
	public void exitAndClosingTheWindowEndTheProgram() throws Exception {
		for (String way : List.of("Exit", "close")) {
			Process p = run(Quitter.class.getName(), way);
			assertEquals(way, 0, p.exitValue());
			assertEquals(way, "", new String(p.getErrorStream().readAllBytes()));
		}
	}

	@Test
	public void aboutShowsAMessageOverTheMainWindow() {
		start(false, OGG);
		// click waits on the event thread until the click's handling returns, which a dialog
		// waiting for the user would hold up; invokeLater returns at once, and the test polls for
		// the window.
		SwingUtilities.invokeLater(menu("About")::doClick);
		waitFor("the About dialog", () -> window("About") != null, 5);
		Window about = window("About");
		assertSame(MusicControl.mainFrame, about.getOwner());
		String message = (String) ((JOptionPane) find(about, c -> c instanceof JOptionPane)).getMessage();
		assertTrue(message, message.startsWith("MusicControl\n"));
	}
}
