/*
 * Opens its own window in which a typed query filters the shared song list and chosen matches are
 * added to a queue. Pressing Enter in the text field sends the field's text as the action command,
 * which falls through to doSearch. doSearch refills foundSongs and rowData in the same order, so
 * selected table rows index foundSongs. The constructor shows the window, and the Close button or
 * the window's close box disposes it.
 */
package dk.lorrotro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;

public class MusicSearch implements ActionListener, MouseListener
{
    /**
     * The vector owned by the song list; each search reads it as it stands at that moment.
     */
    private Vector songs;
    JFrame searchFrame;
    private JTextField searchField;
    private JTable table;
    private JButton enqueue;

    private MusicQueue queue;
    
    /**
     * foundSongs holds the matches of the latest search, and rowData holds their table rows at the
     * same indexes.
     */
    private Vector rowData, foundSongs;


    public MusicSearch (Vector passedSongs, MusicQueue passedQueue) {
	songs = passedSongs;
	queue = passedQueue;
	
	searchFrame = new JFrame("Search");
	JPanel searchPanel = new JPanel(new BorderLayout());

	searchFrame.getContentPane().add(searchPanel);

	JPanel queryPanel = new JPanel(new BorderLayout());
	queryPanel.add(new JLabel(" Search for:  "), BorderLayout.WEST);

	searchField = new JTextField(50);
	searchField.addActionListener(this);
	queryPanel.add(searchField, BorderLayout.CENTER);
	searchPanel.add(queryPanel, BorderLayout.NORTH);


	rowData = new Vector();
	foundSongs = new Vector();

	Vector columnNames = new Vector();
	columnNames.add("Directory");
	columnNames.add("Filename");

	table = new JTable(new SelectOnlyTableModel(rowData, columnNames));
	table.addMouseListener(this);
	
	JScrollPane scrollPane = new JScrollPane(table);
	scrollPane.setPreferredSize(new Dimension(200, 200));
	searchPanel.add(scrollPane, BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
	
	enqueue = new JButton("Enqueue");
	enqueue.addActionListener(this);
	buttonPanel.add(enqueue);
	JButton button = new JButton("Close");
	button.addActionListener(this);
	buttonPanel.add(button);

	searchPanel.add(buttonPanel, BorderLayout.SOUTH);

	searchFrame.addWindowListener(new WindowAdapter() {
	    public void windowClosing (WindowEvent e) {
		searchFrame.dispose();
	    }
	});

	searchFrame.pack();
	searchFrame.setVisible(true);
    }
    

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();

	if (cmd.equals("Close")) {
	    searchFrame.dispose();
	}

	else if (cmd.equals("Enqueue")) {
	    int[] selectedRows = table.getSelectedRows();
	    
	    for (int i=0; i<selectedRows.length; i++) {
		// Rows index foundSongs, not songs, because the table shows only the matches.
		queue.addSong((Song)foundSongs.get(selectedRows[i]));
	    }
	}
	
	else {
	    doSearch(cmd);
	}
    }
    
    
    public void mouseClicked(MouseEvent e) {
	if (e.getClickCount() == 2) {
	    // A double-click reuses the Enqueue handler.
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
    

    /**
     * Each search starts again from the full list instead of narrowing the previous matches, and a
     * search with no matches clears the table.
     */
    private void doSearch(String query) {
	foundSongs.removeAllElements();
	
	for (int i=0; i<songs.size(); i++) {
	    Song tempSong = (Song)songs.get(i);

	    if (tempSong.matchesString(query))
		foundSongs.add(tempSong);
	}

	rowData.removeAllElements();

	for (int i=0; i<foundSongs.size(); i++) {
	    Song tempSong = (Song)foundSongs.get(i);
	    Vector vect = new Vector();
	    vect.add(tempSong.getDirectory());
	    vect.add(tempSong.getFilename());
	    rowData.add(vect);
	}

	// A whole-model event, since the number of rows can change by any amount.
	table.tableChanged(new TableModelEvent(table.getModel()));
    }
}
