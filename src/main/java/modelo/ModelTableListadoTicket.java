package modelo;

import javax.swing.table.DefaultTableModel;

public class ModelTableListadoTicket extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public ModelTableListadoTicket(){
		// Empty read-only table model for ticket listings, seven columns from # to Premio; no cell
		// accepts edits.
		super(new Object[]{"#", "Ticket", "Hora", "Estatus", "Anulación", "Monto", "Premio"}, 0);
	}

	public boolean isCellEditable(int fila, int columna){
		return false;
	}
}
