/*
 * Checks the ticket list, agency list, winners list, detail and copy windows against the tickets
 * held by the shared server. Each test first sells through the main window with vender, then opens
 * a form from the menu. Because rows and search results arrive later, the test polls for them with
 * esperar before asserting. The taquilla.url property is pointed at a closed port to produce the
 * connection error, then put back.
 */
package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** Listados de tickets, detalle y copia de un ticket. */
public class FormaTicketsTest extends Pantalla
{
	/**
	 * Polls for up to 10 s, then asserts, so a timeout fails showing the expected and actual row
	 * counts.
	 */
	private static JTable esperarFilas(JTable tabla, int filas) throws Exception
	{
		esperar(() -> tabla.getRowCount() == filas);
		assertEquals(filas, tabla.getRowCount());
		return tabla;
	}

	@Test
	public void listaLosTicketsDeLaTaquillaYMuestraElDetalle() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		// The stub pays the bet amount times the draw's prize multiplier. A bet of 2 that matches
		// the seeded result is therefore worth 1200.00, so this ticket is listed as Ganador.
		int ganador = vender(f, "123", "2", 0);
		// Filling the SMS fields gives the next ticket a cédula, which the server needs before it
		// will resend a message. It also makes grabar skip closing the printing notice.
		enEdt(() -> { f.textSMSCedula.setText("12345678"); f.textSMSNombre.setText("Ana"); f.textSMSCelular.setText("04141234567"); return null; });
		int perdedor = vender(f, "555", "3", 1);
		FormaTickets t = abrir(f, "Tickets de la Taquilla", FormaTickets.class);
		// Tickets from other tests remain on the server, so only those of taquilla 1 are counted.
		JTable tabla = esperarFilas(campo(t, "tableTickets"), (int) servidor.tickets.stream().filter(v -> v.taquilla_id == 1).count());
		// The two tickets sold above are the last two rows.
		int fila = tabla.getRowCount() - 2;
		assertEquals(ganador, tabla.getValueAt(fila, 1));
		assertEquals("Ganador", tabla.getValueAt(fila, 3));
		assertEquals(1200f, tabla.getValueAt(fila, 6));
		assertEquals(perdedor, tabla.getValueAt(fila + 1, 1));
		assertEquals("Activo", tabla.getValueAt(fila + 1, 3));

