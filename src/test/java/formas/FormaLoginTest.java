/*
 * Tests the login path and the main window it opens. A valid login sets the static taquilla_id and
 * enables menus by the user's permissions. A wrong or too-short password is answered by a message,
 * and the login window stays open. An update check with a replaced AES key is refused as a bad
 * signature. When the user file path is a folder, the login still succeeds without showing a
 * dialog.
 */
package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import comun.AES;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

/** Entrada al programa: login, actualización y ventana principal con los permisos del usuario. */
public class FormaLoginTest extends Pantalla
{
	@Test
	public void entraYAbreLaVentanaPrincipalConSusPermisos() throws Exception
	{
		FormaTaquilla f = entrar("2ventas", "ventas1");
		assertEquals(2, programa.Taquilla.taquilla_id);
		assertTrue(f.menuTicketGrabar.isEnabled());
		// The sorteo list is loaded at login; its first entry's descripcion comes from the test
		// data.
		assertEquals("Triple A 12M", f.taquilla.sorteo.get(0).recuperarDescripcion());
		assertTrue(menu(f, "Consultar").isEnabled());
		// 2ventas may consult tickets but not pay or copy them, so these two menus stay disabled.
		assertFalse(menu(f, "Pagar").isEnabled());
		assertFalse(menu(f, "Copiar Ticket").isEnabled());
	}

	@Test
	public void claveEquivocadaMuestraElMensajeDelServidorYSeQuedaEnElLogin() throws Exception
	{
		// The refusal text comes from the server. This user name in upper case and a wrong
		// password are still answered, and the login window stays visible.
		FormaLogin login = escribirLogin("1CAJA", "otraclave");
		assertEquals("Usuario o credencial no válidos", mensaje());
		assertTrue(login.isShowing());
	}

	@Test
	public void claveCortaNoSeEnvia() throws Exception
	{
		escribirLogin("1caja", "1234");
		// A 4-character password is refused locally against the 5-character minimum, before any
		// request is sent.
		assertEquals("La credencial debe tener al menos 5 caracteres", mensaje());
	}

	@Test
	public void firmaEquivocadaEsRechazada() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		// Swapping in an AES object built on another key makes the update's signature check fail.
		// FormaActualizacion runs on its own thread so this thread can read the dialog.
		f.taquilla.aes = new AES("0123456789abcdef");
		new Thread(() -> new FormaActualizacion(f.taquilla)).start();
		assertEquals("Firma no válida", mensaje());
	}

	@Test
	public void sinPoderGuardarElUsuarioEntraUnaSolaVez() throws Exception
	{
		File usuario = new File(programa.Taquilla.RUTA_ARCHIVO_USUARIO_CREDENCIAL);
		usuario.delete();
		// una carpeta en su lugar: el archivo del usuario no se puede escribir
		usuario.mkdir();
		try
		{
			entrar("1caja", "clave123");
			// Null means no dialog appeared, so the failed save does not interrupt the login.
			assertNull(mensaje(JOptionPane.OK_OPTION, 20));
		}
		finally
		{
			usuario.delete();
		}
	}
}
