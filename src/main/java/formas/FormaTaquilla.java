/*
 * Choosing a lottery type fills the draw list, and choosing draws fills the complement combo. The
 * Number and Amount fields then turn each entry into bets, one per number per selected draw. Bets
 * live in two index-aligned stores, the apuestas vector and the table model, so every add, remove
 * or amount change must touch both at the same row. Saving disables the save item and sends the
 * ticket from a SwingWorker. The reply is handled back on the Swing thread, where success clears
 * the ticket, draws a new apuesta_id and opens the print form.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;
import comun.LimitarLongitudFloat;
import comun.LimitarLongitudInteger;
import comun.LimitarLongitudString;
import comun.ListaDeNumeroIntegerAsteriscoComa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.Apuesta;
import modelo.ComplementoDetalle;
import modelo.Sorteo;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import programa.Taquilla;

/**
 * Ventana principal de venta: escoge los sorteos abiertos del tipo de lotería, arma las apuestas
 * del ticket y lo graba en apuesta.php. El menú abre el resto de las formas.
 */
public class FormaTaquilla extends JFrame implements ActionListener, InterfaceCallBack
{
	private static final long serialVersionUID = 6020532861209446281L;

	public Taquilla taquilla;

	/**
	 * Static, so every FormaTaquilla shares it. It is sent as the apuesta_id parameter and is
	 * replaced only by generarApuestaID, at construction and after a ticket is accepted.
	 */
	public static int apuesta_id;

	/**
	 * Entry i is the bet shown in table row i; every add, delete and amount change keeps the two
	 * in the same order.
	 */
	public Vector<Apuesta> apuestas = new Vector<Apuesta>();
	// sorteos escogidos para la apuesta
	public Vector<Sorteo> sorteo = new Vector<Sorteo>();
	/**
	 * Grows by one correlative for each ticket the server accepts; only its last five are
	 * displayed.
	 */
	public Vector<Integer> tickets_correlativos_impresos = new Vector<Integer>();

	public JTable tableApuesta;
	public JTextField textNumero, textMonto, textSMSCedula, textSMSNombre, textSMSCelular;
	public JComboBox<String> cmbTipoSMS;
	public JLabel etiquetaStatus;
	public JPanel panelStatus;

	public JCheckBoxMenuItem menuTicketResumido, menuTicketMini;
	public JRadioButtonMenuItem menuLoteriaSeleccionarTipoTripleTerminal, menuLoteriaSeleccionarTipoAnimal,
		menuLoteriaSeleccionarTipoDobleAnimal, menuLoteriaSeleccionarTipoTripleComplemento,
		menuLoteriaSeleccionarTipoTerminalComplemento;
	public JMenuItem menuTicketGrabar;

	private JMenuItem menuTicketEliminarApuesta, menuTicketCopiarApuesta, menuTicketGenerarTerminales, menuTicketCopiarTicket,
		menuSalir, menuPagar, menuConsultar, menuResultado, menuCuadreCaja, menuTickets, menuTicketsAgencia,
		menuTicketsAgenciaGanadores, menuApuestasInteractivas, menuMensajeListado, menuMensajeSysadmin,
		menuMensajeComercializador, menuMensajeBanca, menuMensajeDistribuidor, menuCambioClave,
		menuConfiguracionTicket, menuVentaSaldo, menuCalculadora, menuPing;

	/**
	 * Holds the same rows as apuestas, with the number shown as typed rather than with its
	 * complement prefix.
	 */
	private DefaultTableModel modelTableApuesta;
	private DefaultListModel<String> modelSorteo = new DefaultListModel<String>();
	private JList<String> listSorteo;
	/**
	 * Index i here is the draw shown at list index i, which is how selected list indices are
	 * turned back into Sorteo objects.
	 */
	private Vector<Sorteo> sorteosAbiertos = new Vector<Sorteo>();
	private JComboBox<String> cmbComplemento;
	/**
	 * Index-aligned with the items of cmbComplemento, so the combo's selected index picks the
	 * ComplementoDetalle.
	 */
	private Vector<ComplementoDetalle> complementosDetalle = new Vector<ComplementoDetalle>();
	private JLabel etiquetaTotal, etiquetaTicketCorrelativo, etiquetaUltimosTickets, etiquetaMensaje;

