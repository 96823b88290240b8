package uti.gui;

import javax.swing.JTable;

/**
 * Table whose cells can be selected but never edited.
 */
class InactiveTable extends JTable{

	InactiveTable(String[][] firstColumnValues,String[] secondColumnLabel){ 
		super(firstColumnValues , secondColumnLabel); 
	}

	public boolean isCellEditable(int row,int col) { 
		return false; 
	} 
}
