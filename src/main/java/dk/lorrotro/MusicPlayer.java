/*
 * Contract for a playback backend: MusicStatus plays a song on the first player whose acceptsType
 * matches the song's type and polls getStatus, reading "Stopped" as the song's end.
 */
package dk.lorrotro;

public abstract class MusicPlayer
{
    public abstract void playSong (Song song);
    public abstract void pauseSong ();
    public abstract void resumeSong ();
    public abstract void stopSong ();
    public abstract String getStatus ();
    public abstract String getFilename ();
    public abstract String getTitle ();
    public abstract String getPosition ();
    public abstract String getLength ();
    public abstract boolean acceptsType (String type);
    public abstract Song getSong ();
}
