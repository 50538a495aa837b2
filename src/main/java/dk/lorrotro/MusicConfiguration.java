package dk.lorrotro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;

// This represents the configuration of the music player
// The Configuration... menu item opens a window where
// the configuration can be changed.

// The configuration changes directly whatever shall be
// changed, e.g. the volumes of the MusicList.

public class MusicConfiguration implements ActionListener {
	private JFrame confFrame = new JFrame("MusicControl configuration");
	private JTextField host;
	private JTextField newdir;
	private JComboBox<String> deviceList;
	private Object selectedDevice;
	private MusicList ml;
	private Vector volumes;
	private JScrollPane scrollPane;
	private Vector rowData;
	private JTable table;
	private boolean volumesChanged;
	
	public MusicConfiguration(){

		JPanel main = new JPanel(new BorderLayout());
		confFrame.getContentPane().add(main);
		
		// Creates the audio device combo box
		String[] devices = {"OSS","STDOUT"};
		JPanel device = new JPanel(new BorderLayout());
		device.add(new JLabel("Audio device"),"North");
		JPanel dev = new JPanel(new GridLayout(1,2));
		dev.add(new JLabel("Device:"));
		deviceList = new JComboBox<String>(devices);
		// selectedDevice changes only on Ok, so Cancel leaves the device in use unchanged. The
		// players read getDevice each time they start a song.
		selectedDevice = deviceList.getSelectedItem();
		dev.add(deviceList);	
		device.add(dev,"Center");
		main.add(device,"North");
		
        // Creates the scroll pane and the panel that will contain
        // it, as well as the buttons to add and remove music volumes
		JPanel scrollContainer = new JPanel(new BorderLayout());
		scrollContainer.add(new JLabel("Music volumes"),"North");
		volumes = new Vector();
		rowData = new Vector();
		Vector columnNames = new Vector();
		columnNames.add("Directory");
		// rowData is the table model's row store. Every edit to it is followed by tableChanged so
		// the view stays in step.
		table = new JTable(new SelectOnlyTableModel(rowData, columnNames));

		scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(200,100));
		scrollContainer.add(scrollPane,"Center");

		JPanel dirButtons = new JPanel(new GridLayout(2,2));
		JButton addVolume = new JButton("Add");
		addVolume.addActionListener(this);
		dirButtons.add(addVolume);
		newdir = new JTextField("");
		dirButtons.add(newdir);		
		JButton removeVolume = new JButton("Remove");
		removeVolume.addActionListener(this);
		dirButtons.add(removeVolume);
		
		scrollContainer.add(dirButtons,"South");
		main.add(scrollContainer,"Center");
		volumesChanged = false;

		// OK and cancel buttons
		JPanel okcancel = new JPanel(new GridLayout(1, 2));
		JButton ok = new JButton("Ok");
		ok.addActionListener(this);
		okcancel.add(ok);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		okcancel.add(cancel);	
		main.add(okcancel,"South");
		confFrame.pack();

	}

	public String getDevice() {
		return (String)selectedDevice;
	}

	public void setDevice(String s) {
		selectedDevice = s;
	}

	public void setMusicList(MusicList m)
	{
		ml = m;
	}
	
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// This listener serves both the Configuration... menu item and this window's own buttons.
		// The command strings must match the labels exactly.
		if (command.equals("Configuration...")) {
			if (selectedDevice != null)
				deviceList.setSelectedItem(selectedDevice);

			// Copy the directories of the current volumes into the table rows

			volumes = ml.getVolumes();
			rowData.removeAllElements();
			for (int i = 0; i < volumes.size(); i++) {
				MusicVolume m = (MusicVolume) volumes.get(i);
				Vector row = new Vector();
				row.add(m.getDirectory());
				rowData.add(row);
			}
			table.tableChanged(new TableModelEvent(table.getModel()));

			// The flag is reset on each opening, so pressing Ok without edits skips the rescan.
			volumesChanged = false;
			confFrame.setVisible(true);
		} else if (command.equals("Ok")) {
			selectedDevice = deviceList.getSelectedItem();

			// Copy the values back to the MusicList, and rescan it
		
			if (volumesChanged) {
				// We also need to clear the previous music volumes
				volumes.removeAllElements();
				for (int i = 0; i < rowData.size(); i++) {
					Vector row = (Vector) rowData.get(i);
					// Volumes are renumbered from 1 in table order.
					volumes.add(new MusicVolume((String) row.get(0), i + 1));
				}
				ml.rescanClean();
			}
			confFrame.setVisible(false);
		} else if (command.equals("Cancel")) {
			confFrame.setVisible(false);
		} else if (command.equals("Add")) {
			// Only paths that are existing directories are added. The text field is cleared either
			// way.
			if ((new File(newdir.getText())).isDirectory()) {
				Vector v = new Vector();
				v.add(newdir.getText());
				rowData.add(v);
				table.tableChanged(new TableModelEvent(table.getModel()));
				volumesChanged = true;
			}
			newdir.setText("");
		} else if (command.equals("Remove")) {
			int selected = table.getSelectedRow();
			// A value of -1 means no row is selected, and then nothing is removed.
			if (selected != -1) {
				rowData.removeElementAt(selected);
				table.tableChanged(new TableModelEvent(table.getModel(), selected,
						selected, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
				volumesChanged = true;
			}
		}
	}


}
