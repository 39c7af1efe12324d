/*
 * Drives the interactive-bets window of a logged-in taquilla through its buttons and dialogs. The
 * first test starts from a pool of three pending bets, checks that approving needs a selected row,
 * that an approved bet prints a ticket and updates the last-ticket label, and that annulling
 * removes a row. The second test forces Taquilla.status_conexion to 1 and checks that the window
 * warns about the link and stops its polling timer.
 */
package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.Test;

import programa.Taquilla;

/** Apuestas de taquillas interactivas: aprobarlas como ticket de esta taquilla o anularlas. */
public class FormaConsultarApuestasInteractivoTest extends Pantalla
{
	/**
	 * Waits for the table to reach exactly this row count, then asserts it, so a mismatch fails
	 * showing the expected and actual counts.
	 */
	private static void esperarFilas(JTable tabla, int filas) throws Exception
	{
		esperar(() -> tabla.getRowCount() == filas);
		assertEquals(filas, tabla.getRowCount());
	}

	@Test
	public void apruebaUnaApuestaYAnulaOtra() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		FormaConsultarApuestasInteractivo d = abrir(f, "Apuestas de Taquillas Interactivas", FormaConsultarApuestasInteractivo.class);
		JTable pool = campo(d, "poolImpresion");
		esperarFilas(pool, 3);
		// String.valueOf compares the cell by its text, whatever object type the model stores in
		// column 3.
		assertEquals("7.0", String.valueOf(pool.getValueAt(0, 3)));
		pulsar(boton(d, "Aprobar Apuesta"));
		// With no row selected, approval stops at this message before any confirmation is asked.
		assertEquals("Debe seleccionar una apuesta.", mensaje());

		enEdt(() -> { pool.setRowSelectionInterval(0, 0); return null; });
		pulsar(boton(d, "Aprobar Apuesta"));
		assertEquals("¿Está seguro de aprobar la apuesta seleccionada?", mensaje(JOptionPane.YES_OPTION));
		// mientras se envía se escoge otra fila sin aprobarla: la que sale del pool es la aprobada
		enEdt(() -> { pool.setRowSelectionInterval(1, 1); return null; });
		pulsar(boton(d, "Aprobar Apuesta"));
		// Declining the second confirmation leaves row 1 in the pool.
		mensaje(JOptionPane.NO_OPTION);
		FormaTicketImprimir t = ventana(FormaTicketImprimir.class);
		cerrarAvisoImpresion();
		assertTrue(t.textAreaTicket.getText().contains("321 x 5.00"));
		// The correlativo of the newest ticket the test server recorded, that is, the approved
		// bet, must appear in the main window's label.
		int correlativo = servidor.tickets.get(servidor.tickets.size() - 1).correlativo;
		assertEquals("Últ. Ticket: " + correlativo, ((javax.swing.JLabel) campo(f, "etiquetaTicketCorrelativo")).getText());
		esperarFilas(pool, 2);
		// Two rows are left and the first is "2": the bet approved first is gone, while the row
		// picked during sending is kept.
		assertEquals("2", pool.getValueAt(0, 0));

		enEdt(() -> { pool.setRowSelectionInterval(0, 0); return null; });
		pulsar(boton(d, "Anular Apuesta"));
		assertEquals("¿Está seguro de anular la apuesta seleccionada?", mensaje(JOptionPane.YES_OPTION));
		esperarFilas(pool, 1);
		// Annulling "2" leaves only "3", so annulment takes out the selected row.
		assertEquals("3", pool.getValueAt(0, 0));
	}

	@Test
	public void sinEnlaceAvisaYNoSigueConsultando() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		// en el mismo paso del hilo de eventos, para que ninguna otra consulta restablezca el enlace antes
		javax.swing.SwingUtilities.invokeLater(() -> { Taquilla.status_conexion = 1; menu(f, "Apuestas de Taquillas Interactivas").doClick(); });
		assertEquals("Problemas con el enlace. Verifique su conexión a internet.", mensaje());
		// status_conexion is static and shared, so it is reset here before later tests log in.
		Taquilla.status_conexion = 0;
		// No handle to the window is returned here, so every open interactive-bets window is found
		// and each timerCheckApuestas must stop.
		for (Window w : Window.getWindows())
		{
			if (!(w instanceof FormaConsultarApuestasInteractivo)) continue;
			Timer timer = campo(w, "timerCheckApuestas");
			esperar(() -> !timer.isRunning());
			assertFalse(timer.isRunning());
		}
	}
}
