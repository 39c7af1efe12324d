/*
 * Two-column table model that starts empty; only column 0 is editable and reports Boolean, so
 * JTable draws it as a check box beside the Sorteo column.
 */
package modelo;

import javax.swing.table.DefaultTableModel;

public class ModelTableCopiarSorteo extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public ModelTableCopiarSorteo(){
		super(new Object[]{"", "Sorteo"}, 0);
	}

	public boolean isCellEditable(int fila, int columna){
		return columna==0;
	}

	public Class<?> getColumnClass(int columna){
		return columna==0 ? Boolean.class : Object.class;
	}
}
