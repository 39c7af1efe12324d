/*
 * Tests the balance-recharge window and the bank setup of the taquilla. The first test searches a
 * user, has bad amounts refused, confirms recharges and watches the balance grow from 100 to 125
 * to 135. The second test adds a bank, makes it the default, deletes banks from two windows and
 * finally checks the messages shown when no bank is left. Both tests change the same server
 * records, and the first relies on the seeded bank that the second deletes.
 */
package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/** Recarga de saldo a un usuario final y bancos de la taquilla. */
public class FormaVentaSaldoTest extends Pantalla
{
	private static void escribir(Object forma, String campo, String texto) throws Exception
	{
		enEdt(() -> { ((JTextField) campo(forma, campo)).setText(texto); return null; });
	}

	/**
	 * doClick runs inside enEdt, so the search has finished and the balance field is filled before
	 * it is read. An empty criterion opens a modal message and would block that call, which is why
	 * that case runs on its own thread.
	 */
	private static String buscar(FormaVentaSaldo v, String criterio) throws Exception
	{
		escribir(v, "textBusqueda", criterio);
		enEdt(() -> { boton(v, "Buscar").doClick(); return null; });
		return ((JTextField) campo(v, "textCantidadSaldo")).getText();
	}

	@Test
	public void recargaElSaldoDeUnUsuario() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		FormaVentaSaldo v = abrir(f, "Recarga de Saldo", FormaVentaSaldo.class);
		assertEquals("100.00", buscar(v, "12345678"));
		assertEquals("Ana Pérez", ((JTextField) campo(v, "textNombreText")).getText());
		// An amount of 0.5 is refused with this message. The server would also refuse any recharge
		// under 1.
		escribir(v, "textMontoRecarga", "0.5");
		pulsar(boton(v, "Recargar"));
		assertEquals("El monto no puede ser negativo.", mensaje());
		// A comma as the decimal separator is not accepted.
		escribir(v, "textMontoRecarga", "1,5");
		pulsar(boton(v, "Recargar"));
		assertEquals("El monto no es válido.", mensaje());
		escribir(v, "textMontoRecarga", "25");
		pulsar(boton(v, "Recargar"));
		// OK on the confirmation lets the recharge go through, and its success notice follows.
		assertTrue(mensaje(JOptionPane.OK_OPTION).startsWith("¿Está seguro de recargar saldo a la cuenta?"));
		assertEquals("La recarga se ha realizado con éxito.", mensaje());
		assertEquals("125.00", buscar(v, "12345678"));
		// Débito con el banco que el diálogo de opciones muestra, guardado sin tocar la lista
		// (agregaEscogeYEliminaBancos, que borra los bancos, corre después en el orden fijo de JUnit)
		pulsar(campo(v, "subMenuConfigTaquilla"));
		FormaConfigurarTaquillaRecarga c = ventana(FormaConfigurarTaquillaRecarga.class);
		String url = System.getProperty("taquilla.url");
		// Nothing answers on port 1, so saving the default bank fails. The saved url is then put
		// back so the retry succeeds.
		System.setProperty("taquilla.url", "http://127.0.0.1:1/");
		pulsar(boton(c, "Guardar"));
		assertEquals("Ha ocurrido un error al establecer el banco por defecto.", mensaje());
		System.setProperty("taquilla.url", url);
		pulsar(boton(c, "Guardar"));
		assertEquals("Cambios guardados con éxito.", mensaje());
		// The second payment form is paid through a bank, so it relies on the default bank saved
		// just above.
		enEdt(() -> { ((JComboBox<?>) campo(v, "comboFormaPago")).setSelectedIndex(1); return null; });
		escribir(v, "textNumDocumento", "778899");
		escribir(v, "textMontoRecarga", "10");
		pulsar(boton(v, "Recargar"));
		mensaje(JOptionPane.OK_OPTION);
		assertEquals("La recarga se ha realizado con éxito.", mensaje());
		// 125 + 10 gives 135.00.
		assertEquals("135.00", buscar(v, "12345678"));
		new Thread(() -> { try { buscar(v, ""); } catch (Exception e) {} }).start();
		assertEquals("Debe ingresar un criterio de búsqueda.", mensaje());
	}

	@Test
	public void agregaEscogeYEliminaBancos() throws Exception
	{
		FormaTaquilla f = entrar("1caja", "clave123");
		FormaVentaSaldo v = abrir(f, "Recarga de Saldo", FormaVentaSaldo.class);
		// The window is built directly on the event thread, without the menu, so that its combo
		// can be read at once.
		FormaConfigurarTaquillaRecarga c = enEdt(() -> new FormaConfigurarTaquillaRecarga(v));
		JComboBox<?> bancos = campo(c, "comboBancos");
		assertEquals("1-Banco Ejemplo - 0102-0000-11", bancos.getSelectedItem());

		pulsar(boton(c, "Agregar Nuevo Banco"));
		FormaAgregarNuevoBancoTaquilla a = ventana(FormaAgregarNuevoBancoTaquilla.class);
		pulsar(boton(a, "Agregar banco"));
		assertEquals("Debe ingresar el nombre del banco y el número de cuenta.", mensaje());
		escribir(a, "txtNuevoBancoNombre", "Banco Nuevo");
		escribir(a, "txtNuevoBancoNumero", "0105-1234");
		pulsar(boton(a, "Agregar banco"));
		assertEquals("El banco se ha agregado con éxito", mensaje());
		FormaConfigurarTaquillaRecarga d = ventana(FormaConfigurarTaquillaRecarga.class);
		JComboBox<?> nuevos = campo(d, "comboBancos");
		// The server gives a new bank the highest existing id plus one, so the new bank gets id 2
		// and appears second.
		assertEquals(2, nuevos.getItemCount());
		enEdt(() -> { nuevos.setSelectedIndex(1); return null; });
		pulsar(boton(d, "Guardar"));
		assertEquals("Cambios guardados con éxito.", mensaje());
		FormaConfigurarTaquillaRecarga g = enEdt(() -> new FormaConfigurarTaquillaRecarga(v));
		assertEquals("2-Banco Nuevo - 0105-1234", ((JComboBox<?>) campo(g, "comboBancos")).getSelectedItem());
		enEdt(() -> { g.dispose(); return null; });

		// se elimina primero el banco por defecto; una segunda ventana lo sigue mostrando y al
		// eliminarlo otra vez el servidor lo rechaza
		FormaEliminarBancoTaquilla otra = enEdt(FormaEliminarBancoTaquilla::new);
		for (int banco = 0; banco < 2; banco++)
		{
			FormaEliminarBancoTaquilla e = enEdt(FormaEliminarBancoTaquilla::new);
			// Index 1 selects bank 2, the current default, in both windows.
			if (banco == 0) enEdt(() -> { ((JComboBox<?>) campo(e, "comboBancos")).setSelectedIndex(1); ((JComboBox<?>) campo(otra, "comboBancos")).setSelectedIndex(1); return null; });
			pulsar(boton(e, "Eliminar banco"));
			assertEquals("¿Está seguro de eliminar el banco seleccionado?", mensaje(JOptionPane.YES_OPTION));
			assertEquals("El banco se ha eliminado con éxito", mensaje());
			if (banco == 0)
			{
				// el banco por defecto ya no está: se guarda el que muestra el combo
				pulsar(boton(ventana(FormaConfigurarTaquillaRecarga.class), "Guardar"));
				assertEquals("Cambios guardados con éxito.", mensaje());
				assertEquals(1, FormaConfigurarTaquillaRecarga.finalBancoTaquillaID);
				// Bank 2 no longer exists, so the server refuses to delete it again. Waiting 20 ×
				// 50 ms for a message that should not come checks that no second message follows
				// the error.
				pulsar(boton(otra, "Eliminar banco"));
				mensaje(JOptionPane.YES_OPTION);
				assertEquals("Ha ocurrido un error al eliminar el banco de la taquilla.", mensaje());
				assertNull(mensaje(JOptionPane.OK_OPTION, 20));
			}
			cerrarVentanas();
		}
		// invokeLater is used because, with no bank left, the constructor opens a modal notice
		// that mensaje() must close.
		javax.swing.SwingUtilities.invokeLater(FormaEliminarBancoTaquilla::new);
		assertTrue(mensaje().startsWith("No existe banco configurado para esta taquilla."));
		pulsar(boton(ventana(FormaEliminarBancoTaquilla.class), "Eliminar banco"));
		assertEquals("Debe seleccionar un banco.", mensaje());
		FormaVentaSaldo w = abrir(f, "Recarga de Saldo", FormaVentaSaldo.class);
		JComboBox<?> formaPago = campo(w, "comboFormaPago");
		// Choosing bank payment when the taquilla has no bank is refused with a modal message, so
		// the selection is made without waiting.
		javax.swing.SwingUtilities.invokeLater(() -> formaPago.setSelectedIndex(1));
		assertTrue(mensaje().startsWith("No se permite realizar la recarga por este método."));
	}
}
