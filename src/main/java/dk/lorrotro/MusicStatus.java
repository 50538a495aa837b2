/*
 * Shows what is playing, offers Play, Stop and Skip buttons, and picks the next song from two
 * queues. The button handlers run on the event thread. A thread started by the constructor wakes
 * about once a second, copies the current player's status into the fields and the window title,
 * and starts the next song when the current one ends. Both sides share the player and skipping
 * fields. skipping marks a stop that this code asked for, so the poller does not treat that
 * "Stopped" status as a natural end.
 */
package dk.lorrotro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MusicStatus implements ActionListener, Runnable
{
    private JTextField statusField;
    private JTextField fileField;
    private JTextField songField;
    private JTextField posField;
    private JTextField lengthField;
    
    private JButton play;
    private JButton stop;
    private JButton skip;

    private JPanel panel;
    private MusicControl mc;

    private MusicQueue manualQueue;
    private MusicQueue randomQueue;

    /**
     * Backends tried in array order; the first one that accepts a song's type plays it.
     */
    private MusicPlayer[] players;
    /**
     * The player in use, or null when nothing is playing.
     */
    private MusicPlayer player;

    private Thread updater;

    /**
     * True only while a stop or skip started here is in progress.
     */
    private boolean skipping;
    /**
     * When set, a song that ends is not followed by another one; MusicControl is told instead.
     */
    private boolean stopWhenFinished;
    

    public MusicStatus (MusicQueue newManualQueue, MusicQueue newRandomQueue,
			MusicPlayer[] players, MusicControl newmc) {
	manualQueue = newManualQueue;
	randomQueue = newRandomQueue;
	this.players = players;
	mc = newmc;
	player = null;
	skipping = false;
	stopWhenFinished = false;

	panel = new JPanel(new BorderLayout());
	panel.add(new JLabel("Play status"), BorderLayout.NORTH);

	GridBagConstraints gbc = new GridBagConstraints();
	GridBagLayout gbl = new GridBagLayout();
	JPanel dTemp = new JPanel(gbl);
	gbc.fill = GridBagConstraints.BOTH;
	
	// Labels go in column 0 with no horizontal weight and fields in column 1 with weight 1, so any
	// extra width goes to the fields.
	gbc.weightx = 0;
	gbc.weighty = 1;
	gbc.gridy = 0;
	gbc.gridx = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = 1;
	JLabel statusLabel = new JLabel("Status:");
	gbl.setConstraints(statusLabel, gbc);
	dTemp.add(statusLabel);
	
	gbc.gridx = 1;
	gbc.weightx = 1;
	statusField = new JTextField("Stopped");
	statusField.setEditable(false);
	gbl.setConstraints(statusField, gbc);
	dTemp.add(statusField);

	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 0;
	JLabel fLabel = new JLabel("File:");
	gbl.setConstraints(fLabel, gbc);
	dTemp.add(fLabel);
	
	gbc.gridx = 1;
	gbc.weightx = 1;
	fileField = new JTextField("(none)");
	fileField.setEditable(false);
	gbl.setConstraints(fileField, gbc);
	dTemp.add(fileField);

	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.weightx = 0;
	JLabel sLabel = new JLabel("Song:");
	gbl.setConstraints(sLabel, gbc);
	dTemp.add(sLabel);
	
	gbc.gridx = 1;
	gbc.weightx = 1;
	songField = new JTextField("(none)");
	songField.setEditable(false);
	gbl.setConstraints(songField, gbc);
	dTemp.add(songField);

	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.weightx = 0;
	JLabel posLabel = new JLabel("Position:  ");
	gbl.setConstraints(posLabel, gbc);
	dTemp.add(posLabel);
	
	gbc.gridx = 1;
	gbc.weightx = 1;
	posField = new JTextField("N/A");
	posField.setEditable(false);
	gbl.setConstraints(posField, gbc);
	dTemp.add(posField);

	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.weightx = 0;
	JLabel lLabel = new JLabel("Length:");
	gbl.setConstraints(lLabel, gbc);
	dTemp.add(lLabel);
	
	gbc.gridx = 1;
	gbc.weightx = 1;
	lengthField = new JTextField("N/A");
	lengthField.setEditable(false);
	gbl.setConstraints(lengthField, gbc);
	dTemp.add(lengthField);
	
	panel.add(dTemp, BorderLayout.CENTER);

	dTemp = new JPanel(new GridLayout(1, 3));
	
	play = new JButton("Play");
	play.addActionListener(this);
	stop = new JButton("Stop");
	stop.addActionListener(this);
	skip = new JButton("Skip");
	skip.addActionListener(this);
	
	dTemp.add(play);
	dTemp.add(stop);
	dTemp.add(skip);

	panel.add(dTemp, BorderLayout.SOUTH);

	updater = new Thread(this);
	updater.start();
    }
    

    public Component getComponent() {
	return panel;
    }
    
    
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	
	// The Play button's text, Play, Pause or Resume, is the command its click sends. Play and Skip
	// both stop any current song and start the next queued one.
	if (cmd.equals("Play") || cmd.equals("Skip")) {
	    playNext();
	}
	
	else if (cmd.equals("Pause")) {
	    player.pauseSong();
	    play.setText("Resume");
	}
	
	else if (cmd.equals("Resume")) {
	    player.resumeSong();
	    play.setText("Pause");
	}
	
	else if (cmd.equals("Stop") && player != null) {
	    // skipping is raised around stopSong so that the poller, seeing Stopped, leaves the song
	    // stopped instead of moving on.
	    skipping = true;
	    player.stopSong();
	    player = null;
	    play.setText("Play");
	    skipping = false;
	}
    }
    
    
    /**
     * Halts playback without starting another song and without changing the Play button's text.
     */
    public void stopPlaying () {
	if (player != null) {
	    skipping = true;
	    player.stopSong();
	    player = null;
	}
	skipping = false;
    }
    

    /**
     * Does nothing unless a player has a current song.
     */
    public void stopAndRequeue () {
	if (player != null) {
	    Song tempSong = player.getSong();
	    if (tempSong != null) {
		// Putting the song back at the top of the manual queue makes it the next one played.
		manualQueue.addSong(tempSong, true);
		stopPlaying();
		play.setText("Play");
	    }
	}
    }
    

    private void playNext () {
	if (player != null) {
	    skipping = true;
	    player.stopSong();
	}
	
	// The manual queue is drained first. The random queue supplies songs only when the manual
	// queue is empty.
	Song nextSong = manualQueue.getSong();
	if (nextSong == null)
	    nextSong = randomQueue.getSong();
	
	if (nextSong != null) {
	    // Setting i to players.length ends the loop after the first match.
	    for (int i=0; i<players.length; i++) {
		if (players[i].acceptsType(nextSong.getType())) {
		    player = players[i];
		    i = players.length;
		}
	    }
	    
	    if (player != null) {
		player.playSong(nextSong);
		play.setText("Pause");
	    }
	}
	else {
	    // With both queues empty, playback ends and the button offers Play again.
	    player = null;
	    play.setText("Play");
	}
	
	skipping = false;
    }
    

    public void stopWhenFinished (boolean sWhen) {
	stopWhenFinished = sWhen;
    }
    

    public void run() {
	while (true) {
	    String title = "MusicControl";
	    // Stop and Skip on the event thread may change player at any moment, so a pass works on
	    // the player it read.
	    MusicPlayer current = player;
	    
	    if (current != null) {
		String status = current.getStatus();
		statusField.setText(status);
		fileField.setText(current.getFilename());
		songField.setText(current.getTitle());
		posField.setText(current.getPosition());
		lengthField.setText(current.getLength());
		
		// A "Stopped" status while not skipping means the song ran to its end, unless a Stop or
		// Skip has changed the player since this pass read it.
		if (status.equals("Stopped") &&  ! skipping && current == player) {
		    // Clearing player first keeps later passes from handling the same end twice.
		    player = null;
		    
		    // Example: with stopWhenFinished false, the manual queue empty and B waiting in the
		    // random queue, the pass that sees A stopped calls playNext and B starts.
		    if (stopWhenFinished) {
			play.setText("Play");
			mc.musicStopped();
		    }
		    else
			playNext();
		}

		// Read again, because playNext may just have changed player.
		current = player;
		if (! skipping && current != null) {
		    title = title+" - "+current.getTitle();
		}
	    }
	    else {
		statusField.setText("Stopped");
		songField.setText("(none)");
		MusicControl.mainFrame.setTitle("MusicControl");
	    }

	    MusicControl.mainFrame.setTitle(title);

	    try {
		// About one second between passes; an interrupt only shortens the wait.
		Thread.sleep(1000);
	    } catch (Exception e) {}
	}
    }
}
