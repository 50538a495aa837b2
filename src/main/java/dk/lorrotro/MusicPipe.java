/*
 * Copies everything read from the given input stream to standard output, 1024 bytes at a time,
 * until the stream ends, on a thread started by the constructor.
 */
package dk.lorrotro;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class MusicPipe implements Runnable
{
    private BufferedInputStream stream;
    private Thread musicpiper;
    

    public MusicPipe (InputStream is) {
	stream = new BufferedInputStream(is);
	musicpiper = new Thread(this);
	musicpiper.start();
    }
    
    
    public void run() {
	boolean looping = true;
	byte[] buf = new byte[1024];
	
	while (looping) {
	    try {
		int bytesread = stream.read(buf, 0, buf.length);
		
		if (bytesread > 0)
		    System.out.write(buf, 0, bytesread);
		else if (bytesread == -1) {
		    stream.close();
		    stream = null;
		    looping = false;
		}
	    } catch (Exception e) {
		// Only an exception of exactly class IOException ends the loop; any other exception,
		// IOException subclasses included, leaves it reading again.
		if (e.getClass().getName().equals("java.io.IOException")) {
		    stream = null;
		    looping = false;
		}
	    }
	}
	musicpiper = null;
    }
}
