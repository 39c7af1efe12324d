package modelo;

import javax.swing.table.DefaultTableModel;

public class ModelTableListadoResultado extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public ModelTableListadoResultado(){
		// Empty read-only table model with columns #, Sorteo, Resultado and Status; getColumnClass
		// is inherited, so every column reports Object.
		super(new Object[]{"#", "Sorteo", "Resultado", "Status"}, 0);
	}

	public boolean isCellEditable(int fila, int columna){
		return false;
	}
}
