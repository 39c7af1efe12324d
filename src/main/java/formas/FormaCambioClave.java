/*
 * Changes the password for the current session through the server. Pressing Guardar first checks
 * the three password fields locally. Then cambioClave builds an XML request holding the session,
 * program version, serial and MD5 hashes of the three trimmed passwords, signs its text and posts
 * it to cambio_clave.php. Attributes on the root of the XML reply decide the outcome. An errno of
 * 0 shows the server's message and closes the dialog. A non-zero errno shows the message as an
 * error, and the program ends if fatal is also non-zero.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;
import comun.LimitarLongitudString;
import comun.MD5;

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
import javax.swing.JPasswordField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import programa.Taquilla;

public class FormaCambioClave extends JDialog implements ActionListener,InterfaceCallBack {

	private static final long serialVersionUID = 820050626529439418L;
	
	private FormaTaquilla formaTaquilla=null;
	
	private JPasswordField textCredencial;
	private JPasswordField textConfirmacion;
	private JPasswordField textCredencialActual;

	private JLabel etiquetaCredencial;
	private JLabel etiquetaConfirmacion;
	private JLabel etiquetaCredencialActual;
	
	private JButton botonCambiar;
	private JButton botonCancelar;

	private MediaTracker media;

	public void actionPerformed(final ActionEvent e) {

		if (e.getSource()==botonCancelar) {
			dispose();
		}

		if (e.getSource()==botonCambiar) {
			
			// Lengths are checked on trimmed text, but the new password and its confirmation are
			// compared exactly as typed, so a trailing space on only one of them fails the match.
			// Each failure clears the offending fields, moves focus there and leaves the dialog
			// open.
			String credencialActual=new String(textCredencialActual.getPassword());		
			String credencial      =new String(textCredencial.getPassword());		
			String confirmacion    =new String(textConfirmacion.getPassword());		
			
			if (credencialActual.trim().length()<5) {
				Dialogo.dlgInformacion(this,"La clave actual debe tener al menos 5 caracteres.");
				textCredencialActual.setText("");
				textCredencialActual.requestFocus();
				return;
			}

			if (credencial.trim().length()<5) {
				Dialogo.dlgInformacion(this,"La clave nueva debe tener al menos 5 caracteres.");
				textCredencial.setText("");
				textCredencial.requestFocus();
				return;
			}

			if (!credencial.equals(confirmacion)) {
				Dialogo.dlgInformacion(this,"La clave nueva no coincide con la confirmación.");
				textCredencial.setText("");
				textConfirmacion.setText("");
				textCredencial.requestFocus();
				return;
			}
			
			cambioClave();			
		}

	}
	
	/**
	 * Called from actionPerformed, so the whole exchange runs on the Swing event thread and the
	 * window waits for the server reply. Any exception ends in the same connection error message,
	 * whether it comes from an unsupported parser feature, a network failure or a reply without a
	 * numeric errno.
	 */
	private void cambioClave() { 
		
		try {
		
			DocumentBuilderFactory	factory=DocumentBuilderFactory.newInstance();
			// la respuesta del servidor no debe resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder			builder=factory.newDocumentBuilder();
			DOMImplementation		impl   =builder.getDOMImplementation();
			// Starts as an empty document with no root; the request element appended next becomes
			// its root.
			Document                documento=impl.createDocument(null,null,null);
			
			Element nodoRequest=documento.createElement("request");		
			
			documento.appendChild(nodoRequest);
			
			Element nodoSession=documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			
			Element nodoVersion=documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial=documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);			
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
						
			Element nodoCredencialActual=documento.createElement("credencial_actual");
			nodoRequest.appendChild(nodoCredencialActual);			
			// Only MD5 hashes of the trimmed passwords go into the request, never the typed text
			// itself.
			nodoCredencialActual.setTextContent(MD5.generar(new String(textCredencialActual.getPassword()).trim()));

			Element nodoCredencial=documento.createElement("credencial");
			nodoRequest.appendChild(nodoCredencial);			
			nodoCredencial.setTextContent(MD5.generar(new String(textCredencial.getPassword()).trim()));
			
			Element nodoConfirmacion=documento.createElement("confirmacion");
			nodoRequest.appendChild(nodoConfirmacion);			
			nodoConfirmacion.setTextContent(MD5.generar(new String(textConfirmacion.getPassword()).trim()));
			
			// Serializes the request to a string. calcularFirma signs this exact string, so it
			// must not change between here and sending.
			String s=HttpComm.procesarDatosXML(documento);
			
			Vector<HttpParametro> parametros=new Vector<HttpParametro>();
						
			// The session travels twice: inside the XML, and as its own form parameter next to the
			// content and its signature.
			HttpParametro parametroSession =new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido=new HttpParametro("contenido",s);
			HttpParametro parametroFirma    =new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			
			String respuesta="";
			
			// Taquilla.Comprimido selects the gzip variant of the same call; both variants take
			// the URL-encoded parameters and return the reply as text.
			if (Taquilla.Comprimido) {
				respuesta=HttpComm.enviarHttpGzip("cambio_clave.php",HttpComm.procesarDatosURL(parametros));
			}
			else {
				respuesta=HttpComm.enviarHttp("cambio_clave.php",HttpComm.procesarDatosURL(parametros));
			}
			
			// The reply text is turned back into ISO-8859-1 bytes for the parser; errno, mensaje
			// and fatal are all read as attributes of the root element.
			documento=builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));

			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			
			if (errno!=0) {
			
				Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
								
				// A non-zero fatal flag ends the whole application right after the error is shown,
				// not just this dialog.
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0) {					
 					System.exit(0);
				}
				
				return; 	
			}

			Dialogo.dlgInformacion(this,documento.getDocumentElement().getAttribute("mensaje").trim());
			
			dispose();
			
		}
		catch (Exception ex) {
			Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexión a internet.");
		}
	
	}

	public FormaCambioClave(final FormaTaquilla formaTaquilla) { 

		super(formaTaquilla);
		
		final int ANCHO=440;
		final int ALTO=220;
						
		this.formaTaquilla=formaTaquilla;
						
		media=new MediaTracker(this);
		
		final Dimension dimensionPantalla=Toolkit.getDefaultToolkit().getScreenSize();
		
		getContentPane().setLayout(new BorderLayout());

		JPanel panelCenter=new JPanel();
		// Uses absolute positioning with fixed bounds: labels at x 20, fields at x 160 and 240
		// wide, on rows at y 20, 60 and 90.
		panelCenter.setLayout(null);
		
		etiquetaCredencialActual=new JLabel("Contraseña Actual: ");
		etiquetaCredencialActual.setBounds(20,20,140,20);
		panelCenter.add(etiquetaCredencialActual);
		
		etiquetaCredencial=new JLabel("Contraseña Nueva: ");
		etiquetaCredencial.setBounds(20,60,140,20);
		panelCenter.add(etiquetaCredencial);
		
		etiquetaConfirmacion=new JLabel("Confirmación: ");
		etiquetaConfirmacion.setBounds(20,90,140,20);
		panelCenter.add(etiquetaConfirmacion);
		
		textCredencialActual=new JPasswordField("",25);
		textCredencialActual.setBounds(160,20,240,20);
		// Each password field gets a length limiter of 25 with no callback target.
		textCredencialActual.addKeyListener(new LimitarLongitudString(textCredencialActual,25,null));
		panelCenter.add(textCredencialActual);

		textCredencial=new JPasswordField("",25);
		textCredencial.setBounds(160,60,240,20);
		textCredencial.addKeyListener(new LimitarLongitudString(textCredencial,25,null));
		panelCenter.add(textCredencial);
		
		textConfirmacion=new JPasswordField("",25);		
		textConfirmacion.setBounds(160,90,240,20);
		textConfirmacion.addKeyListener(new LimitarLongitudString(textConfirmacion,25,null));
		panelCenter.add(textConfirmacion);
		
		JPanel panelBotton=new JPanel(new FlowLayout());
		
		botonCambiar=new JButton("Guardar");	
		Image imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/save32x32.png"));
		media.addImage(imagen,24);
		// Blocks until the icon has loaded before it is placed on the button; the two icons use
		// separate tracker ids, 24 and 25.
		try {media.waitForID(24);} catch (Exception e) {}
		if (imagen!=null)
			botonCambiar.setIcon(new ImageIcon(imagen));
		
		botonCambiar.setMnemonic(KeyEvent.VK_G);
		botonCambiar.addActionListener(this);

		botonCancelar=new JButton("Cerrar");		
		imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/logout32x32.png"));
		media.addImage(imagen,25);
		try {media.waitForID(25);} catch (Exception e) {}
		
		botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		botonCancelar.addActionListener(this);

		panelBotton.add(botonCambiar);
		panelBotton.add(botonCancelar);
		
		getContentPane().add(panelCenter,BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);
			
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);		
		setSize(ANCHO,ALTO);
		setLocation((dimensionPantalla.width-ANCHO)/2,(dimensionPantalla.height-ALTO)/2);
		setTitle("Cambio de Clave");
		setVisible(true);
	}		

	public void ejecutar(JComponent objectEvent) {
	   if (objectEvent.equals(textCredencial)) {
		   textConfirmacion.requestFocus();
	   }
	   else if (objectEvent.equals(textConfirmacion)) {
		   botonCambiar.doClick();
	   }
	}
	
}
