/*
 * Builds the panel that lists the songs found under the configured directories and passes the
 * user's picks to a queue. The constructor makes one volume per directory, and each volume adds
 * its songs to one shared songs vector. Rescans update that vector, and search windows and
 * pickRandom read it. syncRowData rebuilds the table rows from songs in the same order, so a table
 * row index is also an index into songs.
 */
package dk.lorrotro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Random;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class MusicList implements ActionListener, MouseListener
{
    private JTable table;
    private JScrollPane scrollPane;
    private JButton search;

    private JButton enqueue;
    /**
     * Rows of the table model, one Directory/Filename pair for the entry of songs at the same
     * index.
     */
    private Vector rowData;
    private Vector songs;

    private JPanel panel;
    private MusicQueue queue;
    
    private Vector volumes;
    private Random random;


    /**
     * Volume ids are numbered from 1 in the order the directories are given, so each volume's
     * rescan replaces only the songs tagged with its own id.
     */
    public MusicList (MusicQueue newqueue, String[] volumeDirs) {
	queue = newqueue;
	rowData = new Vector();
	songs = new Vector();

	Vector columnNames = new Vector();
	columnNames.add("Directory");
	columnNames.add("Filename");

	table = new JTable(new SelectOnlyTableModel(rowData, columnNames));
	table.addMouseListener(this);
	
	scrollPane = new JScrollPane(table);
	scrollPane.setPreferredSize(new Dimension(200, 100));
	
	panel = new JPanel(new BorderLayout());
	panel.add(new JLabel("Available music"), BorderLayout.NORTH);
	panel.add(scrollPane, BorderLayout.CENTER);
	
	JPanel buttonPanel = new JPanel(new GridLayout(1, 3));
	
	enqueue = new JButton("Enqueue");
	enqueue.addActionListener(this);
	search = new JButton("Search");
	search.addActionListener(this);

	buttonPanel.add(enqueue);
	buttonPanel.add(search);
	
	panel.add(buttonPanel, BorderLayout.SOUTH);

	volumes = new Vector();
	for (int i=0; i<volumeDirs.length; i++) {
	    volumes.add(new MusicVolume(volumeDirs[i], i+1));
	    ((MusicVolume)volumes.get(i)).rescan(songs);
	}

	syncRowData();

	random = new Random();
    }
    

    public Component getComponent() {
	return panel;
    }
    

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	// Selected row numbers are used directly as indexes into songs, which relies on syncRowData
	// keeping both in the same order.
	int[] selectedRows = table.getSelectedRows();
	
	if (cmd.equals("Enqueue")) {
	    for (int i=0; i<selectedRows.length; i++) {
		queue.addSong((Song)songs.get(selectedRows[i]));
	    }
	}
	else if (cmd.equals("Search")) {
	    // The search window gets this same songs vector, not a copy, so it sees later rescans.
	    new MusicSearch(songs, queue);
	}
	else
	    System.err.println("huh? " + cmd);        
    }


    public void mouseClicked(MouseEvent e) {
	// A double-click goes through the Enqueue button, so it takes the same path as a click on that
	// button.
	if (e.getClickCount() == 2) {
	    enqueue.doClick();
	}
    }
    
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
    

    private void syncRowData () {
	rowData.removeAllElements();
	
	for (int i=0; i<songs.size(); i++) {
	    Song tmpSong = (Song)songs.get(i);
	    Vector rowElement = new Vector();
	    rowElement.add(tmpSong.getDirectory());
	    rowElement.add(tmpSong.getFilename());
	    rowData.add(rowElement);
	}
	// One event for the whole model, since every row may have changed.
	table.tableChanged(new TableModelEvent(table.getModel()));
    }
    

    /**
     * Returns null when no songs are known. Holding the songs' lock keeps a rescan on the event
     * thread from removing songs between the size and the get.
     */
    public Song pickRandom() {
	synchronized (songs) {
	    if (songs.size() > 0) {
		return (Song)songs.get(random.nextInt(songs.size()));
	    }
	    else
		return null;
	}
    }


    public void rescan() {
	for (int i=0; i<volumes.size(); i++) {
	    ((MusicVolume)volumes.get(i)).rescan(songs);
	}
	syncRowData();
    }


    /**
     * Unlike rescan, which replaces only each volume's own songs, this first empties the list so
     * songs from no current volume are dropped as well.
     */
    public void rescanClean() {
	songs.removeAllElements();
	rescan();
    }


    public Vector getVolumes() {
	return volumes;
    }
}
