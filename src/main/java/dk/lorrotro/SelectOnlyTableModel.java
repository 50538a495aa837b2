/*
 * Wraps row and column vectors in a table model whose cells never accept edits, so rows can only
 * be selected.
 */
package dk.lorrotro;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class SelectOnlyTableModel extends DefaultTableModel {

	public SelectOnlyTableModel(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
