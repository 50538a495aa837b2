/*
 * Plays MP3 files by running mpg123 in verbose mode and reading its stderr on a reader thread.
 * playSong builds the command line and starts the process and run; run turns each time line into a
 * compact byte record in statusLine, which getPosition, getLength and pauseSong then slice at
 * fixed offsets. Callers that stop, pause or restart destroy the process and poll until run sets
 * bis to null. A nonzero pausePosition marks a pause; it doubles as the frame count passed after
 * -k on resume.
 */
package dk.lorrotro;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mp3Player extends MusicPlayer implements Runnable {

	private Song song = null;
	private Process proc = null;
	private volatile BufferedInputStream bis;
	String name;
	private Thread inputreader;
	private String status, title, filename;
	/**
	 * Starts as 22 spaces and is then replaced by elapsed time, remaining time and frames done, so
	 * "00:00.18", "00:07.81" and "008" become "00:00.1800:07.81008": bytes 0 to 7 elapsed, 8 to 15
	 * remaining, 16 onward frames.
	 */
	private byte[] statusLine;

	private int pausePosition;

	private MusicConfiguration configuration;

	private MusicPipe pipe;

	public Mp3Player(MusicConfiguration c){
		configuration = c;
	}

	public void playSong(Song s) {
		song = s;
		// A new song starts from its beginning, whatever was paused before.
		pausePosition = 0;
		playSong(0);
	}

	/**
	 * Only the label depends on the argument; the -k value is read from pausePosition.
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
			// Base arguments are mpg123, -v and the file; resuming adds -k and a frame count, and
			// STDOUT adds -s, so resuming at frame 8 to STDOUT gives mpg123 -v -s -k 8 file.
			int length = (pausePosition == 0 ? 3 : 5);
			if (device.equals("STDOUT"))
				length++;
			
			String[] commands = new String[length];
			commands[0] = "mpg123";
			commands[1] = "-v";
			if (device.equals("STDOUT"))
				commands[2] = "-s";
			if (pausePosition != 0) {
				commands[length-3] =	"-k";
				commands[length-2] = ""+pausePosition;
			}
			commands[length-1] = song.getDirectory()+File.separator+song.getFilename();
			proc = Runtime.getRuntime().exec(commands);
			pipe = new MusicPipe(proc.getInputStream());
			bis = new BufferedInputStream(proc.getErrorStream());
			inputreader = new Thread(this);
			inputreader.start();
			status = "Playing";
		} catch (Exception e) {
		}
	}

	public void pauseSong() {
		// The digit check skips the initial all-space buffer, as in getLength.
		if (statusLine != null && statusLine[0]>='0' && statusLine[0]<='9') {
			// Find the length of the frame count
			int x;
			// Counts frame digits from byte 16 up to a space, the end of the record or six digits;
			// for "...81008" this stops with x = 3 and parses 8.
			for (x = 0; statusLine.length > x + 16 && statusLine[x + 16] != ' ' && x < 6; x++)
				;
			pausePosition = Integer.parseInt(new String(statusLine, 16, x));
		} else
			pausePosition = 0;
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
		if (pausePosition != 0) {
			playSong(pausePosition);
			pausePosition = 0;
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
		if (status.equals("Retrying")) {
			playSong(0);
			return "Retrying";
		}
		if (status.equals("Playing") && bis == null) {
			// Pausing before any frame count was parsed leaves pausePosition 0, so this reports
			// Stopped and resumeSong does nothing.
			if (pausePosition == 0) {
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
		// The first five bytes are elapsed minutes and seconds, such as "00:00"; before the first
		// time line this returns five spaces.
		if (statusLine != null)
			return new String(statusLine, 0, 5);
		else
			return "N/A";
	}
	
	public String getLength() {
		if (statusLine != null && statusLine[0]>='0' && statusLine[0]<='9'){
			// Adds elapsed and remaining minutes, seconds and hundredths as hundredths and divides
			// by 100; for the example record (700 + 18 + 81) / 100 gives 7 seconds, shown as
			// "00:07".
			int seconds = (Integer.parseInt(new String(statusLine, 0, 2))*100*60 +
		    Integer.parseInt(new String(statusLine, 8, 2))*100*60 +
			Integer.parseInt(new String(statusLine, 3, 2))*100 +
			Integer.parseInt(new String(statusLine, 11, 2))*100 +
			Integer.parseInt(new String(statusLine, 6, 2)) +
			Integer.parseInt(new String(statusLine, 14, 2)))/100;
	    return (seconds/60 <10 ? "0" : "") +""+(seconds/60)+":"+(seconds%60<10 ? "0" : "")+(seconds%60);
		}
		else
			return "N/A";
	}
	
	public boolean acceptsType(String s) {
		return s.equals("mp3");
	}

	public Song getSong() {
		return song;
	}


	public void run() {
		int read;
		boolean running = true;
		byte[]buffer = new byte[1024];
		statusLine = new byte[22];
		byte[]lineBuffer = new byte[256];
		int position = 0;
		// The all-space start lets the digit checks tell that no time line has arrived yet.
		for (int i=0;i<statusLine.length;i++)
			statusLine[i] = ' ';
		// "> 008+300  00:00.18+00:07.81 --- 100=100 128 kb/s ...": frames done+left, time done+left
		Pattern timeP = Pattern.compile("^>\\s+(\\d+)\\+\\d+\\s+(\\d{2}:\\d{2}\\.\\d{2})\\+(\\d{2}:\\d{2}\\.\\d{2})");
		Pattern titleP = Pattern
				.compile("^\\s*Title:\\s+(.*)$");
		Pattern errorP = Pattern.compile("^Can't");
		Matcher m;
		while (running) {
			try {
				read = bis.read(buffer, 0, buffer.length);
				if (read > 0) {
					for (int i = 0; i < read; i++)
						if (buffer[i] == 10 || buffer[i] == 13) {
							String s = new String(lineBuffer,0,position);
							m = timeP.matcher(s);
							if (m.find())
								statusLine = (m.group(2)+m.group(3)+m.group(1)).getBytes();
							m = titleP.matcher(s);
							if (m.find())
								title = m.group(1);
							m = errorP.matcher(s);
							if (m.find()) {
								status = "Retrying";
							}
							position = 0;
						}	else if (position < lineBuffer.length) lineBuffer[position++] = buffer[i];
				}			
				else if (read == -1) {
					bis.close();
					bis = null;
					running = false;
				}
			} catch (Exception e) {
				// Only an exception whose class is exactly java.io.IOException ends the loop; any
				// other exception goes back to reading.
				if (e.getClass().getName().equals("java.io.IOException")) {
					bis = null;
					running = false;
				}
			}
		}
	}


}
