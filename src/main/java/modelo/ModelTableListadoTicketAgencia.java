package modelo;

import javax.swing.table.DefaultTableModel;

public class ModelTableListadoTicketAgencia extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public ModelTableListadoTicketAgencia(){
		// The same read-only ticket listing with a Taquilla column after #, eight columns in all,
		// starting with no rows.
		super(new Object[]{"#", "Taquilla", "Ticket", "Hora", "Estatus", "Anulación", "Monto", "Premio"}, 0);
	}

	public boolean isCellEditable(int fila, int columna){
		return false;
	}
}
