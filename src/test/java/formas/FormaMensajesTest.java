/*
 * Tests the message list and sending. Logging in as 1caja shows an unread count in the main
 * window, and the listing marks read rows in column 3. Reading a message opens its detail, lowers
 * the count and marks the row read in a freshly opened listing. Sending succeeds for each of the
 * four recipients, and a blank title is refused.
 */
package formas;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** Listado y lectura de mensajes, aviso de mensajes nuevos y envío a cada destinatario. */
public class FormaMensajesTest extends Pantalla
{
	/**
	 * Opens the message list and waits until it has at least three rows loaded, so callers can
	 * index rows 0 and 1 safely.
	 */
	private static JTable listado(FormaTaquilla f) throws Exception
	{
		FormaMensajes m = abrir(f, "Listado de Mensajes", FormaMensajes.class);
		JTable tabla = campo(m, "tableMensajes");
		esperar(() -> tabla.getRowCount() >= 3);
		return tabla;
	}

	@Test
	public void leeUnMensajeQueQuedaMarcadoYElAvisoLoSigue() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		JLabel aviso = campo(f, "etiquetaMensaje");
		esperar(() -> aviso.getText().startsWith("Tiene"));
		// Three messages are known and two are unread; ultimo_mensaje holds 3 after login.
		assertEquals("Tiene 2 mensaje(s) sin leer", aviso.getText());
		assertEquals(3, f.taquilla.ultimo_mensaje);
		JTable tabla = listado(f);
		assertEquals("Nuevo horario", tabla.getValueAt(1, 2));
		// Row 0 is already read and row 1 is not; these values come from the Boolean Leído column.
		assertEquals(true, tabla.getValueAt(0, 3));
		assertEquals(false, tabla.getValueAt(1, 3));
		enEdt(() -> { tabla.setRowSelectionInterval(1, 1); return null; });
		// The Leer button is looked up in the listing's own window, reached through the table's
		// top-level ancestor.
		pulsar(boton((java.awt.Container) tabla.getTopLevelAncestor(), "Leer"));
		FormaMensajeDetalle d = ventana(FormaMensajeDetalle.class);
		assertEquals("El sorteo de las 12M cierra a las 11:55.", ((JTextArea) campo(d, "textAreaTexto")).getText());
		// Opening an unread message lowers the count from 2 to 1, and the main window's label
		// follows.
		esperar(() -> aviso.getText().equals("Tiene 1 mensaje(s) sin leer"));
		assertEquals("Tiene 1 mensaje(s) sin leer", aviso.getText());
		enEdt(() -> { ((java.awt.Window) tabla.getTopLevelAncestor()).dispose(); return null; });
		// The listing is closed and reopened, so the read mark must come from reloaded data rather
		// than the old table.
		assertEquals(true, listado(f).getValueAt(1, 3));
	}

	@Test
	public void enviaUnMensajeACadaDestinatario() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		for (String destino : new String[] {"Mensaje al Administrador", "Mensaje al Comercializador", "Mensaje a la Banca", "Mensaje al Distribuidor"})
		{
			FormaEnviarMensaje e = abrir(f, destino, FormaEnviarMensaje.class);
			enEdt(() -> { ((JTextField) campo(e, "textTitulo")).setText("Papel"); ((JTextArea) campo(e, "textAreaTexto")).setText("Falta papel"); return null; });
			pulsar(boton(e, "Enviar"));
			assertEquals("El Mensaje se envió con Exito", mensaje());
			// Each send closes its form before the next recipient's form is opened.
			esperar(() -> !e.isShowing());
		}
		FormaEnviarMensaje e = abrir(f, "Mensaje al Administrador", FormaEnviarMensaje.class);
		pulsar(boton(e, "Enviar"));
		// Pressing Enviar without filling anything must stop at the title check.
		assertEquals("El Titulo no puede estar en Blanco", mensaje());
	}
}
