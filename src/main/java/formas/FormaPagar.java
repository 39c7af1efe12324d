/*
 * Shows a small dialog where the operator enters a ticket number and its validation code and asks
 * the server to pay that ticket. The constructor places two fields with absolute bounds and two
 * buttons, and gives this dialog as the callback to the length-limiting key listeners on the
 * fields. ejecutar moves focus from the ticket field to the code field, then presses Pagar.
 * actionPerformed checks the input before Pagar builds a signed XML request, posts it to pagar.php
 * and shows the server's message. The dialog closes after any server reply and stays open only
 * when the call or parsing fails.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;
import comun.LimitarLongitudInteger;
import comun.LimitarLongitudString;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import programa.Taquilla;

public class FormaPagar extends JDialog implements ActionListener, InterfaceCallBack {
	private static final long serialVersionUID = -7829153625234847292L;
	private FormaTaquilla formaTaquilla = null;
	private JTextField textTicketCorrelativo;
	private JTextField textValidacion;
	private JLabel etiquetaTicketCorrelativo;
	private JLabel etiquetaValidacion;

	private JButton botonPagar;
	private JButton botonCancelar;

	/**
	 * One tracker is shared to wait for both button icons, each under its own id.
	 */
	private MediaTracker media;

	public void actionPerformed(ActionEvent e) {
		// Cerrar only disposes the dialog; the Pagar check below compares a different source, so
		// it does not run.
		if (e.getSource() == botonCancelar) {
			dispose();
		}

		if (e.getSource() == botonPagar) {
			// Blank or all-space input is rejected and the field cleared, so the operator starts
			// again from an empty field.
			if (textTicketCorrelativo.getText().trim().length() == 0) {
				Dialogo.dlgInformacion(this, "El Ticket no puede estar en Blanco");
				textTicketCorrelativo.setText("");
				textTicketCorrelativo.requestFocus();
				return;
			}

			// The code is trimmed before counting, so " 12345 " counts as 5 characters and is
			// rejected.
			if (textValidacion.getText().trim().length() < 6) {
				Dialogo.dlgInformacion(this, "El Código de Validación debe tener al menos 6 Caracteres");
				textValidacion.setText("");
				textValidacion.requestFocus();
				return;
			}

			Pagar();
		}
	}

	/**
	 * Sends the ticket number and validation code to pagar.php and reports the result.
	 * actionPerformed is its only caller here, and it checks both inputs first.
	 */
	private void Pagar() {
		Document documento;
		Element nodoRequest;
		Element nodoSession;
		Element nodoVersion;
		Element nodoSerial;
		Element nodoTicketCorrelativo;
		Element nodoValidacion;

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

			// The ticket and code are sent trimmed, which matches the text measured by the checks
			// in actionPerformed.
			nodoTicketCorrelativo = documento.createElement("ticket_correlativo");
			nodoRequest.appendChild(nodoTicketCorrelativo);
			nodoTicketCorrelativo.setTextContent(textTicketCorrelativo.getText().trim());

			nodoValidacion = documento.createElement("codigo");
			nodoRequest.appendChild(nodoValidacion);
			nodoValidacion.setTextContent(textValidacion.getText().trim());

			// calcularFirma signs the exact serialized string sent as contenido, so nothing may
			// change s between signing and sending.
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
				respuesta = HttpComm.enviarHttpGzip("pagar.php", HttpComm.procesarDatosURL(parametros));
			}else{
				respuesta = HttpComm.enviarHttp("pagar.php", HttpComm.procesarDatosURL(parametros));
			}

			// The reply is encoded to bytes as ISO-8859-1 before parsing; characters outside that
			// set are replaced during encoding.
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));

			// A missing or non-numeric errno makes parseInt throw, which goes to the catch below.
			errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if (errno != 0) {
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				// A nonzero fatal attribute ends the whole application once the error dialog call
				// returns.
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0) {
					System.exit(0);
				}
				dispose();
			} else {
				Dialogo.dlgInformacion(this, documento.getDocumentElement().getAttribute("mensaje").trim());
			}

			// The dialog is disposed whether the server reported an error or success; only the
			// exception path keeps it open for another try.
			dispose();
		} catch (Exception ex) {
			// Reached on network, parse or number errors; the entered values stay in the fields so
			// the operator can press Pagar again.
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
	}

	/**
	 * Callback given to both field limiters. Called for the ticket field, it moves focus to the
	 * code field; called for the code field, it submits through botonPagar so the same checks in
	 * actionPerformed run.
	 */
	public void ejecutar(JComponent e) {
		if (e.equals(textTicketCorrelativo)) {
			textValidacion.requestFocus();
		} else if (e.equals(textValidacion)) {
			botonPagar.doClick();
		}
	}

	public FormaPagar(FormaTaquilla formaTaquilla) {
		super(formaTaquilla);

		final int ANCHO = 400;
		final int ALTO = 180;

		JPanel panelCenter;
		JPanel panelBotton;

		Dimension dimensionPantalla;
		Image imagen;

		this.formaTaquilla = formaTaquilla;
		media = new MediaTracker(this);
		dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();

		getContentPane().setLayout(new BorderLayout());

		panelCenter = new JPanel();
		// With a null layout each label and field is placed by setBounds: labels at x=20, fields
		// at x=120 and 240 wide, so the fields end at x=360 inside the 400-pixel dialog.
		panelCenter.setLayout(null);

		etiquetaTicketCorrelativo = new JLabel("Ticket : ");
		etiquetaTicketCorrelativo.setBounds(20, 20, 100, 20);
		panelCenter.add(etiquetaTicketCorrelativo);

		etiquetaValidacion = new JLabel("Validación : ");
		etiquetaValidacion.setBounds(20, 50, 100, 20);
		panelCenter.add(etiquetaValidacion);

		textTicketCorrelativo = new JTextField("", 10);
		textTicketCorrelativo.setBounds(120, 20, 240, 20);
		// The ticket field gets the integer limiter with 8 and the code field the string limiter
		// with 9; both receive this dialog for the ejecutar callback.
		textTicketCorrelativo.addKeyListener(new LimitarLongitudInteger(textTicketCorrelativo, 8, this));
		panelCenter.add(textTicketCorrelativo);

		textValidacion = new JTextField("", 10);
		textValidacion.setBounds(120, 50, 240, 20);
		textValidacion.addKeyListener(new LimitarLongitudString(textValidacion, 9, this));
		panelCenter.add(textValidacion);

		panelBotton = new JPanel(new FlowLayout());

		botonPagar = new JButton("Pagar");
		// Alt+A triggers Pagar and Alt+C triggers Cerrar.
		botonPagar.setMnemonic(KeyEvent.VK_A);
		imagen = Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("imgs/login32x32.png"));
		// Ids 24 and 25 let each waitForID block only on its own image; any exception while
		// waiting is ignored and the icon is set anyway.
		media.addImage(imagen, 24);
		try {
			media.waitForID(24);
		} catch (Exception e) {
		}
		if (imagen != null) {
			botonPagar.setIcon(new ImageIcon(imagen));
		}
		botonPagar.addActionListener(this);

		botonCancelar = new JButton("Cerrar");
		imagen = Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("imgs/logout32x32.png"));
		media.addImage(imagen, 25);
		try {
			media.waitForID(25);
		} catch (Exception e) {
		}
		botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		botonCancelar.addActionListener(this);

		panelBotton.add(botonPagar);
		panelBotton.add(botonCancelar);

		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelBotton, BorderLayout.SOUTH);

		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(ANCHO, ALTO);
		// Centers the dialog: on a 1920x1080 screen it lands at ((1920-400)/2, (1080-180)/2) =
		// (760, 450).
		setLocation((dimensionPantalla.width - ANCHO) / 2, (dimensionPantalla.height - ALTO) / 2);
		setTitle("Pagar Ticket");
		// setVisible comes last, so the dialog appears only after every component and listener is
		// in place.
		setVisible(true);
	}
}