	public FormaTaquilla(Taquilla taquilla)
	{
		this.taquilla = taquilla;
		final int ANCHO = 1000;
		final int ALTO = 600;
		Dimension dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();

		JMenuBar menuBar = new JMenuBar();
		JMenu menuTicket = new JMenu("Ticket");
		menuTicket.setMnemonic(KeyEvent.VK_T);
		// Saving is enabled only with the apuesta permission; F12 triggers it, matching the tecla
		// value sent with the ticket.
		menuTicketGrabar = crearMenu(menuTicket, "Grabar Ticket", taquilla.permiso_apuesta);
		menuTicketGrabar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
		menuTicketEliminarApuesta = crearMenu(menuTicket, "Eliminar Apuesta", true);
		menuTicketEliminarApuesta.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		menuTicketCopiarApuesta = crearMenu(menuTicket, "Copiar Apuestas", true);
		menuTicketGenerarTerminales = crearMenu(menuTicket, "Generar Terminales", true);
		menuTicketCopiarTicket = crearMenu(menuTicket, "Copiar Ticket", taquilla.permiso_copiar_ticket);
		menuTicket.addSeparator();
		menuTicketResumido = new JCheckBoxMenuItem("Ticket Resumido");
		menuTicketMini = new JCheckBoxMenuItem("Ticket Mini");
		menuTicket.add(menuTicketResumido);
		menuTicket.add(menuTicketMini);
		menuTicket.addSeparator();
		menuSalir = crearMenu(menuTicket, "Salir", true);
		menuBar.add(menuTicket);

		JMenu menuLoteria = new JMenu("Lotería");
		menuLoteria.setMnemonic(KeyEvent.VK_L);
		ButtonGroup grupoLoteria = new ButtonGroup();
		menuLoteriaSeleccionarTipoTripleTerminal = crearTipo(menuLoteria, grupoLoteria, "Triple y Terminal");
		menuLoteriaSeleccionarTipoAnimal = crearTipo(menuLoteria, grupoLoteria, "Animal");
		menuLoteriaSeleccionarTipoDobleAnimal = crearTipo(menuLoteria, grupoLoteria, "Doble Animal");
		menuLoteriaSeleccionarTipoTripleComplemento = crearTipo(menuLoteria, grupoLoteria, "Triple con Complemento");
		menuLoteriaSeleccionarTipoTerminalComplemento = crearTipo(menuLoteria, grupoLoteria, "Terminal con Complemento");
		// Triple y Terminal starts selected, so the first list fill uses type 1.
		menuLoteriaSeleccionarTipoTripleTerminal.setSelected(true);
		menuBar.add(menuLoteria);

		JMenu menuConsultas = new JMenu("Consultas");
		menuConsultas.setMnemonic(KeyEvent.VK_C);
		menuPagar = crearMenu(menuConsultas, "Pagar", taquilla.permiso_pagar);
		menuConsultar = crearMenu(menuConsultas, "Consultar", taquilla.permiso_consultar);
		menuResultado = crearMenu(menuConsultas, "Resultados", taquilla.permiso_resultado);
		menuCuadreCaja = crearMenu(menuConsultas, "Cuadre de Caja", taquilla.permiso_cuadre_casa);
		menuTickets = crearMenu(menuConsultas, "Tickets de la Taquilla", taquilla.permiso_tickets);
		menuTicketsAgencia = crearMenu(menuConsultas, "Tickets de la Agencia", taquilla.permiso_ticket_agencia);
		menuTicketsAgenciaGanadores = crearMenu(menuConsultas, "Tickets Ganadores de la Agencia", taquilla.permiso_ticket_ganadores_agencia);
		menuApuestasInteractivas = crearMenu(menuConsultas, "Apuestas de Taquillas Interactivas", true);
		menuBar.add(menuConsultas);

		JMenu menuMensajes = new JMenu("Mensajes");
		menuMensajes.setMnemonic(KeyEvent.VK_M);
		menuMensajeListado = crearMenu(menuMensajes, "Listado de Mensajes", taquilla.permiso_mensaje_listado);
		menuMensajeSysadmin = crearMenu(menuMensajes, "Mensaje al Administrador", taquilla.permiso_mensaje_sysadmin);
		menuMensajeComercializador = crearMenu(menuMensajes, "Mensaje al Comercializador", taquilla.permiso_mensaje_comercializador);
		menuMensajeBanca = crearMenu(menuMensajes, "Mensaje a la Banca", taquilla.permiso_mensaje_banca);
		menuMensajeDistribuidor = crearMenu(menuMensajes, "Mensaje al Distribuidor", taquilla.permiso_mensaje_distribuidor);
		menuBar.add(menuMensajes);

		JMenu menuHerramientas = new JMenu("Herramientas");
		menuHerramientas.setMnemonic(KeyEvent.VK_H);
		menuCambioClave = crearMenu(menuHerramientas, "Cambio de Clave", taquilla.permiso_cambio_de_clave);
		menuConfiguracionTicket = crearMenu(menuHerramientas, "Configuración del Ticket", taquilla.permiso_configurar_ticket);
		menuVentaSaldo = crearMenu(menuHerramientas, "Recarga de Saldo", taquilla.permiso_saldo);
		menuCalculadora = crearMenu(menuHerramientas, "Calculadora", true);
		menuPing = crearMenu(menuHerramientas, "Comprobar Conexión", true);
		menuBar.add(menuHerramientas);
		setJMenuBar(menuBar);

		// sorteos abiertos del tipo escogido y complemento
		listSorteo = new JList<String>(modelSorteo);
		// Every selection change, including those caused by clearing the list, rebuilds the chosen
		// draws and the complement combo.
		listSorteo.addListSelectionListener(e -> cambioSorteo());
		JScrollPane scrollSorteo = new JScrollPane(listSorteo);
		scrollSorteo.setBorder(BorderFactory.createTitledBorder("Sorteos"));
		scrollSorteo.setPreferredSize(new Dimension(260, 0));

		cmbComplemento = new JComboBox<String>();
		// Combo changes route through actionPerformed to cambioComplemento, which can overwrite
		// the number field for animal types.
		cmbComplemento.addActionListener(this);
		textNumero = new JTextField("", 12);
		// Each key listener receives this form as its InterfaceCallBack; ejecutar below decides
		// what the Number and Amount fields do next.
		textNumero.addKeyListener(new ListaDeNumeroIntegerAsteriscoComa(textNumero, this));
		textMonto = new JTextField("", 6);
		textMonto.addKeyListener(new LimitarLongitudFloat(textMonto, 5, 2, this));

		JPanel panelEntrada = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelEntrada.add(new JLabel("Número :"));
		panelEntrada.add(textNumero);
		panelEntrada.add(cmbComplemento);
		panelEntrada.add(new JLabel("Monto :"));
		panelEntrada.add(textMonto);

		textSMSCedula = new JTextField("", 10);
		textSMSCedula.addKeyListener(new LimitarLongitudInteger(textSMSCedula, 10, this));
		cmbTipoSMS = new JComboBox<String>(new String[] {"V", "E"});
		textSMSNombre = new JTextField("", 12);
		textSMSNombre.addKeyListener(new LimitarLongitudString(textSMSNombre, 40, this));
		textSMSCelular = new JTextField("", 11);
		textSMSCelular.addKeyListener(new LimitarLongitudInteger(textSMSCelular, 11, this));
		JPanel panelCliente = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelCliente.add(new JLabel("Cédula :"));
		panelCliente.add(cmbTipoSMS);
		panelCliente.add(textSMSCedula);
		panelCliente.add(new JLabel("Nombre :"));
		panelCliente.add(textSMSNombre);
		panelCliente.add(new JLabel("Celular :"));
		panelCliente.add(textSMSCelular);

		// Four columns: draw description, number as typed, short complement name and amount.
		modelTableApuesta = new DefaultTableModel(new Object[] {"Sorteo", "Número", "Complemento", "Monto"}, 0)
		{
			private static final long serialVersionUID = 1L;
			// Cells are read-only; the only edit path shown is the double-click below, which
			// passes the selected row index to FormaCambiarMonto.
			public boolean isCellEditable(int fila, int columna)
			{
				return false;
			}
		};
		tableApuesta = new JTable(modelTableApuesta);
		tableApuesta.setRowHeight(22);
		tableApuesta.getTableHeader().setReorderingAllowed(false);
		tableApuesta.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click with a row selected opens the amount dialog; a click on
				// empty space selects nothing and does nothing.
				if (e.getClickCount() == 2 && tableApuesta.getSelectedRow() != -1)
				{
					new FormaCambiarMonto(FormaTaquilla.this, tableApuesta.getSelectedRow());
				}
			}
		});

		etiquetaTotal = new JLabel("Total : 0.00");
		etiquetaTotal.setFont(new Font("Arial", Font.BOLD, 18));
		etiquetaTicketCorrelativo = new JLabel(" ");
		etiquetaTicketCorrelativo.setFont(new Font("Arial", Font.BOLD, 18));
		etiquetaUltimosTickets = new JLabel(" ");
		JPanel panelTotal = new JPanel(new GridLayout(1, 3));
		panelTotal.add(etiquetaTotal);
		panelTotal.add(etiquetaTicketCorrelativo);
		panelTotal.add(etiquetaUltimosTickets);

		JPanel panelApuesta = new JPanel(new BorderLayout());
		JPanel panelNorte = new JPanel(new GridLayout(2, 1));
		panelNorte.add(panelEntrada);
		panelNorte.add(panelCliente);
		panelApuesta.add(panelNorte, BorderLayout.NORTH);
		panelApuesta.add(new JScrollPane(tableApuesta), BorderLayout.CENTER);
		panelApuesta.add(panelTotal, BorderLayout.SOUTH);

		etiquetaStatus = new JLabel(" ");
		etiquetaMensaje = new JLabel(" ");
		etiquetaMensaje.setForeground(Color.RED);
		panelStatus = new JPanel(new BorderLayout());
		panelStatus.add(etiquetaStatus, BorderLayout.WEST);
		panelStatus.add(etiquetaMensaje, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollSorteo, BorderLayout.WEST);
		getContentPane().add(panelApuesta, BorderLayout.CENTER);
		getContentPane().add(panelStatus, BorderLayout.SOUTH);

		MediaTracker media = new MediaTracker(this);
		Image imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/key.png"));
		media.addImage(imagen, 24);
		// Waits for the window icon to load; an interruption only skips the wait.
		try { media.waitForID(24); } catch (InterruptedException e1) {}
		setIconImage(imagen);

		// These run after every component exists, since the list fill touches the draw list, the
		// combo and the number field; the first apuesta_id is drawn here.
		cambioTipoLoteria();
		generarApuestaID();
		imprimirTicketCorrelativo(taquilla.ticket_correlativo_ultimo);

		setTitle(taquilla.agencia_descripcion + " - Taquilla " + Taquilla.taquilla_id + " " + Taquilla.TituloAplicacion);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(ANCHO, ALTO);
		// Centers the 1000x600 window; on a 1920x1080 screen it sits at (460, 240).
		setLocation((dimensionPantalla.width - ANCHO) / 2, (dimensionPantalla.height - ALTO) / 2);
		setVisible(true);
		textNumero.requestFocus();

		// Runs on the constructing thread after the window is visible, so the message check's
		// network call delays the end of construction.
		if (taquilla.permiso_mensaje_listado)
		{
			verificarMensaje();
		}
	}

	/**
	 * Every menu item reports to this form; items without the permission are shown but disabled.
	 */
	private JMenuItem crearMenu(JMenu menu, String texto, boolean permiso)
	{
		JMenuItem item = new JMenuItem(texto);
		item.addActionListener(this);
		item.setEnabled(permiso);
		menu.add(item);
		return item;
	}

	/**
	 * The shared ButtonGroup keeps one lottery type selected; any of these items triggers
	 * cambioTipoLoteria through actionPerformed.
	 */
	private JRadioButtonMenuItem crearTipo(JMenu menu, ButtonGroup grupo, String texto)
	{
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(texto);
		item.addActionListener(this);
		grupo.add(item);
		menu.add(item);
		return item;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Sources are tested one after another rather than with else; forms opened here receive
		// this window, except FormaPing.
		Object o = e.getSource();
		if (o instanceof JRadioButtonMenuItem) cambioTipoLoteria();
		if (o == cmbComplemento) cambioComplemento();
		if (o == menuTicketGrabar) grabarTicket();
		if (o == menuTicketEliminarApuesta) eliminarApuesta();
		if (o == menuTicketCopiarApuesta) new FormaCopiarApuesta(this);
		if (o == menuTicketGenerarTerminales) new FormaGenerarTerminales(this);
		if (o == menuTicketCopiarTicket) new FormaCopiarTicket(this);
		// Salir ends the whole JVM at once, the same as the window close button set to
		// EXIT_ON_CLOSE.
		if (o == menuSalir) System.exit(0);
		if (o == menuPagar) new FormaPagar(this);
		if (o == menuConsultar) new FormaConsultar(this);
		if (o == menuResultado) new FormaResultado(this);
		if (o == menuCuadreCaja) new FormaCuadreCaja(this);
		if (o == menuTickets) new FormaTickets(this);
		if (o == menuTicketsAgencia) new FormaTicketsAgencia(this);
		if (o == menuTicketsAgenciaGanadores) new FormaTicketsAgenciaGanadores(this);
		if (o == menuApuestasInteractivas) new FormaConsultarApuestasInteractivo(this);
		if (o == menuMensajeListado) new FormaMensajes(this);
		// The numbers 1 to 4 follow the order of the four recipient menu items above.
		if (o == menuMensajeSysadmin) new FormaEnviarMensaje(this, 1);
		if (o == menuMensajeComercializador) new FormaEnviarMensaje(this, 2);
		if (o == menuMensajeBanca) new FormaEnviarMensaje(this, 3);
		if (o == menuMensajeDistribuidor) new FormaEnviarMensaje(this, 4);
		if (o == menuCambioClave) new FormaCambioClave(this);
		if (o == menuConfiguracionTicket) new FormaConfiguracionTicket(this);
		if (o == menuVentaSaldo) new FormaVentaSaldo(this);
		if (o == menuCalculadora) new FormaCalculadora(this);
		if (o == menuPing) new FormaPing();
	}

	/**
	 * A callback for Number moves focus to Amount, and a callback for Amount adds the bets; other
	 * components do nothing.
	 */
	public void ejecutar(JComponent componente)
	{
		if (componente == textNumero)
		{
			textMonto.requestFocus();
		}
		else if (componente == textMonto)
		{
			agregarApuesta();
		}
	}

	/**
	 * Llena la lista con los sorteos del tipo escogido (1..5, como en FormaCopiarApuesta) cuya hora
	 * de cierre no ha pasado.
	 */
	private void cambioTipoLoteria()
	{
		// Types follow the radio items in order, from 1 for Triple y Terminal up to 5 for Terminal
		// con Complemento, defaulting to 1.
		int sorteo_tipo_id = 1;
		if (menuLoteriaSeleccionarTipoAnimal.isSelected()) sorteo_tipo_id = 2;
		else if (menuLoteriaSeleccionarTipoDobleAnimal.isSelected()) sorteo_tipo_id = 3;
		else if (menuLoteriaSeleccionarTipoTripleComplemento.isSelected()) sorteo_tipo_id = 4;
		else if (menuLoteriaSeleccionarTipoTerminalComplemento.isSelected()) sorteo_tipo_id = 5;

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// The current time comes from taquilla.calendario, and zero-padded 24-hour strings compare
		// correctly as text. With ahora 14:05, a 14:30 close stays, while a 09:00 close and a
		// 14:05 close are dropped.
		String ahora = sdf.format(taquilla.calendario.getTime());
		// Selection is cleared before the model and sorteosAbiertos are emptied, so the listener
		// rebuilds from no selected indices.
		listSorteo.clearSelection();
		modelSorteo.clear();
		sorteosAbiertos.clear();
		for (int i = 0; i < taquilla.sorteo.size(); i++)
		{
			Sorteo s = taquilla.sorteo.get(i);
			if (s.recuperarSorteoTipoId() == sorteo_tipo_id && s.recuperarHoraCierre().compareTo(ahora) > 0)
			{
				sorteosAbiertos.add(s);
				modelSorteo.addElement(s.recuperarDescripcion() + " (" + s.recuperarHoraCierre() + ")");
			}
		}
		// Also called directly because, if nothing was selected, clearing fires no event, and the
		// combo must still match the new type.
		cambioSorteo();
	}

	/** Los sorteos marcados en la lista son los de la apuesta; su complemento llena el combo. */
	private void cambioSorteo()
	{
		// The chosen draws are rebuilt from scratch from the list's selected indices, in list
		// order.
		sorteo.clear();
		for (int i : listSorteo.getSelectedIndices())
		{
			sorteo.add(sorteosAbiertos.get(i));
		}
		complementosDetalle.clear();
		cmbComplemento.removeAllItems();
		// Only the first selected draw decides the complement; with none selected the id is 0, and
		// the combo stays empty and hidden.
		int complemento_id = sorteo.size() > 0 ? sorteo.get(0).recuperarComplementoId() : 0;
		for (int i = 0; i < taquilla.complemento_detalle.size(); i++)
		{
			ComplementoDetalle d = taquilla.complemento_detalle.get(i);
			if (complemento_id != 0 && d.recuperarComplementoId() == complemento_id)
			{
				complementosDetalle.add(d);
				cmbComplemento.addItem(d.recuperarNumero() + " " + d.recuperarDescripcion());
			}
		}
		cmbComplemento.setVisible(complementosDetalle.size() > 0);
		// Called once more so the number field matches the combo's final selection.
		cambioComplemento();
	}

	/** En animalitos el número es el del complemento escogido. */
	private void cambioComplemento()
	{
		// Only Animal and Doble Animal copy the complement's number into the Number field; other
		// types leave it as typed.
		if (cmbComplemento.getSelectedIndex() != -1 && (menuLoteriaSeleccionarTipoAnimal.isSelected() || menuLoteriaSeleccionarTipoDobleAnimal.isSelected()))
		{
			textNumero.setText(complementosDetalle.get(cmbComplemento.getSelectedIndex()).recuperarNumero());
		}
	}

	/**
	 * Agrega una apuesta por cada número y cada sorteo escogido. El número puede ser una lista
	 * separada por comas; un número seguido de * juega todas sus permutas.
	 */
	public void agregarApuesta()
	{
		if (sorteo.size() == 0)
		{
			Dialogo.dlgInformacion(this, "Debe seleccionar al menos un sorteo");
			return;
		}
		// Commas and asterisks are stripped first, so input like ",*" counts as blank.
		if (textNumero.getText().replace(",", "").replace("*", "").trim().length() == 0)
		{
			Dialogo.dlgInformacion(this, "El Número no puede estar en Blanco");
			textNumero.requestFocus();
			return;
		}
		// An amount that parses to zero, such as 0.00, is rejected.
		if (textMonto.getText().trim().length() == 0 || Float.valueOf(textMonto.getText()) == 0)
		{
			Dialogo.dlgInformacion(this, "El Monto debe ser mayor a Cero");
			textMonto.requestFocus();
			return;
		}
		float monto = Float.valueOf(textMonto.getText());
		// With no complement selected, detalle stays null, so every bet below gets
		// complemento_detalle_id 0.
		ComplementoDetalle detalle = cmbComplemento.getSelectedIndex() == -1 ? null : complementosDetalle.get(cmbComplemento.getSelectedIndex());

		Vector<String> numeros = new Vector<String>();
		// For "12,345*" the list gets 12 plus every permutation that taquilla.permutar returns for
		// 345; empty pieces like the one in "12,,3" are skipped.
		for (String numero : textNumero.getText().split(","))
		{
			if (numero.endsWith("*")) numeros.addAll(taquilla.permutar(numero.replace("*", "")));
			else if (numero.trim().length() > 0) numeros.add(numero.trim());
		}
		for (int i = 0; i < sorteo.size(); i++)
		{
			int complemento_detalle_id = 0;
			// The chosen complement is matched by its number inside each draw's own complement,
			// since draws can use different complements; the last match wins, and no match leaves
			// 0.
			for (int j = 0; detalle != null && j < taquilla.complemento_detalle.size(); j++)
			{
				// el mismo número dentro del complemento de cada sorteo
				ComplementoDetalle d = taquilla.complemento_detalle.get(j);
				if (d.recuperarComplementoId() == sorteo.get(i).recuperarComplementoId() && d.recuperarNumero().equals(detalle.recuperarNumero()))
				{
					complemento_detalle_id = d.recuperarComplementoDetalleId();
				}
			}
			for (String numero : numeros)
			{
				// Bets are not merged here, so two selected draws and three numbers give six rows
				// even if some repeat.
				procesarApuesta(sorteo.get(i).recuperarGrupoId(), sorteo.get(i).recuperarSorteoId(), numero, complemento_detalle_id, monto, false);
			}
		}
		calcularTotalTicket();
		textNumero.setText("");
		textNumero.requestFocus();
	}

	/**
	 * Agrega una apuesta al ticket y a la tabla. El número guardado lleva delante el complemento
	 * detalle en 4 dígitos (0000 sin complemento). Con acumular, una apuesta igual ya en el ticket
	 * suma el monto en lugar de repetirse.
	 */
	public void procesarApuesta(int grupo_id, int sorteo_id, String numero, int complemento_detalle_id, float monto, boolean acumular)
	{
		String numeroApuesta = taquilla.Int2Numero(complemento_detalle_id, 4) + numero;
		// With acumular, a bet matches on sorteo_id and the prefixed number, so the same number
		// with a different complement becomes its own row.
		for (int i = 0; acumular && i < apuestas.size(); i++)
		{
			if (apuestas.get(i).recuperarSorteoId() == sorteo_id && apuestas.get(i).recuperarNumero().equals(numeroApuesta))
			{
				apuestas.get(i).establecerMonto(apuestas.get(i).recuperarMonto() + monto);
				// Column 3 is Monto; row i is the right row only because apuestas and the table
				// share order.
				modelTableApuesta.setValueAt(apuestas.get(i).recuperarMonto(), i, 3);
				return;
			}
		}
		Apuesta apuesta = new Apuesta();
		apuesta.establecerGrupoId(grupo_id);
		apuesta.establecerSorteoId(sorteo_id);
		apuesta.establecerNumero(numeroApuesta);
		apuesta.establecerMonto(monto);
		apuestas.add(apuesta);

		String descripcion = "";
		// The description and short complement name are looked up by id; no match leaves an empty
		// cell, and a repeated id takes the last match.
		for (int i = 0; i < taquilla.sorteo.size(); i++)
		{
			if (taquilla.sorteo.get(i).recuperarSorteoId() == sorteo_id) descripcion = taquilla.sorteo.get(i).recuperarDescripcion();
		}
		String complemento = "";
		for (int i = 0; i < taquilla.complemento_detalle.size(); i++)
		{
			if (taquilla.complemento_detalle.get(i).recuperarComplementoDetalleId() == complemento_detalle_id) complemento = taquilla.complemento_detalle.get(i).recuperarDescripcionCorta();
		}
		modelTableApuesta.addRow(new Object[] {descripcion, numero, complemento, monto});
		Taquilla.scrollToVisible(tableApuesta, tableApuesta.getRowCount() - 1, 0);
	}

	private void eliminarApuesta()
	{
		// No row sorter is set, so the selected view row equals the index into both apuestas and
		// the model.
		int fila = tableApuesta.getSelectedRow();
		if (fila == -1)
		{
			Dialogo.dlgInformacion(this, "Debe seleccionar una apuesta");
			return;
		}
		apuestas.remove(fila);
		modelTableApuesta.removeRow(fila);
		calcularTotalTicket();
	}

	public void calcularTotalTicket()
	{
		// A float sum shown with two decimals: bets of 1.5 and 2.25 display Total : 3.75.
		float total = 0;
		for (int i = 0; i < apuestas.size(); i++)
		{
			total += apuestas.get(i).recuperarMonto();
		}
		etiquetaTotal.setText(String.format("Total : %.2f", total));
	}

	/** Cada venta lleva un apuesta_id nuevo; reenviar el mismo devuelve el mismo ticket. */
	public void generarApuestaID()
	{
		// The range is 0 to Integer.MAX_VALUE minus 1.
		apuesta_id = new Random().nextInt(Integer.MAX_VALUE);
	}

	public void imprimirTicketCorrelativo(int ticket_correlativo)
	{
		etiquetaTicketCorrelativo.setText("Últ. Ticket: " + ticket_correlativo);
	}

	public void MostrarUltimosTicketsTaquilla()
	{
		String s = "";
		// Walks back from the newest and stops after five: with correlatives 10 to 15 stored it
		// shows 15, 14, 13, 12, 11.
		for (int i = tickets_correlativos_impresos.size() - 1; i >= 0 && i >= tickets_correlativos_impresos.size() - 5; i--)
		{
			s += (s.length() > 0 ? ", " : "") + tickets_correlativos_impresos.get(i);
		}
		etiquetaUltimosTickets.setText("Últimos Tickets: " + s);
	}

	/** Con cédula, el nombre y el celular del cliente son obligatorios; 2 detiene la venta. */
	public int recuperarDatosClienteSMS(int cedula)
	{
		// The cedula only appears in the messages; 1 means both name and cellphone were given.
		if (textSMSNombre.getText().trim().length() == 0)
		{
			Dialogo.dlgInformacion(this, "Debe ingresar el nombre del cliente " + cedula);
			textSMSNombre.requestFocus();
			return 2;
		}
		if (textSMSCelular.getText().trim().length() == 0)
		{
			Dialogo.dlgInformacion(this, "Debe ingresar el celular del cliente " + cedula);
			textSMSCelular.requestFocus();
			return 2;
		}
		return 1;
	}

	private void grabarTicket()
	{
		if (apuestas.size() == 0)
		{
			Dialogo.dlgInformacion(this, "El Ticket no tiene apuestas");
			return;
		}
		// The name and cellphone are required only when a cedula is typed.
		if (!textSMSCedula.getText().equals("") && recuperarDatosClienteSMS(Integer.parseInt(textSMSCedula.getText())) == 2)
		{
			return;
		}
		// Save stays disabled until atenderRespuesta re-enables it on every path, which blocks a
		// second send of the same ticket.
		menuTicketGrabar.setEnabled(false);
		etiquetaStatus.setText("Enviando Ticket, por favor espere");
		panelStatus.setBackground(new Color(189, 219, 245));
		// enviarTicket runs on a worker thread so the window keeps repainting during the network
		// call; results come back through invokeLater, not done().
		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>()
		{
			protected Object doInBackground() throws Exception
			{
				enviarTicket();
				return null;
			}
		};
		worker.execute();
	}

	/** El sobre de cada petición: <request> con session, version y serial. */
	private Element crearRequest(Document documento)
	{
		// Appended as the document root, so it must be called once on a fresh empty document.
		Element nodoRequest = documento.createElement("request");
		documento.appendChild(nodoRequest);

		Element nodoSession = documento.createElement("session");
		nodoRequest.appendChild(nodoSession);
		nodoSession.setTextContent(taquilla.recuperarSession());

		Element nodoVersion = documento.createElement("version");
		nodoRequest.appendChild(nodoVersion);
		nodoVersion.setTextContent(Taquilla.Version);

		Element nodoSerial = documento.createElement("serial");
		nodoRequest.appendChild(nodoSerial);
		nodoSerial.setTextContent(taquilla.recuperarSerial());
		return nodoRequest;
	}

	/** Envía el documento firmado a la página, con los parámetros extra, y devuelve la respuesta. */
	private String enviar(String pagina, Document documento, HttpParametro... extras)
	{
		// The signature is computed on the exact string sent as contenido, so the XML must not
		// change after this serialization.
		String s = HttpComm.procesarDatosXML(documento);
		Vector<HttpParametro> parametros = new Vector<HttpParametro>();
		// The session travels both as its own parameter and inside the XML envelope.
		parametros.add(new HttpParametro("session", taquilla.recuperarSession()));
		parametros.add(new HttpParametro("contenido", s));
		parametros.add(new HttpParametro("firma", taquilla.calcularFirma(s)));
		// Extras follow session, contenido and firma in the form body.
		for (HttpParametro extra : extras) parametros.add(extra);
		// Taquilla.Comprimido only asks for a gzip reply; the request body goes out uncompressed
		// either way.
		if (Taquilla.Comprimido)
			return HttpComm.enviarHttpGzip(pagina, HttpComm.procesarDatosURL(parametros));
		return HttpComm.enviarHttp(pagina, HttpComm.procesarDatosURL(parametros));
	}

	/** Envía las apuestas a apuesta.php como lo hace FormaConsultarApuestasInteractivo. */
	public void enviarTicket()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// DOCTYPEs are refused; the same builder is handed to atenderRespuesta, so the setting
			// also covers the server reply.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);

			Element nodoRequest = crearRequest(documento);

			Element nodoCedula = documento.createElement("cedula_cliente");
			nodoRequest.appendChild(nodoCedula);
			nodoCedula.setTextContent(textSMSCedula.getText());

			Element nodoTipo = documento.createElement("tipo_cliente");
			nodoRequest.appendChild(nodoTipo);
			nodoTipo.setTextContent((String) cmbTipoSMS.getSelectedItem());

			Element nodoTaquillaInteractivaID = documento.createElement("taquilla_interactiva_id");
			nodoRequest.appendChild(nodoTaquillaInteractivaID);
			// This form always sends 0 here.
			nodoTaquillaInteractivaID.setTextContent("0");

			Element nodoTipoTicket = documento.createElement("tipo_ticket");
			nodoRequest.appendChild(nodoTipoTicket);
			// Resumido wins over Mini when both are checked: 1, then 2, else 0.
			nodoTipoTicket.setTextContent(menuTicketResumido.isSelected() ? "1" : menuTicketMini.isSelected() ? "2" : "0");

			Element nodoApuestas = documento.createElement("apuestas");
			nodoRequest.appendChild(nodoApuestas);
			for (int i = 0; i < apuestas.size(); i++)
			{
				Element nodoApuesta = documento.createElement("apuesta");
				nodoApuesta.setAttribute("grupo_id", String.valueOf(apuestas.get(i).recuperarGrupoId()));
				nodoApuesta.setAttribute("sorteo_id", String.valueOf(apuestas.get(i).recuperarSorteoId()));
				nodoApuesta.setAttribute("numero", apuestas.get(i).recuperarNumero());
				// The float amount is written by String.valueOf, so 2.5 goes as 2.5 and 10 as
				// 10.0.
				nodoApuesta.setAttribute("monto", String.valueOf(apuestas.get(i).recuperarMonto()));
				nodoApuestas.appendChild(nodoApuesta);
			}

			// apuesta_id changes only after an accepted reply, so retrying a failed save sends the
			// same id again.
			String respuesta = enviar("apuesta.php", documento, new HttpParametro("apuesta_id", apuesta_id), new HttpParametro("tecla", "F12"));
			// la respuesta se atiende en el hilo de Swing, que es el que pinta la tabla de apuestas
			SwingUtilities.invokeLater(() -> atenderRespuesta(builder, respuesta));
		}
		catch (Exception ex)
		{
			// Any failure while building or sending passes null. That makes respuesta.equals throw
			// inside atenderRespuesta and reach its catch, which re-enables save and shows the
			// error.
			SwingUtilities.invokeLater(() -> atenderRespuesta(null, null));
		}
	}

	/** Sin respuesta (null) se avisa que la apuesta no se procesó. */

	private void atenderRespuesta(DocumentBuilder builder, String respuesta)
	{
		// Every path below resets the status color and re-enables save before returning or
		// exiting.
		try
		{
			// An empty string is what HttpComm returns when the exchange fails.
			if (respuesta.equals(""))
			{
				etiquetaStatus.setText("Problemas con el enlace. Verifique su conexión a Internet.");
				panelStatus.setBackground(null);
				menuTicketGrabar.setEnabled(true);
				Dialogo.dlgError(this, "No se pudo procesar esta apuesta.");
				return;
			}

			// &nbsp; is not a predefined XML entity and no DTD may define it, so it is replaced
			// before parsing; ISO-8859-1 maps each char back to its original byte.
			Document documento = builder.parse(new ByteArrayInputStream(respuesta.replaceAll("&nbsp;", " ").getBytes(StandardCharsets.ISO_8859_1)));
			// A nonzero errno shows the server's mensaje, and a nonzero fatal attribute then ends
			// the application.
			if (Integer.parseInt(documento.getDocumentElement().getAttribute("errno")) != 0)
			{
				etiquetaStatus.setText("");
				panelStatus.setBackground(null);
				menuTicketGrabar.setEnabled(true);
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0)
				{
					System.exit(0);
				}
				return;
			}

			// Each text stays empty when its element is absent from the reply.
			String texto = "", textoIncompleto = "", textoGanador = "";
			String textCodigoValidacion = documento.getDocumentElement().getAttribute("codigo_validacion");
			// A missing or non-numeric attribute here throws into the catch, which leaves the bets
			// in place and save re-enabled.
			int ticket_correlativo = Integer.parseInt(documento.getDocumentElement().getAttribute("ticket_correlativo"));
			int cantidad_apuesta_incompleta = Integer.parseInt(documento.getDocumentElement().getAttribute("cantidad_apuesta_incompleta"));
			NodeList list = documento.getDocumentElement().getChildNodes();
			// Only direct children of the root are scanned; if a name repeats, its last element
			// wins.
			for (int i = 0; i < list.getLength(); i++)
			{
				if (list.item(i).getNodeName().equals("impresion")) texto = list.item(i).getTextContent().trim();
				if (list.item(i).getNodeName().equals("apuesta_incompleta")) textoIncompleto = list.item(i).getTextContent().trim();
				if (list.item(i).getNodeName().equals("apuesta_ganadora")) textoGanador = list.item(i).getTextContent().trim();
			}

			// The cedula is kept before the fields are cleared, since the print form needs it.
			String cedula = textSMSCedula.getText();
			apuestas.clear();
			// Rows are removed from the model and the vector together, so both stay aligned at
			// zero entries.
			modelTableApuesta.setRowCount(0);
			calcularTotalTicket();
			textSMSCedula.setText("");
			textSMSNombre.setText("");
			textSMSCelular.setText("");
			// A fresh id after acceptance makes the next sale a new ticket rather than a resend.
			generarApuestaID();
			etiquetaStatus.setText("Ticket " + ticket_correlativo + " procesado.");
			panelStatus.setBackground(null);
			menuTicketGrabar.setEnabled(true);
			// The correlative is appended before the last-tickets label is redrawn from the
			// vector.
			tickets_correlativos_impresos.addElement(ticket_correlativo);
			imprimirTicketCorrelativo(ticket_correlativo);
			MostrarUltimosTicketsTaquilla();

			new FormaTicketImprimir(this, texto, textoIncompleto, textoGanador, false, this, ticket_correlativo, textCodigoValidacion, cantidad_apuesta_incompleta, cedula);
		}
		catch (Exception ex)
		{
			etiquetaStatus.setText("");
			panelStatus.setBackground(null);
			menuTicketGrabar.setEnabled(true);
			Dialogo.dlgError(this, "No se pudo procesar esta apuesta.");
		}
	}

	/** Avisa en la barra de estado si hay mensajes sin leer en mensaje_listado.php. */
	public void verificarMensaje()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document documento = builder.getDOMImplementation().createDocument(null, null, null);

			// Only the session, version and serial envelope is sent.
			crearRequest(documento);
			String respuesta = enviar("mensaje_listado.php", documento);
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			// Counts mensaje elements at any depth whose leido is "0"; a failed request or an
			// unparsable reply just blanks the label.
			NodeList list = documento.getElementsByTagName("mensaje");
			int sinLeer = 0;
			for (int i = 0; i < list.getLength(); i++)
			{
				if (((Element) list.item(i)).getAttribute("leido").equals("0")) sinLeer++;
			}
			etiquetaMensaje.setText(sinLeer > 0 ? "Tiene " + sinLeer + " mensaje(s) sin leer" : " ");
		}
		catch (Exception ex)
		{
			etiquetaMensaje.setText(" ");
		}
	}
}
