package formas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;

import programa.Taquilla;
import servidor.ServidorCentral;

/**
 * Base de las pruebas: arranca el servidor sustituto de stubs/, entra al programa como lo haría
 * el usuario y ofrece cómo leer y cerrar los mensajes y ventanas que aparecen.
 */
public abstract class Pantalla
{
	protected static ServidorCentral servidor;

	/** Un solo servidor para todas las pruebas: las sesiones de formas que siguen vivas no caducan. */
	@BeforeClass
	public static void iniciarServidor() throws Exception
	{
		// @BeforeClass runs once per test class, and every subclass shares this field, so the
		// server starts once per JVM.
		if (servidor != null) return;
		// Port 0 lets the system pick a free port. The data path is relative to basedir, ".." by
		// default.
		servidor = ServidorCentral.iniciar(0, new File(System.getProperty("basedir", ".."), "stubs/datos.txt").getPath());
		System.setProperty("taquilla.url", "http://127.0.0.1:" + servidor.puerto() + "/");
	}

	@After
	public void cerrarVentanas() throws Exception
	{
		enEdt(() -> {
			// Windows left from one test would otherwise be found by ventana() in the next.
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	/** Espera hasta 10 s a que se cumpla la condición. */
	public static void esperar(java.util.function.BooleanSupplier condicion) throws Exception
	{
		// 200 × 50 ms = 10 s. Returns silently on timeout; callers assert afterwards.
		for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) Thread.sleep(50);
	}

	/** Ejecuta en el hilo de eventos y devuelve el resultado. */
	public static <T> T enEdt(Callable<T> accion) throws Exception
	{
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// invokeAndWait throws when called from the event thread, so these helpers are for the
		// test thread only.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				r.set(accion.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		// Rethrows on the test thread so a failure inside the event thread fails the test.
		if (error.get() != null) throw error.get();
		return r.get();
	}

	/** Pulsa sin esperar: lo que abra un diálogo modal se lee después con mensaje(). */
	public static void pulsar(AbstractButton boton)
	{
		// invokeLater keeps a modal dialog opened by the click from blocking the test thread.
		SwingUtilities.invokeLater(boton::doClick);
	}

	public static <T extends Component> List<T> componentes(Container c, Class<T> tipo)
	{
		List<T> lista = new ArrayList<>();
		for (Component hijo : c.getComponents())
		{
			if (tipo.isInstance(hijo)) lista.add(tipo.cast(hijo));
			// Depth-first in component order, so get(0) is the first match in that order.
			if (hijo instanceof Container) lista.addAll(componentes((Container) hijo, tipo));
		}
		return lista;
	}

	public static AbstractButton boton(Container c, String texto)
	{
		for (AbstractButton b : componentes(c, AbstractButton.class)) if (texto.equals(b.getText())) return b;
		throw new AssertionError("No hay botón " + texto);
	}

	public static javax.swing.JMenuItem menu(FormaTaquilla f, String texto)
	{
		// Only the direct items of each top-level menu are searched, not those of submenus.
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++)
		{
			for (Component c : f.getJMenuBar().getMenu(i).getMenuComponents())
			{
				if (c instanceof javax.swing.JMenuItem && texto.equals(((javax.swing.JMenuItem) c).getText())) return (javax.swing.JMenuItem) c;
			}
		}
		throw new AssertionError("No hay menú " + texto);
	}

	/** Abre una forma desde el menú de la ventana principal, como el usuario. */
	public static <T extends Window> T abrir(FormaTaquilla f, String menu, Class<T> tipo) throws Exception
	{
		pulsar(menu(f, menu));
		return ventana(tipo);
	}

	/** Espera una ventana visible de la clase dada. */
	public static <T extends Window> T ventana(Class<T> tipo) throws Exception
	{
		esperar(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> tipo.isInstance(w) && w.isShowing()));
		for (Window w : Window.getWindows()) if (tipo.isInstance(w) && w.isShowing()) return tipo.cast(w);
		fail("No apareció " + tipo.getSimpleName());
		return null;
	}

	/** Espera un JOptionPane, lo cierra con la respuesta dada y devuelve su texto. */
	public static String mensaje(int respuesta) throws Exception
	{
		// 300 × 50 ms = 15 s.
		String texto = mensaje(respuesta, 300);
		if (texto == null) fail("No apareció ningún mensaje");
		return texto;
	}

