package modelo;

import javax.swing.table.DefaultTableModel;

public class ModelTableListadoMensaje extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public ModelTableListadoMensaje(){
		// Empty four-column table model with no editable cells; column 3, Leído, reports Boolean,
		// so the message tests read true or false from it.
		super(new Object[]{"#", "Enviado", "Título", "Leído"}, 0);
	}

	public boolean isCellEditable(int fila, int columna){
		return false;
	}

	public Class<?> getColumnClass(int columna){
		return columna==3 ? Boolean.class : Object.class;
	}
}
