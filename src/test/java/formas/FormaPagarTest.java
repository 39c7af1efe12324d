/*
 * Tests the ticket lookup and payment flow, the results window and the cash summary, using tickets
 * sold in each test through vender. Payment checks the validation code first, then whether the
 * ticket is already paid, and whether it is a winner. The cash summary is read before and after a
 * sale-and-pay sequence, and the totals are compared by their differences, so figures left by
 * earlier tests do not matter.
 */
package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** Consulta y pago de tickets, resultados y cuadre de caja. */
public class FormaPagarTest extends Pantalla
{
	/**
	 * Takes the validation code from the test server's ticket list at index correlativo - 1, which
	 * requires correlativos to start at 1 and follow list order.
	 */
	private static String codigo(int correlativo)
	{
		return servidor.tickets.get(correlativo - 1).codigo;
	}

	/**
	 * Opens a fresh FormaPagar, fills the ticket number and validation code, presses Pagar and
	 * returns the resulting dialog text.
	 */
	private static String pagar(FormaTaquilla f, String correlativo, String codigo) throws Exception
	{
		FormaPagar p = abrir(f, "Pagar", FormaPagar.class);
		enEdt(() -> {
			((JTextField) campo(p, "textTicketCorrelativo")).setText(correlativo);
			((JTextField) campo(p, "textValidacion")).setText(codigo);
			return null;
		});
		pulsar(boton(p, "Pagar"));
		return mensaje();
	}

	@Test
	public void consultaElEstadoYElTextoDeUnTicket() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		int ganador = vender(f, "123", "1", 0);
		int perdedor = vender(f, "124", "1", 0);
		FormaConsultar c = abrir(f, "Consultar", FormaConsultar.class);
		JTextField numero = campo(c, "textTicketCorrelativo");
		for (int ticket : new int[] {ganador, perdedor})
		{
			// Consultar is called directly on the event thread after setting the number, so the
			// fields are filled when the assertions read them.
			enEdt(() -> { numero.setText(String.valueOf(ticket)); c.Consultar(); return null; });
			assertEquals(ticket == ganador ? "GANADOR" : "ACTIVO", ((JTextField) campo(c, "textEstado")).getText());
			assertTrue(((JTextArea) campo(c, "textAreaTicket")).getText().contains("Ticket: " + ticket + "\r\n"));
		}
		assertTrue(((JTextArea) campo(c, "textAreaTicketGanador")).getText().isEmpty());
		// Consultar runs through a separate thread, so the test thread is not blocked while the
		// dialog is open and can read it.
		new Thread(() -> { try { enEdt(() -> { c.Consultar(); return null; }); } catch (Exception e) {} }).start();
		assertEquals("El Ticket no puede estar en Blanco", mensaje());
	}

	@Test
	public void pagaUnGanadorUnaSolaVez() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		int ganador = vender(f, "23", "2", 1, 0);
		int perdedor = vender(f, "124", "1", 0);
		// A wrong code is refused before the payment is made, so the next call can still pay the
		// ticket.
		assertEquals("El código de validación no es válido", pagar(f, String.valueOf(ganador), "000000"));
		assertEquals("Ticket " + ganador + " pagado: 120.00", pagar(f, String.valueOf(ganador), codigo(ganador)));
		// Paying the same ticket again with the correct code is refused.
		assertEquals("El Ticket ya fue pagado", pagar(f, String.valueOf(ganador), codigo(ganador)));
		assertEquals("El Ticket no es ganador", pagar(f, String.valueOf(perdedor), codigo(perdedor)));
		// An empty ticket number is refused even with a valid code.
		assertEquals("El Ticket no puede estar en Blanco", pagar(f, "", codigo(perdedor)));
	}

	@Test
	public void muestraLosResultadosDelGrupo() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		FormaResultado r = abrir(f, "Resultados", FormaResultado.class);
		JTable tabla = campo(r, "tableResultados");
		// Waits for at least three result rows. Row 0 is a closed sorteo with result 123, and row
		// 2 is still pending.
		esperar(() -> tabla.getRowCount() >= 3);
		assertEquals("Triple A 12M", tabla.getValueAt(0, 1));
		assertEquals("123", tabla.getValueAt(0, 2));
		assertEquals("Cerrado", tabla.getValueAt(0, 3));
		assertEquals("Pendiente", tabla.getValueAt(2, 3));
		assertTrue(((String) campo(r, "textoResultado")).contains("Triple B 12M: 777"));
	}

	private static float cifra(String texto, String nombre)
	{
		// Returns the first number after "nombre: ", for example "Saldo: -12.5" gives -12.5.
		// nombre goes into the pattern unquoted, so it must not contain regex metacharacters.
		Matcher m = Pattern.compile(nombre + ": (-?[0-9.]+)").matcher(texto);
		// The whole text is the failure message, so a missing label shows what the summary did
		// contain.
		assertTrue(texto, m.find());
		return Float.parseFloat(m.group(1));
	}

	/** Abre el cuadre de caja y espera su texto. */
	private static FormaCuadreCaja cuadre(FormaTaquilla f) throws Exception
	{
		FormaCuadreCaja c = abrir(f, "Cuadre de Caja", FormaCuadreCaja.class);
		JTextArea texto = campo(c, "textArea");
		esperar(() -> !texto.getText().isEmpty());
		return c;
	}

	@Test
	public void elCuadreSumaVentasYPagos() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		FormaCuadreCaja primero = cuadre(f);
		String antes = ((JTextArea) campo(primero, "textArea")).getText();
		enEdt(() -> { primero.dispose(); return null; });
		int ganador = vender(f, "777", "1", 1);
		vender(f, "778", "3", 1);
		pagar(f, String.valueOf(ganador), codigo(ganador));
		FormaCuadreCaja c = cuadre(f);
		JTextArea texto = campo(c, "textArea");
		// Ventas grows by 4 for the two sales and Pagados by 600 for the paid winner, so Saldo
		// drops by 600 - 4 = 596.
		assertEquals(cifra(antes, "Ventas") + 4, cifra(texto.getText(), "Ventas"), 0.001);
		assertEquals(cifra(antes, "Pagados") + 600, cifra(texto.getText(), "Pagados"), 0.001);
		assertEquals(cifra(antes, "Saldo") - 596, cifra(texto.getText(), "Saldo"), 0.001);

		JComboBox<?> anoDesde = campo(c, "comboAnoDesde"), anoHasta = campo(c, "comboAnoHasta");
		// Changing a date combo clears the report text until Consultar is pressed again.
		enEdt(() -> { anoDesde.setSelectedIndex(0); return null; });
		assertEquals("", texto.getText());
		// Desde at index 1 with Hasta at index 0 is refused as an invalid range when Consultar is
		// pressed.
		enEdt(() -> { anoHasta.setSelectedIndex(0); anoDesde.setSelectedIndex(1); return null; });
		pulsar(boton(c, "Consultar"));
		assertEquals("El Rango de Fecha no es Valido", mensaje());
	}
}
