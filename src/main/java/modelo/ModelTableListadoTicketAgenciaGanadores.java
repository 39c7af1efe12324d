package modelo;

import javax.swing.table.DefaultTableModel;

public class ModelTableListadoTicketAgenciaGanadores extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public ModelTableListadoTicketAgenciaGanadores(){
		// Empty read-only seven-column model like the agency listing, but with Fecha and Status
		// where that one has Hora, Estatus and Anulación.
		super(new Object[]{"#", "Taquilla", "Ticket", "Fecha", "Status", "Monto", "Premio"}, 0);
	}

	public boolean isCellEditable(int fila, int columna){
		return false;
	}
}