		enEdt(() -> { tabla.setRowSelectionInterval(fila + 1, fila + 1); return null; });
		pulsar(boton(t, "Detalle"));
		// Resending is done on the losing ticket because it is the one that carries a cédula.
		pulsar(boton(ventana(FormaTicketImprimir.class), "Reenviar Mensaje"));
		assertEquals("El mensaje ha sido reenviado con éxito.", mensaje());
		enEdt(() -> { tabla.setRowSelectionInterval(fila, fila); return null; });
		pulsar(boton(t, "Detalle"));
		FormaTicketImprimir d = ventana(FormaTicketImprimir.class);
		assertTrue(d.textAreaTicket.getText().contains("Ticket: " + ganador));
		// The second text area shows the winning-bet lines, each with its prize.
		assertTrue(componentes(d, JTextArea.class).get(1).getText().contains("123 x 2.00 premio 1200.00"));
		// sin enlace el detalle avisa y no abre el ticket
		enEdt(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof FormaTicketImprimir) w.dispose(); return null; });
		String url = System.getProperty("taquilla.url");
		// Nothing answers on port 1, so the detail request fails with the connection message. The
		// property is restored right after so later requests reach the server again.
		System.setProperty("taquilla.url", "http://127.0.0.1:1/");
		pulsar(boton(t, "Detalle"));
		assertEquals("Imposible conectar al servidor. Verifique la conexión a internet.", mensaje());
		System.setProperty("taquilla.url", url);
		Thread.sleep(300);
		// The 300 ms pause gives a wrongly opened detail window time to appear before the check.
		assertFalse(java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof FormaTicketImprimir && w.isShowing()));

		JComboBox<?> dia = campo(t, "comboDia"), mes = campo(t, "comboMes");
		// 31 February is rejected before any request is made.
		enEdt(() -> { mes.setSelectedItem(2); dia.setSelectedItem(31); return null; });
		pulsar(boton(t, "Generar"));
		assertEquals("La Fecha no es Válida", mensaje());
		enEdt(() -> { mes.setSelectedItem(1); dia.setSelectedItem(1); return null; });
		pulsar(boton(t, "Generar"));
		esperarFilas(tabla, 0);
	}

	@Test
	public void listaLosTicketsYGanadoresDeLaAgencia() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		int ganador = vender(f, "23", "1", 0);
		FormaTicketsAgencia a = abrir(f, "Tickets de la Agencia", FormaTicketsAgencia.class);
		JTable tabla = esperarFilas(campo(a, "tableTickets"), servidor.tickets.size());
		// In the agency list, column 2 holds the correlativo.
		assertEquals(ganador, tabla.getValueAt(tabla.getRowCount() - 1, 2));
		// otra fecha deja sin filas ni selección: Detalle no pide el ticket de antes con la fecha nueva
		JComboBox<?> dia = campo(a, "comboDia");
		// Changing the day empties the rows, so no row stays selected.
		enEdt(() -> { dia.setSelectedIndex(dia.getSelectedIndex() == 0 ? 1 : 0); return null; });
		assertEquals(-1, tabla.getSelectedRow());

		FormaTicketsAgenciaGanadores g = abrir(f, "Tickets Ganadores de la Agencia", FormaTicketsAgenciaGanadores.class);
		JTable ganadores = campo(g, "tableTickets");
		// The winners list ends with a totals row whose correlativo is 0, so its arrival shows
		// that the list is complete. The ticket sold above is the row before it.
		esperar(() -> ganadores.getRowCount() > 0 && ganadores.getValueAt(ganadores.getRowCount() - 1, 2).equals(0));
		int fila = ganadores.getRowCount() - 2;
		assertEquals(ganador, ganadores.getValueAt(fila, 2));
		// Here the prize is 60.00 for a bet of 1, and the ticket is unpaid, so it shows as
		// Pendiente.
		assertEquals(60f, ganadores.getValueAt(fila, 6));
		assertEquals("Pendiente", ganadores.getValueAt(fila, 4));
		assertTrue(((JTextArea) campo(g, "textArea")).getText().contains("Ticket " + ganador + " premio 60.00 pendiente"));
	}

	@Test
	public void copiaLasApuestasDeUnTicketAOtroSorteo() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		int correlativo = vender(f, "321", "4", 0);
		FormaCopiarTicket c = abrir(f, "Copiar Ticket", FormaCopiarTicket.class);
		JTextField ticket = campo(c, "textTicketCorrelativoId");
		JList<?> origen = campo(c, "listOrigen");
		// The search and selection run twice with the same ticket, and the copy below is still
		// expected to add a single bet.
		for (int vez = 0; vez < 2; vez++)
		{
			enEdt(() -> { ticket.setText(String.valueOf(correlativo)); return null; });
			pulsar(boton(c, "Buscar"));
			esperar(() -> origen.getModel().getSize() > 0);
			enEdt(() -> { origen.setSelectedIndex(0); return null; });
		}
		JTable destino = campo(c, "tableDestino");
		assertEquals("Triple B 12M", destino.getValueAt(1, 1));
		// Ticking row 1 copies the bet into Triple B 12M, whose sorteo id is 2.
		enEdt(() -> { destino.setValueAt(true, 1, 0); return null; });
		pulsar(boton(c, "Copiar"));
		esperar(() -> f.apuestas.size() > 0);
		assertEquals(1, f.apuestas.size());
		assertEquals(2, f.apuestas.get(0).recuperarSorteoId());
		assertEquals("0000321", f.apuestas.get(0).recuperarNumero());
		assertEquals(4f, f.tableApuesta.getValueAt(0, 3));
	}
}
