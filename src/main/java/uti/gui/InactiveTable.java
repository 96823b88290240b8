/*
 * A JTable over a fixed string grid whose cells can never be edited.
 */
package uti.gui;

import javax.swing.JTable;

class InactiveTable extends JTable{

	InactiveTable(String[][] rowData,String[] columnNames){ 
		super(rowData , columnNames); 
	}

	public boolean isCellEditable(int row,int col) { 
		return false; 
	} 
}
