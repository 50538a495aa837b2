/*
 * Keeps an ordered list of songs waiting to be played, shown as a single-selection table with Up,
 * Down and Delete buttons. Songs and their table rows live in two vectors that every method
 * changes at the same index, and each change is followed by a TableModelEvent for just the rows
 * touched. getSong takes songs from the front, and addSong appends or, when asked, inserts at the
 * front.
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

public class MusicQueue implements ActionListener, MouseListener
{
    private JTable table;
    private JScrollPane scrollPane;

    private JButton up;
    private JButton down;
    private JButton delete;
    private Vector rowData;
    /**
     * Parallel to rowData: entry i of each vector describes the same queued song.
     */
    private Vector songs;

    private JPanel panel;


    public MusicQueue (String name) {
	rowData = new Vector();
	songs = new Vector();	

	Vector columnNames = new Vector();
	columnNames.add("Directory");
	columnNames.add("Filename");

	table = new JTable(new SelectOnlyTableModel(rowData, columnNames));
	table.addMouseListener(this);
	// Up, Down and Delete each act on one row, so only one row may be selected.
	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	scrollPane = new JScrollPane(table);
	scrollPane.setPreferredSize(new Dimension(200, 103));
	
	panel = new JPanel(new BorderLayout());
	panel.add(new JLabel(name), BorderLayout.NORTH);
	panel.add(scrollPane, BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel(new GridLayout(1, 3));

	up = new JButton("Up");
	up.addActionListener(this);
	down = new JButton("Down");
	down.addActionListener(this);
	delete = new JButton("Delete");
	delete.addActionListener(this);

	buttonPanel.add(up);
	buttonPanel.add(down);
	buttonPanel.add(delete);

	panel.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    
    public Component getComponent() {
	return panel;
    }

    
    public void addSong (Song song) {
	addSong(song, false);
    }
    
	
    /**
     * Inserting at index 0 shifts every existing row down by one. The INSERT event names only the
     * new row, which is either 0 or the last index.
     */
    public void addSong (Song song, boolean atTop) {
	if (atTop)
	    songs.add(0, song);
	else
	    songs.add(song);

	Vector rowElement = new Vector();
	rowElement.add(song.getDirectory());
	rowElement.add(song.getFilename());
	if (atTop)
	    rowData.add(0, rowElement);
	else
	    rowData.add(rowElement);

	int insertedRow = atTop ? 0 : rowData.size()-1;
	table.tableChanged(new TableModelEvent(table.getModel(), insertedRow, insertedRow,
				TableModelEvent.ALL_COLUMNS,
				TableModelEvent.INSERT));
    }


    /**
     * Removes and returns the head, so songs leave in first-in, first-out order apart from atTop
     * inserts; returns null when the queue is empty.
     */
    public Song getSong () {
	if (songs.size() > 0) {
	    Song temp = (Song)songs.get(0);
	    songs.removeElementAt(0);
	    rowData.removeElementAt(0);
	    
	    table.tableChanged(new TableModelEvent(table.getModel(), 0, 0,
				    TableModelEvent.ALL_COLUMNS,
				    TableModelEvent.DELETE));

	    return temp;
	}
	else
	    return null;
    }


    public int size () {
	return songs.size();
    }
    
    
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	// getSelectedRow returns -1 when nothing is selected, and each branch rules that out before
	// indexing.
	int selectedRow = table.getSelectedRow();
	
	if (cmd.equals("Up")) {
	    // Example: with A, B, C queued and C selected at row 2, Up swaps rows 1 and 2 in both
	    // vectors to give A, C, B, then selects row 1 so repeated clicks keep moving C.
	    if (selectedRow > 0) {
		Object tmp1 = rowData.get(selectedRow-1);
		Object tmp2 = rowData.get(selectedRow);
		rowData.set(selectedRow-1, tmp2);
		rowData.set(selectedRow, tmp1);

		tmp1 = songs.get(selectedRow-1);
		tmp2 = songs.get(selectedRow);
		songs.set(selectedRow-1, tmp2);
		songs.set(selectedRow, tmp1);
		
		table.tableChanged(new TableModelEvent(table.getModel(),
							  selectedRow-1,
							  selectedRow));
		table.setRowSelectionInterval(selectedRow-1, selectedRow-1);
	    }
	}
	
	else if (cmd.equals("Down")) {
	    // The last row has nothing below it, so it cannot move down.
	    if (selectedRow != -1 && selectedRow < rowData.size()-1) {
		Object tmp1 = rowData.get(selectedRow);
		Object tmp2 = rowData.get(selectedRow+1);
		rowData.set(selectedRow, tmp2);
		rowData.set(selectedRow+1, tmp1);

		tmp1 = songs.get(selectedRow);
		tmp2 = songs.get(selectedRow+1);
		songs.set(selectedRow, tmp2);
		songs.set(selectedRow+1, tmp1);
		
		table.tableChanged(new TableModelEvent(table.getModel(),
							  selectedRow+1,
							  selectedRow));
		table.setRowSelectionInterval(selectedRow+1, selectedRow+1);
	    }
	}
	
	else if (cmd.equals("Delete")) {
	    if (selectedRow != -1) {
		rowData.removeElementAt(selectedRow);
		songs.removeElementAt(selectedRow);

		table.tableChanged(new TableModelEvent(table.getModel(), selectedRow, selectedRow,
					TableModelEvent.ALL_COLUMNS,
					TableModelEvent.DELETE));
	    }
	}
    }


    public void mouseClicked(MouseEvent e) {
	if (e.getClickCount() == 2) {
	    // A double-click removes the selected row through the Delete button's handler.
	    delete.doClick();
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
}
