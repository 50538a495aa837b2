/*
 * Plays tracker module files by running the external simplemod program and reading its stderr on a
 * reader thread. playSong builds the command line, starts the process, passes its stdout to a
 * MusicPipe and starts run, which splits stderr into lines and keeps the latest position text, the
 * title and a retry flag. playSong, pauseSong and stopSong destroy any running process and then
 * poll until run sets bis to null, so a null bis is the shared sign that output has ended.
 */
package dk.lorrotro;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModPlayer extends MusicPlayer implements Runnable {
	private Song song = null;
	private Process proc = null;
	/**
	 * Volatile because run clears it on the reader thread while other methods spin on it.
	 */
	private volatile BufferedInputStream bis;
	String name;
	private Thread inputreader;
	private String status, title, filename;
	/**
	 * Digits of the last "P:" line, such as " 125,3400": getPosition reads the number before the
	 * comma as seconds, and pauseSong saves the number after it.
	 */
	private String statusLine;

	private int pausePosition;
	private boolean paused;

	private MusicConfiguration configuration;
	private MusicPipe pipe;

	public ModPlayer(MusicConfiguration c){
		configuration = c;
		paused = false;
	}
	
	public void playSong(Song s) {
		song = s;
		// A new song starts from its beginning, whatever was paused before.
		pausePosition = 0;
		paused = false;
		playSong(0);
	}

	/**
	 * The argument only picks the Starting or Resuming label; the resume offset comes from
	 * pausePosition, so resumeSong clears that field only after this call returns.
	 */
	public void playSong(int position) {
		if (position == 0)
			status = "Starting";
		else
			status = "Resuming";
		title = song.getFilename();
		filename = song.getFilename();
		if (proc != null) {
			proc.destroy();
			// Wait until the reader thread has seen the end of the stream
			while (bis != null) {
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			}
			// Always wait extra
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			proc = null;
		}
		try {
			String device = configuration.getDevice();
			// Argument count is program and file, plus -k and its value when resuming, plus -r for
			// STDOUT; resuming at 3400 on STDOUT gives simplemod -r -k 3400 file.
			int length = (pausePosition == 0 ? 2 : 4);
			if (device.equals("STDOUT"))
				length++;

			String[] commands = new String[length];
			commands[0] = "simplemod";
			if (device.equals("STDOUT"))
				commands[1] = "-r";
			if (pausePosition != 0) {
				commands[length - 3] = "-k";
				commands[length - 2] = "" + pausePosition;
			}
			commands[length - 1] = song.getDirectory() + File.separator + song.getFilename();
			proc = Runtime.getRuntime().exec(commands);
			pipe = new MusicPipe(proc.getInputStream());
			bis = new BufferedInputStream(proc.getErrorStream());
			inputreader = new Thread(this);
			inputreader.start();
			status = "Playing";
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	public void pauseSong() {
		// With no parsed number the offset stays 0, and a later resume starts the song from its
		// beginning.
		if (statusLine != null) {
			Matcher m = Pattern.compile(",(\\d+)$").matcher(statusLine);

			if (m.find())
				pausePosition = Integer.parseInt(m.group(1));
			else
				pausePosition = 0;
		} else
			pausePosition = 0;
		paused = true;
		if (proc != null) {
			proc.destroy();
			// Wait until the reader thread has seen the end of the stream
			while (bis != null) {
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			}
			proc = null;
		}
	}

	public void resumeSong() {
		if (paused) {
			playSong(pausePosition);
			pausePosition = 0;
			paused = false;
		}
	}

	public void stopSong() {
		if (proc != null) {
			proc.destroy();
			// Wait until the reader thread has seen the end of the stream
			while (bis != null) {
				try {
					Thread.sleep(300);
				} catch (Exception e) {
				}
			}
			proc = null;
			song = null;
		}
		// Always wait extra
		try {
			Thread.sleep(300);
		} catch (Exception e) {
		}
	}

	public String getStatus() {
		// run sets Retrying when it sees the sound error line, so this poll restarts the song from
		// its start.
		if (status.equals("Retrying")) {
			playSong(0);
			return "Retrying";
		}
		// Output has ended: the paused flag decides between Paused and Stopped, and only Stopped
		// forgets the song.
		if (status.equals("Playing") && bis == null) {
			if (!paused) {
				status = "Stopped";
				song = null;
			}
			else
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
		if (song == null)
			return "(none)";
		else
			return title;
	}

	public String getPosition() {
		if (statusLine != null) {
			// The leading number is seconds, so 125 gives "2:05".
			Matcher m = Pattern.compile("^\\s*(\\d+),").matcher(statusLine);
			if (m.find()) {
				int pos = Integer.parseInt(m.group(1));
				int minutes = pos/60;
				int seconds = pos%60;
				return "" + minutes + ":"+(seconds<10 ? "0" : "") + seconds;
			}
			else
				return "N/A";
		} else
			return "N/A";
	}

	// The length is not known
	public String getLength() {
		return "N/A";
	}

	public boolean acceptsType(String s) {
		// Each entry is three characters long; the two-letter extensions keep their leading dot.
		return (s.equals("stm") || s.equals("mod") || s.equals(".xm") || s
				.equals(".it") || s.equals("s3m"));
	}

	public Song getSong() {
		return song;
	}
	
	public void run() {
		int read;
		boolean running = true;
		byte[] buffer = new byte[1024];
		byte[] lineBuffer = new byte[80];
		int position = 0;
		statusLine = "";

		Pattern titleP = Pattern.compile("^Title: (.*)$");
		Pattern positionP = Pattern.compile("^P:(\\s*\\d+,\\d+)\\s");
		Pattern errorP = Pattern.compile("^Could not initialize sound");
		Matcher m;

		while (running) {
			String s;
			try {
				read = bis.read(buffer, 0, buffer.length);
				if (read > 0) {
					for (int i = 0; i < read; i++)
						if (buffer[i] == 10 || buffer[i] == 13) {
							s = new String(lineBuffer, 0, position);
							m = positionP.matcher(s);
							if (m.find())
								statusLine = m.group(1);
							m = titleP.matcher(s);
							if (m.matches())
								title = m.group(1);
							m = errorP.matcher(s);
							if (m.find()) {
								status = "Retrying";
							}
							position = 0;
						} else if (position < lineBuffer.length)
							lineBuffer[position++] = buffer[i];
				} else if (read == -1) {
					bis.close();
					bis = null;
					running = false;
				}
			} catch (Exception e) {
				// A failed read is handled like end of stream, so the waiting loops stop polling.
				bis = null;
				running = false;
			}
		}
	}

}