	/** Como mensaje(), pero espera a lo sumo intentos × 50 ms y devuelve null si no aparece ninguno. */
	public static String mensaje(int respuesta, int intentos) throws Exception
	{
		for (int i = 0; i < intentos; i++)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && !componentes((JDialog) w, JOptionPane.class).isEmpty())
				{
					JOptionPane pane = componentes((JDialog) w, JOptionPane.class).get(0);
					// Setting the value closes a dialog built by JOptionPane's show methods with
					// that answer.
					SwingUtilities.invokeAndWait(() -> pane.setValue(respuesta));
					// Waits until it is gone so the next call does not read the same dialog again.
					esperar(() -> !w.isShowing());
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Sin impresora predeterminada el ticket avisa que no se pudo imprimir: ese aviso se cierra si aparece. */
	public static void cerrarAvisoImpresion() throws Exception
	{
		// 20 × 50 ms = 1 s. Only this notice is tolerated.
		String aviso = mensaje(JOptionPane.OK_OPTION, 20);
		if (aviso != null) assertEquals("No se pudo Imprimir el Ticket", aviso);
	}

	public static String mensaje() throws Exception
	{
		return mensaje(JOptionPane.OK_OPTION);
	}

	/** Lee un campo privado de una forma. */
	@SuppressWarnings("unchecked")
	public static <T> T campo(Object forma, String nombre) throws Exception
	{
		// getDeclaredField only looks in the form's own class, not its superclasses.
		java.lang.reflect.Field f = forma.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return (T) f.get(forma);
	}

	/** Escoge los sorteos (índices de la lista), escribe número y monto y agrega la apuesta. */
	public static void apostar(FormaTaquilla f, String numero, String monto, int... sorteos) throws Exception
	{
		enEdt(() -> {
			// The first list in the form is the draw list. No indices clear the selection.
			componentes(f, javax.swing.JList.class).get(0).setSelectedIndices(sorteos);
			f.textNumero.setText(numero);
			f.textMonto.setText(monto);
			f.agregarApuesta();
			return null;
		});
	}

	/** Vende un ticket con esa apuesta; sin impresora, el aviso de impresión se cierra. Devuelve su correlativo. */
	public static int vender(FormaTaquilla f, String numero, String monto, int... sorteos) throws Exception
	{
		apostar(f, numero, monto, sorteos);
		return grabar(f);
	}

	/** El texto que mostró el último ticket grabado. */
	protected static String textoTicket;

	/** Graba el ticket de la ventana principal, espera su diálogo y lo cierra. Devuelve el correlativo del último ticket. */
	public static int grabar(FormaTaquilla f) throws Exception
	{
		// Read before sending: a sale with a client id is not printed, so no print notice follows.
		boolean imprime = f.textSMSCedula.getText().isEmpty();
		// enviarTicket shows modal windows, so it runs on its own thread.
		new Thread(f::enviarTicket).start();
		textoTicket = ventana(FormaTicketImprimir.class).textAreaTicket.getText();
		if (imprime) cerrarAvisoImpresion();
		for (Window w : Window.getWindows()) if (w instanceof FormaTicketImprimir) w.dispose();
		// The last ticket in the server list; if the sale added none, this is an earlier ticket.
		return servidor.tickets.get(servidor.tickets.size() - 1).correlativo;
	}

	/** Arranca el programa como Taquilla.main y escribe identidad y clave en la forma de entrada. */
	public static FormaLogin escribirLogin(String identidad, String clave) throws Exception
	{
		// Started on its own thread so the test thread can go on to find the login window.
		new Thread(Taquilla::new).start();
		FormaLogin login = ventana(FormaLogin.class);
		enEdt(() -> {
			// JPasswordField is itself a JTextField, so it is told apart by type: it gets the key,
			// every other field the identity.
			for (JTextField t : componentes(login, JTextField.class)) t.setText(t instanceof JPasswordField ? clave : identidad);
			return null;
		});
		// The login form's first button is the one that submits.
		pulsar(componentes(login, AbstractButton.class).get(0));
		return login;
	}

	/** Entra con el usuario dado y espera la ventana principal. */
	public static FormaTaquilla entrar(String identidad, String clave) throws Exception
	{
		escribirLogin(identidad, clave);
		FormaTaquilla f = ventana(FormaTaquilla.class);
		assertNotNull(f);
		return f;
	}
}
