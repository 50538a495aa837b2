/*
 * Starts the jukebox: main reads the options, builds one shared configuration and three players,
 * then setupGUI lays out the menus, both queues, the status panel and the music list. Menu
 * commands come back to actionPerformed by their label, except Configuration..., which the
 * configuration object handles. After the GUI exists, run loops on its own thread, topping up the
 * random queue from the music list every five seconds.
 */
package dk.lorrotro;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class MusicControl implements ActionListener, Runnable {
	protected static JFrame mainFrame;
	protected MusicPlayer[] players;

	private MusicQueue randomQueue;
	private MusicList ml;

	private Thread updater;
	MusicStatus status;
	private MusicConfiguration configuration;
	
	private JCheckBoxMenuItem stopWhenFinishedItem;
	
	public MusicControl() {
		configuration = new MusicConfiguration();
		// All three players read the same configuration, and each reads the device when a song
		// starts, so a device change applies from the next song.
		players = new MusicPlayer[3];
		players[0] = new OggPlayer(configuration);
		players[1] = new  Mp3Player(configuration);
		players[2] = new  ModPlayer(configuration);
	}

	public static void main(String[] args) {
		MusicControl mc = new MusicControl();

		Vector v = new Vector();

		// Options can appear anywhere: "-s" selects STDOUT, "-h" prints usage and exits even after
		// directories, and every other argument is a directory.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-s"))
				mc.setDevice("STDOUT");
			else if (args[i].equals("-h")) {
				System.err.println("Usage: musiccontrol [-s] dir1 dir2 ...");
				System.exit(0);
			} else
				v.add(args[i]);
		} /* End of for */
		String[] dirs = new String[v.size()];
		v.toArray(dirs);

		mc.setupGUI(dirs);

	}

	protected void setDevice(String s) {
		configuration.setDevice(s);
	}

	protected void setupGUI(String[] dirs)
	{
		mainFrame = new JFrame("MusicControl");

		JMenuBar menuBar = new JMenuBar();
		menuBar.setOpaque(true);

		JMenu file = new JMenu("File");
		JMenuItem config = new JMenuItem("Configuration...");
		// The configuration object listens here and acts on the "Configuration..." command.
		config.addActionListener(configuration);
		file.add(config);
		JMenuItem reloadVolumes = new JMenuItem("Reload volumes");
		reloadVolumes.addActionListener(this);
		file.add(reloadVolumes);
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(this);
		file.add(exit);
		JMenu controls = new JMenu("Controls");
		
		stopWhenFinishedItem = new JCheckBoxMenuItem("Stop when finished",false);
		stopWhenFinishedItem.addActionListener(this);
		controls.add(stopWhenFinishedItem);
		controls.addSeparator();
		JMenuItem stopAndRequeue = new JMenuItem("Stop and requeue");
		stopAndRequeue.addActionListener(this);
		controls.add(stopAndRequeue);

		JMenu help = new JMenu("Help");
		JMenuItem about = new JMenuItem("About");
		about.addActionListener(this);
		help.add(about);

		menuBar.add(file);
		menuBar.add(controls);
		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(help);
		mainFrame.setJMenuBar(menuBar);
		
		JPanel upper = new JPanel(new GridLayout(1,3));
		JPanel lower = new JPanel(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upper, lower);
		mainFrame.getContentPane().add(splitPane);
		

		//Create the random queue
		randomQueue = new MusicQueue("Random queue");
		upper.add(randomQueue.getComponent());

		
		//Create the manual queue
		MusicQueue manualQueue = new MusicQueue("Manual queue");
		upper.add(manualQueue.getComponent());
		//Create the status window
		status = new MusicStatus(manualQueue,randomQueue,players,this);
		upper.add(status.getComponent());

		//Create the MusicList
		ml = new MusicList(manualQueue,dirs);
		configuration.setMusicList(ml);
		lower.add(ml.getComponent(), BorderLayout.CENTER);
		// The updater starts only after randomQueue and ml exist, since run uses both of them.
		updater = new Thread(this);
		updater.start();
		
		// Playback is stopped before exiting so the player's external process is not left running.
		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				status.stopPlaying();
				System.exit(0);
			}
		});
		mainFrame.pack();
		mainFrame.setVisible(true);
	}


	/**
	 * Clears the check box first, so the status panel is always told false here.
	 */
	public void musicStopped() {
		stopWhenFinishedItem.setSelected(false);
		status.stopWhenFinished(stopWhenFinishedItem.isSelected());
	}
	
	/**
	 * Commands are matched on menu item text, so renaming an item requires changing the matching
	 * string.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("Exit")) {
			status.stopPlaying();
			System.exit(0);
		} else if (command.equals("Reload volumes")) {
			ml.rescan();
		} else if (command.equals("About")) {
			JOptionPane.showMessageDialog(mainFrame,
					"MusicControl\nA jukebox that plays the music in its directories from a random and a manual queue.",
					"About", JOptionPane.INFORMATION_MESSAGE);
		} else if (command.equals("Stop when finished")) {
			// The check box has already toggled when this fires, so isSelected gives the new
			// setting.
			status.stopWhenFinished(stopWhenFinishedItem.isSelected());
		} else if (command.equals("Stop and requeue")) {
			status.stopAndRequeue();
			
		}
			
		return;
	}

	public void run() {

		while (true) {
			// Top up the random queue to 5 songs, one attempt per missing song
			for (int l = randomQueue.size(); l < 5; l++) {
				Song s = ml.pickRandom();
				if (s!= null)
					randomQueue.addSong(s);
			}
			try {
			Thread.sleep(5000);
			} catch (Exception e) {}
		}
	}

	
}
