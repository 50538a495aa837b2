package dk.lorrotro;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays Ogg files by running ogg123, either on the oss device or, when the
 * configured device is STDOUT, writing raw audio to stdout.
 * @see MusicConfiguration
 * @see Song
 */
public class OggPlayer extends MusicPlayer implements Runnable {
	private Song song = null;
	private Process proc = null;
	private volatile BufferedInputStream bis;
	String name;
	private Thread inputreader;
	private String status;
	/**
	 * Ten ASCII bytes: the current position as MM:SS, then the song length as MM:SS. The reader
	 * thread fills them.
	 */
	private byte[] statusLine;
	private String title;
	private String filename;
	/**
	 * Seconds into the song at the last pause. 0 means no pause, and it decides whether playSong
	 * passes -k.
	 */
	private int pausePosition;
	private MusicConfiguration configuration;
	private MusicPipe pipe;

	public OggPlayer(final MusicConfiguration configuration) {
		this.configuration = configuration;
	}

	public void playSong(final Song song) {
		this.song = song;
		// A new song starts from its beginning, whatever was paused before.
		pausePosition = 0;
		this.playSong(0);
	}

	public void playSong(final int position) {
		if (0 == position)
			status = "Starting";
		else
			status = "Resuming";
		title = song.getFilename();
		filename = song.getFilename();

		if (null != proc) {
			proc.destroy();
			// The reader thread sets bis to null once the process's stderr ends, so this waits
			// until that thread has finished.
			while (null != bis)
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			proc = null;
		}
		try {
			String device = configuration.getDevice();
			// The argument count follows pausePosition, not the position argument. 5 is ogg123 -v
			// -d oss file, and -k with its seconds adds 2.
			int args = pausePosition == 0 ? 5 : 7;
			if (device.equals("STDOUT"))
				args += 2; // We need the -f - switches for stdout
			String command[] = new String[args];
			command[0] = "ogg123";
			command[1] = "-v"; // Verbose
			command[2] = "-d";
			command[3] = "oss";
			// Raw audio goes to stdout through -f -, which MusicPipe reads. This takes slots 4 and
			// 5 and pushes -k and the file path up.
			if (device.equals("STDOUT")) {
				command[3] = "raw";
				command[4] = "-f";
				command[5] = "-";
			}
			if (pausePosition != 0) {
				// -k and its seconds always sit just before the file path, e.g. -k 142 for a pause
				// at 02:22.
				command[args - 3] = "-k";
				command[args - 2] = "" + pausePosition;
			}
			command[args - 1] = song.getDirectory() + File.separator + song.getFilename();
			proc = Runtime.getRuntime().exec(command);

			pipe = new MusicPipe(proc.getInputStream());

			bis = new BufferedInputStream(proc.getErrorStream());

			this.inputreader = new Thread(this);
			this.inputreader.start();

			// We assume it'll succeed
			status = "Playing";
		} catch (Exception e) {
			System.err.println(e);
		}

	}

	public void pauseSong() {
		// Read the last time. Until the first time line, statusLine holds only spaces.
		if (statusLine != null && statusLine[0] != ' ') {
			// Bytes 0-1 hold the minutes and 3-4 the seconds of the position, so 02:22 gives 142.
			String mins = new String(statusLine, 0, 2);
			String secs = new String(statusLine, 3, 2);
			pausePosition = Integer.parseInt(mins) * 60 + Integer.parseInt(secs);
		} else {
			pausePosition = 0;
		}
		if (null != proc) {
			proc.destroy();
			while (null != bis)
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			proc = null;
		}
	}

	public void resumeSong() {
		if (pausePosition == 0)
			return;
		playSong(pausePosition);
		// Reset this, so that if we stop, we don't resume
		pausePosition = 0;
	}

	public void stopSong() {
		if (proc != null) {
			proc.destroy();
			while (null != bis)
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			proc = null;
			song = null;
		}
		// Wait a little to let the player process die before anything restarts it
		try {
			Thread.sleep(300);
		} catch (Exception e) {
		}
	}

	public String getStatus() {
		// The reader sets this on an Error: line, and each poll while retrying restarts the song
		// from the start.
		if (status.equals("Retrying")) {
			playSong(0);
			return "Retrying";
		}
		// Playing with bis gone means ogg123 exited. A kept pause position marks it paused rather
		// than stopped.
		if (!status.equals("Playing") || null != bis)
			return status;
		if (pausePosition == 0) {
			status = "Stopped";
			song = null;
		} else {
			status = "Paused";
		}
		return status;
	}

	public String getFilename() {
		if (song == null)
			return "(none)";
		else
			return filename;
	}

	public String getTitle() {
		// If we're not playing anything, there is no song
		if (song == null)
			return "(none)";
		else
			return title;
	}

	public String getPosition() {
		if (statusLine != null)
			return new String(statusLine, 0, 5);
		else
			return "N/A";
	}

	public String getLength() {
		if (statusLine != null)
			return new String(statusLine, 5, 5);
		else
			return "N/A";
	}

	public boolean acceptsType(final String t) {
		return t.equals("ogg");
	}

	public Song getSong() {
		return song;
	}

	public void run() {
		boolean running = true;
		int count, index;
		byte[] buf = new byte[1024];
		statusLine = new byte[10];
		byte[] linebuf = new byte[256];
		index = 0;
		for (int i = 0; i < statusLine.length; i++)
			statusLine[i] = ' ';
		// "Time: 00:00.32 [00:02.22] of 00:02.54 (87.4%), last block: 0.00%,
		// bitrate: -1bps";
		Pattern timeP = Pattern.compile("^Time:\\s+(\\d{2}:\\d{2})\\.\\d{2}\\s+.*\\s+of\\s+(\\d{2}:\\d{2})\\.\\d{2}\\s+");
		Pattern titleP = Pattern.compile("^Title: (.*)$");
		Pattern errorP = Pattern.compile("^Error:");

		while (running) {
			try {
				count = bis.read(buf, 0, buf.length);
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						// Both \r and \n end a line, so each updated time line is parsed as it
						// arrives.
						if (buf[i] == '\n' || buf[i] == '\r') {
							// End of line
							String line = new String(linebuf, 0, index);
							Matcher matcher = timeP.matcher(line);
							if (matcher.find()) // Position and song length
								statusLine = (matcher.group(1)+matcher.group(2)).getBytes();
							matcher = titleP.matcher(line);
							if (matcher.matches())
								title = matcher.group(1); // Title of song
							matcher = errorP.matcher(line);
							if (matcher.find())
								status = "Retrying";
							index = 0;
						} else if (index < linebuf.length) {
							// A longer line, such as one naming a long path, keeps its first 256 bytes.
							linebuf[index++] = buf[i];
						}
					}
				}
				// Clearing bis is what the wait loops and getStatus watch for.
				if (count == -1) {
					bis.close();
					bis = null;
					running = false;
				}
			} catch (Exception e) {
				// Only an exact IOException ends the reader. Any other exception, subclasses
				// included, keeps it reading.
				if (e.getClass().getName().equals("java.io.IOException")) {
					bis = null;
					running = false;
				}
				continue;
			}
		}
	}

}
