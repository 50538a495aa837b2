/*
 * Represents one music directory with an id and finds the music files under it. rescan first
 * removes from the given list each song whose fromVolume accepts this volume's id. It then walks
 * the directory tree and adds a Song for each file with a recognised type.
 */
package dk.lorrotro;

import java.io.File;
import java.util.Vector;

public class MusicVolume
{
    private String directory;
    private int volumeId;


    public MusicVolume (String newDir, int newId) {
	directory = newDir;
	volumeId = newId;
    }

    public String getDirectory () {
	return directory;
    }
    
    public int getVolumeId () {
	return volumeId;
    }

    public void rescan (Vector addHere) {
	for (int i=0; i<addHere.size(); i++) {
	    // The i-- makes the next pass check the element that slid into the removed slot.
	    if (((Song)addHere.get(i)).fromVolume(volumeId))
		addHere.removeElementAt(i--);
	}
	scandir(new File(directory), addHere);
    }

    private void scandir (File dir, Vector addVector) {
	File[] files = dir.listFiles();

	if (files != null) {
	    for (int i=0; i<files.length; i++) {
		if (files[i].isFile()) {
		    // names shorter than an extension can't be music files
		    if (files[i].getName().length() < 3)
			continue;
		    String type = files[i].getName().toLowerCase();
		    // The type is the last three characters of the lowercased name, so two-letter
		    // extensions keep their dot: "Tune.XM" gives ".xm".
		    type = type.substring(files[i].getName().length()-3);
		    if (type.equals("ogg") || type.equals("mp3") ||
			type.equals("stm") || type.equals("mod") ||
			type.equals(".xm") || type.equals(".it") ||
			type.equals("s3m"))
			addVector.add(new Song(files[i].getParent(),
					       files[i].getName(),
					       type, volumeId));
		}
		else if (files[i].isDirectory()) {
		    scandir(files[i], addVector);
		}
	    }
	}
    }
}
