package dk.lorrotro;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Starts MusicControl as its main does, then finds the parts of its windows by their labels and
 * works them as a user would.
 */
public abstract class TestSupport {
	protected static final int BYTES_PER_SECOND = 176400;
	protected static final String OGG = "src/test/resources/ogg";
	protected static final String MP3 = "src/test/resources/mp3";
	protected static final String MOD = "src/test/resources/mod";
	protected MusicControl mc;

	protected void start(boolean stdout, String... dirs) {
		mc = new MusicControl();
		if (stdout)
			mc.setDevice("STDOUT");
		mc.setupGUI(dirs);
	}

	@After
	public void stopAndClose() {
		if (mc != null)
			mc.status.stopPlaying();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Sends what the players write to standard output to a sink that takes it at the given pace. */
	protected static PacedStream paceStdout(int bytesPerSecond) {
		PacedStream out = new PacedStream(bytesPerSecond);
		System.setOut(new PrintStream(out, true));
		return out;
	}

	static Component find(Container root, Predicate<Component> p) {
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (p.test(c))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The visible window, frame or dialog, with this title, or null. */
	static Window window(String title) {
		for (Window w : Window.getWindows())
			if (w.isVisible() && title.equals(w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null))
				return w;
		return null;
	}

	static Component label(Container root, String text) {
		return find(root, c -> c instanceof JLabel && ((JLabel) c).getText().trim().equals(text));
	}

	/** The panel that a label heads, as "Manual queue" heads that queue. */
	static Container panel(Container root, String label) {
		return label(root, label).getParent();
	}

	static AbstractButton button(Container root, String text) {
		return (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
	}

	static AbstractButton button(String panel, String text) {
		return button(panel(MusicControl.mainFrame, panel), text);
	}

	/** The text of the button left of Stop: Play, Pause or Resume. */
	static String playText() {
		return ((AbstractButton) button("Play status", "Stop").getParent().getComponent(0)).getText();
	}

	static AbstractButton menu(String text) {
		return button(MusicControl.mainFrame.getJMenuBar(), text);
	}

	static JTable table(Container root) {
		return (JTable) find(root, c -> c instanceof JTable);
	}

	static JTable table(String panel) {
		return table(panel(MusicControl.mainFrame, panel));
	}

	/** A field of the Play status panel, which stands right after its label. */
	static String field(String label) {
		Component l = label(MusicControl.mainFrame, label);
		List<Component> parts = List.of(l.getParent().getComponents());
		return ((JTextField) parts.get(parts.indexOf(l) + 1)).getText();
	}

	static List<String> column(JTable table, int column) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < table.getModel().getRowCount(); i++)
			values.add((String) table.getModel().getValueAt(i, column));
		return values;
	}

	static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void click(AbstractButton b) {
		onEdt(b::doClick);
	}

	static void select(JTable table, int first, int last) {
		onEdt(() -> table.setRowSelectionInterval(first, last));
	}

	/** Selects each named song in the music list and presses Enqueue. */
	static void enqueue(String... filenames) {
		JTable list = table("Available music");
		for (String f : filenames) {
			int row = column(list, 1).indexOf(f);
			select(list, row, row);
			click(button("Available music", "Enqueue"));
		}
	}

	/** The position that the status panel shows, in seconds, or -1 while it shows no time. */
	static int position() {
		String[] p = field("Position:").trim().split(":");
		return p.length == 2 && p[1].matches("\\d\\d") ? Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) : -1;
	}

	/** The first position that the status panel shows as a time. */
	static int nextPosition() {
		waitFor("a position", () -> position() >= 0, 10);
		return position();
	}

	/** The arguments of the player that the program runs, or none. */
	static List<String> playerArguments() {
		return ProcessHandle.current().children().filter(ProcessHandle::isAlive)
				.map(p -> List.of(p.info().arguments().orElse(new String[0]))).findFirst().orElse(List.of());
	}

	static void waitFor(String what, BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Takes raw audio at a set pace, as a sound card would, and counts it. */
	static class PacedStream extends OutputStream {
		private final int bytesPerSecond;
		volatile long written;

		PacedStream(int bytesPerSecond) {
			this.bytesPerSecond = bytesPerSecond;
		}

		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			written += len;
			long nanos = len * 1_000_000_000L / bytesPerSecond;
			try {
				Thread.sleep(nanos / 1_000_000, (int) (nanos % 1_000_000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
