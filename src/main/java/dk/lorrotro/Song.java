/*
 * Holds a song's location, type and volume id, all set once by the constructor, with checks for
 * volume membership and text search.
 */
package dk.lorrotro;

/**
 * Holds a song's directory, filename, type and volume id.
 */
public class Song {
	private String directory;
	private String filename;
	private String type;
	private int volumeId;

	public Song(final String dir, final String file, final String type, final int volume) {
		this.directory = dir;
		this.filename = file;
		this.type = type;
		this.volumeId = volume;
	}

	public String getDirectory() {
		return directory;
	}

	public String getFilename() {
		return filename;
	}

	public String getType() {
		return type;
	}

	public boolean fromVolume(final int volume) {
		return volumeId == volume;
	}

	/**
	 * Matches when the lowercased text occurs anywhere in the directory or the filename; an empty
	 * string matches every song.
	 */
	public boolean matchesString(final String s) {
		String lowerString = s.toLowerCase();
		return directory.toLowerCase().indexOf(lowerString) != -1 || filename.toLowerCase().indexOf(lowerString) != -1;
	}

}
