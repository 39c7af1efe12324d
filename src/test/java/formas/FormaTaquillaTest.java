/*
 * Drives the main ticket window the way a user would and checks it against the in-process server.
 * Each test logs in with entrar and builds bets with apostar or with the copy and terminal
 * dialogs. It then sends them through the grab menu or grabar and checks the window's table and
 * labels as well as the tickets kept in servidor.tickets. All tests share one server, so counts
 * are read before acting and compared as differences, and correlativos come from the last stored
 * ticket.
 */
package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextArea;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/** Venta de un ticket desde la ventana principal y las reglas que la sostienen. */
public class FormaTaquillaTest extends Pantalla
{
	@Test
	public void vendeMuestraRechazadasYAnula() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		// Selecting draws 0 and 1 makes one row per draw, so these two calls leave three rows.
		apostar(f, "123", "10", 0, 1);
		apostar(f, "45", "500", 0);
		assertEquals(3, f.tableApuesta.getRowCount());
		// The server reads the first four digits as the complement detail id, with 0000 meaning
		// none, and the rest as the number. So "45" is kept as "000045".
		assertEquals("000045", f.apuestas.get(2).recuperarNumero());
		// pulsar does not wait, because the refused-bet notice is modal and is read and closed by
		// mensaje() on this thread.
		pulsar(f.menuTicketGrabar);
		FormaTicketImprimir t = ventana(FormaTicketImprimir.class);
		// The 500 bet exceeds the draw's maximum, so the server refuses it and counts it as
		// incomplete. Only the two accepted bets of 10 remain, giving the total of 20.00.
		assertEquals("Hay 1 apuestas incompletas ", mensaje());
		assertTrue(t.textAreaTicket.getText().contains("Triple B 12M\r\n  123 x 10.00"));
		assertTrue(t.textAreaTicket.getText().contains("Total: 20.00"));
		assertTrue(componentes(t, JTextArea.class).get(0).getText().contains("45 x 500.00: monto mayor a 100"));
		// The server numbers a ticket as the list size plus one, so the last entry holds the
		// correlativo just sold.
		int correlativo = servidor.tickets.get(servidor.tickets.size() - 1).correlativo;
		assertEquals("Ticket " + correlativo + " procesado.", f.etiquetaStatus.getText());
		assertEquals("Últ. Ticket: " + correlativo, ((javax.swing.JLabel) campo(f, "etiquetaTicketCorrelativo")).getText());
		assertEquals(0, f.apuestas.size());
		pulsar(boton(t, "Anular"));
		assertEquals("El ticket se anulo con éxito.", mensaje());
		// Since correlativo is the list size plus one, index correlativo - 1 is this ticket.
		// Voiding replaces its 0000 placeholder date with the current time.
		assertTrue(!servidor.tickets.get(correlativo - 1).fecha_anulacion.startsWith("0000"));
	}

	@Test
	public void sinApuestaSinNumeroOMontoCeroNoSeAgregaNiSeEnvia() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		int vendidos = servidor.tickets.size();
		pulsar(f.menuTicketGrabar);
		assertEquals("El Ticket no tiene apuestas", mensaje());
		// apostar blocks on invokeAndWait while the modal validation message is open. It runs on
		// its own thread so that mensaje() here can close the message.
		new Thread(() -> { try { apostar(f, "12", "5"); } catch (Exception e) {} }).start();
		assertEquals("Debe seleccionar al menos un sorteo", mensaje());
		new Thread(() -> { try { apostar(f, "", "5", 0); } catch (Exception e) {} }).start();
		assertEquals("El Número no puede estar en Blanco", mensaje());
		new Thread(() -> { try { apostar(f, "12", "0", 0); } catch (Exception e) {} }).start();
		assertEquals("El Monto debe ser mayor a Cero", mensaje());
		assertEquals(0, f.apuestas.size());
		assertEquals(vendidos, servidor.tickets.size());
	}

	@Test
	public void sorteoCerradoYComplementoAjenoSeRechazan() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		// procesarApuesta adds the two bets directly, without the window's checks. The server then
		// decides about them.
		enEdt(() -> {
			f.procesarApuesta(1, 3, "123", 0, 5, false);
			f.procesarApuesta(1, 1, "123", 1, 5, false);
			return null;
		});
		// The server refuses one bet because its draw is closed and the other because its
		// complement does not belong to its draw. With no bet accepted it rejects the whole
		// ticket, so nothing is sold and both bets stay for correction.
		new Thread(f::enviarTicket).start();
		String m = mensaje();
		assertTrue(m, m.contains("sorteo cerrado") && m.contains("complemento no valido"));
		assertTrue(f.menuTicketGrabar.isEnabled());
		assertEquals(2, f.apuestas.size());
	}

	@Test
	public void elMismoApuestaIdDevuelveElMismoTicket() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		apostar(f, "1,123*", "2", 0);
		assertEquals(7, f.apuestas.size());
		int id = FormaTaquilla.apuesta_id;
		int vendidos = servidor.tickets.size();
		grabar(f);
		apostar(f, "999", "2", 0);
		// Restoring the static id makes the second send repeat the first one's apuesta_id. The
		// server then answers with the ticket it already stored for that taquilla and id, so the
		// 999 bet is never saved.
		FormaTaquilla.apuesta_id = id;
		grabar(f);
		assertEquals(vendidos + 1, servidor.tickets.size());
		assertEquals(7, servidor.tickets.get(vendidos).apuestas.size());
	}

	@Test
	public void generaTerminalesCambiaUnMontoYEliminaUnaApuesta() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		apostar(f, "123", "10", 0);
		FormaGenerarTerminales g = abrir(f, "Generar Terminales", FormaGenerarTerminales.class);
		// Generating terminals with amount 4 adds the row checked next.
		enEdt(() -> { ((JTextField) campo(g, "textMonto")).setText("4"); boton(g, "Aceptar").doClick(); return null; });
		assertEquals("000023", f.apuestas.get(1).recuperarNumero());
		enEdt(() -> {
			f.tableApuesta.setRowSelectionInterval(1, 1);
			// A two-click MOUSE_CLICKED event on the selected row opens the amount-change dialog.
			f.tableApuesta.dispatchEvent(new MouseEvent(f.tableApuesta, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 30, 2, false));
			return null;
		});
		FormaCambiarMonto c = ventana(FormaCambiarMonto.class);
		enEdt(() -> { ((JTextField) campo(c, "textMonto")).setText("6"); boton(c, "Aceptar").doClick(); return null; });
		assertEquals(6f, f.apuestas.get(1).recuperarMonto(), 0);
		// The total is 10 + 6 = 16. After the row of 10 is removed below, only 6.00 remains.
		assertEquals("Total : 16.00", ((JLabel) campo(f, "etiquetaTotal")).getText());
		enEdt(() -> { f.tableApuesta.setRowSelectionInterval(0, 0); menu(f, "Eliminar Apuesta").doClick(); return null; });
		assertEquals(1, f.tableApuesta.getRowCount());
		assertEquals("Total : 6.00", ((JLabel) campo(f, "etiquetaTotal")).getText());
	}

	@Test
	public void copiaApuestasAOtroSorteoConSuNumeroYComplemento() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		apostar(f, "123,45", "5", 0);
		// el triple toma el monto de triple y el terminal el de terminal
		copiar(f, 0, "9", "7");
		// Switching to the animal type changes the draw list that the next apostar and copy use,
		// so rows 4 and 5 belong to draw 6.
		enEdt(() -> { f.menuLoteriaSeleccionarTipoAnimal.doClick(); return null; });
		apostar(f, "01", "3", 0);
		copiar(f, 2, "0", "0");
		assertEquals("0000123", f.apuestas.get(2).recuperarNumero());
		assertEquals(2, f.apuestas.get(3).recuperarSorteoId());
		assertEquals("000045", f.apuestas.get(3).recuperarNumero());
		assertEquals(9f, f.apuestas.get(2).recuperarMonto(), 0);
		assertEquals(7f, f.apuestas.get(3).recuperarMonto(), 0);
		assertEquals("000101", f.apuestas.get(5).recuperarNumero());
		assertEquals(6, f.apuestas.get(5).recuperarSorteoId());
		assertEquals("CAR", f.tableApuesta.getValueAt(5, 2));
		int correlativo = grabar(f);
		// All six rows are accepted, so the stored ticket has six bets.
		assertEquals(6, servidor.tickets.get(correlativo - 1).apuestas.size());
	}

	@Test
	public void ticketMiniYResumidoCambianElTextoDelTicket() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		f.menuTicketMini.setSelected(true);
		// mini and resumido are read back from textoTicket, which grabar fills with the sent
		// ticket's text.
		vender(f, "123,45", "5", 0);
		String mini = textoTicket;
		f.menuTicketResumido.setSelected(true);
		vender(f, "123,45", "5", 0);
		String resumido = textoTicket;
		// The server's text for mini leaves out the agency header. The resumido text keeps the
		// header but puts each draw's bets on that draw's own line, after a colon.
		assertTrue(mini, !mini.contains("Agencia Ejemplo") && mini.contains("Triple A 12M\r\n  123 x 5.00\r\n  45 x 5.00\r\nTotal: 10.00"));
		assertTrue(resumido, resumido.contains("Agencia Ejemplo") && resumido.contains("Triple A 12M:  123 x 5.00  45 x 5.00\r\nTotal: 10.00"));
	}

	/** Copia las apuestas del sorteo de origen escogido al primer sorteo de destino, con esos montos. */
	private void copiar(FormaTaquilla f, int origen, String triple, String terminal) throws Exception
	{
		FormaCopiarApuesta c = abrir(f, "Copiar Apuestas", FormaCopiarApuesta.class);
		enEdt(() -> {
			((javax.swing.JTextField) campo(c, "textMontoTriple")).setText(triple);
			((javax.swing.JTextField) campo(c, "textMontoTerminal")).setText(terminal);
			((javax.swing.JList<?>) campo(c, "listOrigen")).setSelectedIndex(origen);
			((javax.swing.JTable) campo(c, "tableDestino")).setValueAt(true, 0, 0);
			boton(c, "Copiar").doClick();
			return null;
		});
	}
}
