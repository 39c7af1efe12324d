/*
 * Exercises the tools menu of the main window. It covers password change, with each refusal
 * message, a login with the old password failing, and the new one working. It also checks that
 * ticket settings persist across a new login, that the connection check reports a reachable and an
 * unresolvable host and stops when closed, and that the calculator multiplies. The password test
 * ends by restoring clave123, so other tests can still log in as 1caja.
 */
package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

import org.junit.Test;

/** Cambio de clave, configuración del ticket, comprobación de conexión y calculadora. */
public class FormaHerramientasTest extends Pantalla
{
	/**
	 * Opens a fresh FormaCambioClave, fills the current, new and confirmation fields on the event
	 * thread, presses Guardar and returns the text of the dialog that follows.
	 */
	private static String cambiarClave(FormaTaquilla f, String actual, String nueva, String confirmacion) throws Exception
	{
		FormaCambioClave c = abrir(f, "Cambio de Clave", FormaCambioClave.class);
		enEdt(() -> {
			((JPasswordField) campo(c, "textCredencialActual")).setText(actual);
			((JPasswordField) campo(c, "textCredencial")).setText(nueva);
			((JPasswordField) campo(c, "textConfirmacion")).setText(confirmacion);
			return null;
		});
		pulsar(boton(c, "Guardar"));
		return mensaje();
	}

	@Test
	public void cambiaLaClaveYLaNuevaEsLaQueEntra() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		// Refusals are checked in this order: a mismatched confirmation, a new password of 3
		// characters against the 5 minimum, then a wrong current password. Only the last call
		// changes the password.
		assertEquals("La clave nueva no coincide con la confirmación.", cambiarClave(f, "clave123", "nueva123", "nueva124"));
		assertEquals("La clave nueva debe tener al menos 5 caracteres.", cambiarClave(f, "clave123", "abc", "abc"));
		assertEquals("La clave actual no es válida", cambiarClave(f, "otra1234", "nueva123", "nueva123"));
		assertEquals("La clave se cambió con éxito", cambiarClave(f, "clave123", "nueva123", "nueva123"));
		cerrarVentanas();
		// After the change, the old password must be rejected at login with the server's message.
		escribirLogin("1caja", "clave123");
		assertEquals("Usuario o credencial no válidos", mensaje());
		cerrarVentanas();
		f = entrar("1caja", "nueva123");
		// Changes the password back so that later tests logging in with clave123 still work.
		assertEquals("La clave se cambió con éxito", cambiarClave(f, "nueva123", "clave123", "clave123"));
	}

	@Test
	public void laConfiguracionDelTicketSeGuardaYVuelveConElLogin() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		FormaConfiguracionTicket c = abrir(f, "Configuración del Ticket", FormaConfiguracionTicket.class);
		enEdt(() -> {
			((JComboBox<?>) campo(c, "comboLineasAbajo")).setSelectedIndex(7);
			((JComboBox<?>) campo(c, "comboComprimirImpresora")).setSelectedIndex(1);
			return null;
		});
		pulsar(boton(c, "Guardar"));
		esperar(() -> !c.isShowing());
		assertEquals(7, f.taquilla.lineas_abajo);
		cerrarVentanas();
		// A new login must bring the saved settings back from storage, both on the taquilla object
		// and in a newly opened form.
		FormaTaquilla g = entrar("1caja", "clave123");
		assertEquals(7, g.taquilla.lineas_abajo);
		FormaConfiguracionTicket d = abrir(g, "Configuración del Ticket", FormaConfiguracionTicket.class);
		assertEquals(7, ((JComboBox<?>) campo(d, "comboLineasAbajo")).getSelectedIndex());
		assertEquals(1, ((JComboBox<?>) campo(d, "comboComprimirImpresora")).getSelectedIndex());
	}

	@Test
	public void compruebaLaConexionConEstaMaquina() throws Exception
	{
		// The host to ping comes from the taquilla.ping system property, as the expected output
		// names it.
		System.setProperty("taquilla.ping", "127.0.0.1");
		FormaTaquilla f = entrar("2ventas", "ventas1");
		FormaPing p = abrir(f, "Comprobar Conexión", FormaPing.class);
		JTextArea texto = campo(p, "textAreaPing");
		esperar(() -> !texto.getText().isEmpty());
		// Expects one CRLF-terminated line: a two-digit, two-digit, four-digit date, any text, the
		// host and Responde OK.
		assertTrue(texto.getText(), texto.getText().matches("\\d\\d/\\d\\d/\\d{4} .* 127\\.0\\.0\\.1 Responde OK\r\n"));
		// cerrada con el botón de la ventana deja de hacer ping
		enEdt(() -> { p.dispatchEvent(new WindowEvent(p, WindowEvent.WINDOW_CLOSING)); return null; });
		// Gives the stopped timer 1.5 s in which a further tick would have run before its state is
		// checked.
		Thread.sleep(1500);
		assertFalse(((javax.swing.Timer) campo(p, "timer")).isRunning());
		// un nombre que no se resuelve se muestra como máquina que no responde
		System.setProperty("taquilla.ping", "servidor.invalid");
		JTextArea otro = campo(abrir(f, "Comprobar Conexión", FormaPing.class), "textAreaPing");
		esperar(() -> !otro.getText().isEmpty());
		assertTrue(otro.getText(), otro.getText().matches("\\d\\d/\\d\\d/\\d{4} .* servidor\\.invalid No responde\r\n"));
	}

	@Test
	public void laCalculadoraMultiplica() throws Exception
	{
		FormaTaquilla f = entrar("2ventas", "ventas1");
		FormaCalculadora c = abrir(f, "Calculadora", FormaCalculadora.class);
		for (String tecla : new String[] {"1", "2", "*", " ", "3", "="})
		{
			// la barra espaciadora al empezar un número no es un dígito
			if (tecla.equals(" ")) enEdt(() -> { c.getKeyListeners()[0].keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ')); return null; });
			else enEdt(() -> { boton(c, tecla).doClick(); return null; });
		}
		// Keys 1, 2, *, 3 and = give 12 × 3 = 36, displayed as the float text "36.0"; a space
		// counted as a digit would change this result.
		assertEquals("36.0", ((Label) campo(c, "pantalla")).getText());
	}
}
