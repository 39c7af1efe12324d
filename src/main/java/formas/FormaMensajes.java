/*
 * Shows a dialog that lists the terminal's messages from the server and opens one message on
 * request. The constructor builds the table and buttons, shows the dialog, and has the
 * windowOpened handler start a one-second timer. The first tick stops the timer and calls
 * generarListado. That method posts a signed XML request, parses the XML reply and fills the
 * mensajes vector and the table model in the same order. detalleMensaje relies on that order: it
 * uses the selected row as an index into mensajes to get the message id, requests the detail,
 * builds a FormaMensajeDetalle from the reply and then runs formaTaquilla.verificarMensaje on a
 * background thread.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.ModelTableListadoMensaje;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

public class FormaMensajes extends JDialog implements ActionListener {
	private static final long serialVersionUID = -6449672850857087526L;
	private FormaTaquilla formaTaquilla;

	private ModelTableListadoMensaje modelTableListadoMensaje;
	/**
	 * Kept parallel to the table model: entry i holds the message shown in row i, which is how
	 * detalleMensaje maps a selected row back to its mensaje_id.
	 */
	private Vector<Mensajes> mensajes;

	private JTable tableMensajes;
	private JButton botonCancelar;
	private JButton botonDetalle;
	
	/**
	 * Used as a one-shot delay: it is started when the window opens and stopped on its first tick,
	 * so the listing loads once, about a second after the dialog appears.
	 */
	private Timer timerGenerarListado;

	/**
	 * One parsed message from the listing reply; enviado holds the formatted send time, or stays
	 * null when the server sends 0000-00-00 00:00:00.
	 */
	class Mensajes {
		int mensaje_id;
		boolean leido;
		String titulo;
		String enviado;
	}

	public FormaMensajes(FormaTaquilla formaTaquilla) {
		super(formaTaquilla);

		final int ANCHO = 760;
		final int ALTO = 500;

		JPanel panelBotton;

		// The tracker blocks on each image id so the icon is fully loaded before it is wrapped in
		// an ImageIcon; an interrupt is ignored and the button gets whatever has loaded.
		MediaTracker media = new MediaTracker(this);
		Image image;

		Dimension screenSize;

		botonCancelar = new JButton("Cerrar");
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		image = Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
		media.addImage(image, 23);
		try {
			media.waitForID(23);
		} catch (InterruptedException e1) {
		}
		botonCancelar.setIcon(new ImageIcon(image));
		botonCancelar.addActionListener(this);

		botonDetalle = new JButton("Leer");
		botonDetalle.setMnemonic(KeyEvent.VK_L);
		// Reading is allowed only when the terminal's permiso_ticket flag is set; with it off,
		// neither the button nor the double-click shortcut (which goes through doClick) fires an
		// action.
		botonDetalle.setEnabled(formaTaquilla.taquilla.permiso_ticket);
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/zoom-in32x32.png"));
		media.addImage(image, 24);
		try {
			media.waitForID(24);
		} catch (InterruptedException e1) {
		}
		botonDetalle.setIcon(new ImageIcon(image));
		botonDetalle.addActionListener(this);

		panelBotton = new JPanel(new FlowLayout());
		panelBotton.add(botonDetalle);
		panelBotton.add(botonCancelar);

		this.formaTaquilla = formaTaquilla;

		mensajes = new Vector<FormaMensajes.Mensajes>();
		modelTableListadoMensaje = new ModelTableListadoMensaje();
		tableMensajes = new JTable(modelTableListadoMensaje);
		// When the table gains focus with rows but no selection, the first row is selected so Leer
		// has a row to act on.
		tableMensajes.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (tableMensajes.getSelectedRow() == -1 && tableMensajes.getRowCount() > 0)
					tableMensajes.getSelectionModel().setSelectionInterval(0, 0);
			}
		});
		tableMensajes.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click on a selected row acts like pressing Leer, so it passes through
				// the same empty-selection guard in actionPerformed.
				if (e.getClickCount() == 2 && tableMensajes.getSelectedRow() != -1) {
					botonDetalle.doClick();
				}
			}
		});
		tableMensajes.setBackground(this.getBackground());
		tableMensajes.setRowHeight(30);
		// Fixed widths for number, sent time, title and read flag are 30 + 180 + 430 + 80 = 720
		// pixels, which fits in the 760-pixel dialog; setMaxWidth keeps the columns from widening
		// when the dialog is resized.
		tableMensajes.getColumnModel().getColumn(0).setWidth(30);
		tableMensajes.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableMensajes.getColumnModel().getColumn(0).setMaxWidth(30);
		tableMensajes.getColumnModel().getColumn(1).setWidth(180);
		tableMensajes.getColumnModel().getColumn(1).setPreferredWidth(180);
		tableMensajes.getColumnModel().getColumn(1).setMaxWidth(180);
		tableMensajes.getColumnModel().getColumn(2).setWidth(430);
		tableMensajes.getColumnModel().getColumn(2).setPreferredWidth(430);
		tableMensajes.getColumnModel().getColumn(2).setMaxWidth(430);
		tableMensajes.getColumnModel().getColumn(3).setWidth(80);
		tableMensajes.getColumnModel().getColumn(3).setPreferredWidth(80);
		tableMensajes.getColumnModel().getColumn(3).setMaxWidth(80);
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(new JScrollPane(tableMensajes), BorderLayout.CENTER);
		this.getContentPane().add(panelBotton, BorderLayout.SOUTH);

		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setSize(ANCHO, ALTO);
		// Centers the dialog: on a 1920x1080 screen it lands at ((1920-760)/2, (1080-500)/2) =
		// (580, 290).
		this.setLocation((screenSize.width - ANCHO) / 2, (screenSize.height - ALTO) / 2);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("Listado de Mensajes");
		this.setResizable(true);
		this.setVisible(true);

		// The dialog itself is the timer's listener, so ticks arrive in actionPerformed alongside
		// the button events; the timer is started by the windowOpened handler registered below
		// rather than here.
		timerGenerarListado = new Timer(1000, this);
		addWindowListener( new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				timerGenerarListado.start();
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Stopping the timer before generarListado makes it fire only once; the checks below
		// compare against other sources, so a timer event passes through them without effect.
		if (e.getSource() == timerGenerarListado) {
			timerGenerarListado.stop();
			generarListado();
		}
		if (e.getSource() == botonDetalle) {
			// With no selected row there is no index into mensajes, so the request is skipped.
			if(tableMensajes.getSelectedRow() == -1) return;
			
			detalleMensaje();
			return;
		}
		if (e.getSource() == botonCancelar) {
			this.dispose();
		}
	}

	public void generarListado() {
		Document documento;
		Element nodoRequest;
		Element nodoSession;
		Element nodoVersion;
		Element nodoSerial;

		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		DOMImplementation impl;

		Vector<HttpParametro> parametros;
		HttpParametro parametroSession;
		HttpParametro parametroContenido;
		HttpParametro parametroFirma;

		String s;
		String respuesta;
		int errno;

		NodeList list;
		NamedNodeMap atributos;
		Mensajes mensaje;
		Object row[];

		SimpleDateFormat formatoRecibir;
		SimpleDateFormat formatoPublicar;
		Date d;

		try {
			factory = DocumentBuilderFactory.newInstance();
			// No resolver entidades externas en la respuesta del servidor
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			impl = builder.getDOMImplementation();
			documento = impl.createDocument(null, null, null);

			// The request body is a request root holding session, version and serial, the same
			// three children detalleMensaje starts with.
			nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);

			nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());

			nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);

			nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());

			// Server times arrive as 24-hour text and are shown in 12-hour form with AM/PM and
			// day/month/year order; a time of 15:30:00 becomes 03:30:00 PM.
			formatoRecibir = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatoPublicar = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");

			// The serialized XML travels as contenido together with the session and a signature
			// computed by calcularFirma over that exact string, so s must not change between
			// signing and sending.
			s = HttpComm.procesarDatosXML(documento);
			parametros = new Vector<HttpParametro>();
			parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			parametroContenido = new HttpParametro("contenido", s);
			parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);

			respuesta = "";
			// Taquilla.Comprimido chooses between the gzip and plain transport for the same
			// endpoint and parameters.
			if (Taquilla.Comprimido){
				respuesta = HttpComm.enviarHttpGzip("mensaje_listado.php",
						HttpComm.procesarDatosURL(parametros));
			}else{
				respuesta = HttpComm.enviarHttp("mensaje_listado.php",
						HttpComm.procesarDatosURL(parametros));
			}

			// The reply is encoded back to bytes as ISO-8859-1 for the parser; any character
			// outside that set is replaced during encoding.
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));

			// The root element carries errno, mensaje and fatal. A missing or non-numeric errno
			// makes parseInt throw, which lands in the catch below and shows the connection error
			// instead.
			errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if (errno != 0) {
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				// A nonzero fatal attribute ends the whole application once the error dialog call
				// returns; otherwise the table is left as it is.
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0) {
					System.exit(0);
				}
				return;
			}

			// Each mensaje element's attributes produce one row, and i + 1 gives the 1-based
			// number shown in the first column.
			list = documento.getElementsByTagName("mensaje");
			d = new Date();
			for (int i = 0; i < list.getLength(); i++) {
				atributos = (list.item(i)).getAttributes();

				mensaje = new Mensajes();
				mensaje.mensaje_id = Integer.parseInt(atributos.getNamedItem("mensaje_id").getTextContent().trim());
				mensaje.titulo = atributos.getNamedItem("titulo").getTextContent().trim();
				// Only the value 1 counts as read; any other number, such as 0 or 2, is unread.
				mensaje.leido =  Integer.parseInt(atributos.getNamedItem("leido").getTextContent().trim()) == 1 ? true : false;
				s = atributos.getNamedItem("enviado").getTextContent().trim();
				// The all-zero value is not parsed, so enviado stays null for that row.
				if (!s.equals("0000-00-00 00:00:00")) {
					d = (Date) formatoRecibir.parse(s);
					mensaje.enviado = formatoPublicar.format(d);
				}
				
					
				// The message is added to mensajes before its table row so that both stay at the
				// same index.
				this.mensajes.add(mensaje);

				row = new Object[] { (i + 1), mensaje.enviado, mensaje.titulo, mensaje.leido };

				modelTableListadoMensaje.addRow(row);
			}
		} catch (Exception ex) {
			// Any failure in building, sending, parsing or reading the reply ends up here,
			// including a missing message attribute; rows added before the failure stay in the
			// table.
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
				
		// This runs after errors too: if any rows exist, the first one is selected and the table
		// is focused so Leer can be used straight away.
		if (tableMensajes.getRowCount() > 0) {
			tableMensajes.setRowSelectionInterval(0, 0);
		}
		
		tableMensajes.requestFocus();
	}
	
	/**
	 * Requests the full text of the message in the selected row. It takes the message id from
	 * mensajes at the selected row's index, so it needs a selection; actionPerformed checks this
	 * before calling.
	 */
	public void detalleMensaje() {
		Document documento;
		Element nodoRequest;
		Element nodoSession;
		Element nodoVersion;
		Element nodoSerial;
		Element nodoMensajeId;
		
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		DOMImplementation impl;
		
		Vector<HttpParametro> parametros;
		HttpParametro parametroSession;
		HttpParametro parametroContenido;
		HttpParametro parametroFirma;
		
		String s;
		String respuesta;
		int errno;
		
		String titulo;
		String texto;
		String tipo_origen;
		String enviado;
		
		FormaMensajeDetalle formaMensajeDetalle;
		
		try {
			factory = DocumentBuilderFactory.newInstance();
			// No resolver entidades externas en la respuesta del servidor
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
			impl = builder.getDOMImplementation();
			documento = impl.createDocument(null, null, null);

			nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);

			nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());

			nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);

			nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			nodoMensajeId = documento.createElement("mensaje_id");
			nodoRequest.appendChild(nodoMensajeId);
			// The selected row index is also the index into mensajes, which relies on the table
			// and the vector being filled in the same order.
			nodoMensajeId.setTextContent(String.valueOf(mensajes.get(tableMensajes.getSelectedRow()).mensaje_id));

			s = HttpComm.procesarDatosXML(documento);
			parametros = new Vector<HttpParametro>();
			parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			parametroContenido = new HttpParametro("contenido", s);
			parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);

			respuesta = "";
			if (Taquilla.Comprimido){
				respuesta = HttpComm.enviarHttpGzip("mensaje_detalle.php",
						HttpComm.procesarDatosURL(parametros));
			}else{
				respuesta = HttpComm.enviarHttp("mensaje_detalle.php",
						HttpComm.procesarDatosURL(parametros));
			}

			// "&nbsp;" is not a predefined XML entity and would make parse fail, so it is replaced
			// with a space before parsing.
			documento = builder.parse(new ByteArrayInputStream(respuesta.replaceAll("&nbsp;", " ").getBytes(StandardCharsets.ISO_8859_1)));

			errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if (errno != 0) {
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0) {
					System.exit(0);
				}
				return;
			}
			
			// On success the detail comes back as attributes of the root element, not as child
			// elements.
			titulo = documento.getDocumentElement().getAttribute("titulo");
			texto = documento.getDocumentElement().getAttribute("texto");
			tipo_origen = documento.getDocumentElement().getAttribute("tipo_origen");
			enviado = documento.getDocumentElement().getAttribute("enviado");
			
			// FormaMensajeDetalle takes title, text, sent time and origin type in that order,
			// which differs from the order the values are read above.
			formaMensajeDetalle = new FormaMensajeDetalle(titulo, texto, enviado, tipo_origen);

			//Verificar mensajes en segundo plano
			SwingWorker<Object,Object> worker = new SwingWorker<Object,Object>() {
				@Override
				protected Object doInBackground() throws Exception {
					formaTaquilla.verificarMensaje();
					return null;
				}
			};
			worker.execute();
			
		} catch (Exception ex) {
			// Also reached if this method is called with no row selected, because mensajes.get(-1)
			// throws.
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
	}
}
