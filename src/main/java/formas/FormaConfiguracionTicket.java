/*
 * Shows a fixed-size dialog for editing the ticket printing settings held on
 * formaTaquilla.taquilla, and saves them through the server. The constructor fills each combo from
 * the current values and then shows the dialog. Pressing Guardar runs configurarTicket, which
 * builds a signed XML request and posts it to configurar_ticket.php. Only when the reply's errno
 * is zero does it copy the returned values back into taquilla and close. Cerrar or the window
 * close button just disposes the dialog, leaving taquilla untouched.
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
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import programa.Taquilla;

public class FormaConfiguracionTicket extends JDialog implements ActionListener
{	
  	private static final long serialVersionUID=-1196560177365708489L;
  	/**
  	 * Owner window; its taquilla supplies the session, serial and signature, and holds the
  	 * settings the combos read and write.
  	 */
  	private FormaTaquilla formaTaquilla=null;
  	private JLabel etiquetaEspaciosIzquierda, etiquetaLineasAbajo, etiquetaComprimirTicket, etiquetaComprimirImpresora, etiquetaImpresoraTipo, etiquetaFuente;
  	private JComboBox comboEspaciosIzquierda, comboLineasAbajo, comboFuente, comboComprimirTicket, comboComprimirImpresora, comboImpresoraTipo;
  	private JButton botonCambiar, botonCancelar;
  	/**
  	 * Used only in the constructor, to block until each button icon has loaded.
  	 */
  	private MediaTracker media;

  	/**
  	 * Both buttons register this dialog as their listener, so the event source decides between
  	 * closing and saving.
  	 */
  	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==botonCancelar) dispose();
		if (e.getSource()==botonCambiar) configurarTicket();
  	}

  	/**
  	 * Any exception anywhere lands in the catch: a network failure, an unparsable reply, or a
  	 * missing or non-numeric attribute. It shows the connection message and leaves the dialog
  	 * open.
  	 */
  	private void configurarTicket()
  	{
  		try
  		{
  			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
  			/* No resolver entidades externas en la respuesta del servidor */
  			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
  			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  			factory.setExpandEntityReferences(false);
  			DocumentBuilder builder=factory.newDocumentBuilder();
  			DOMImplementation impl=builder.getDOMImplementation();
  			// Starts as an empty document with no root; the request element appended next becomes
  			// its root.
  			Document documento=impl.createDocument(null, null, null);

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

		  	Element nodoEspaciosIzquierda=documento.createElement("espacios_izquierda");
		  	nodoRequest.appendChild(nodoEspaciosIzquierda);
		  	// Numeric combos send the item text; since their items start at 0, text equals index,
		  	// e.g. the third item sends "2".
		  	nodoEspaciosIzquierda.setTextContent(comboEspaciosIzquierda.getSelectedItem().toString());

		  	Element nodoLineasAbajo=documento.createElement("lineas_abajo");
		  	nodoRequest.appendChild(nodoLineasAbajo);
		  	nodoLineasAbajo.setTextContent(comboLineasAbajo.getSelectedItem().toString());

	  		Element nodoComprimirTicket=documento.createElement("comprimir_ticket");
		  	nodoRequest.appendChild(nodoComprimirTicket);
		  	// Yes/no combos send the index, so "No" becomes "0" and "Si" becomes "1";
		  	// impresora_tipo works the same way, with "Tickera" sending "1".
		  	nodoComprimirTicket.setTextContent(String.valueOf(comboComprimirTicket.getSelectedIndex()));

		  	Element nodoFuente=documento.createElement("fuente");
		  	nodoRequest.appendChild(nodoFuente);
		  	// Fuente items start at 8, so the text, not the index, is sent: item 10 (index 2)
		  	// sends "10".
		  	nodoFuente.setTextContent(comboFuente.getSelectedItem().toString());

	  		Element nodoComprimirImpresora=documento.createElement("comprimir_impresora");
		  	nodoRequest.appendChild(nodoComprimirImpresora);
		  	nodoComprimirImpresora.setTextContent(String.valueOf(comboComprimirImpresora.getSelectedIndex()));

	  		Element nodoImpresoraTipo=documento.createElement("impresora_tipo");
		  	nodoRequest.appendChild(nodoImpresoraTipo);
		  	nodoImpresoraTipo.setTextContent(String.valueOf(comboImpresoraTipo.getSelectedIndex()));


		  	// s is the serialized request; the same string is both sent as contenido and signed as
		  	// firma, so it must not change between these steps.
		  	String s=HttpComm.procesarDatosXML(documento);

		  	Vector <HttpParametro> parametros=new Vector<HttpParametro>();

		  	HttpParametro parametroSession=new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
		  	
		  	HttpParametro parametroContenido=new HttpParametro("contenido", s);
		  	HttpParametro parametroFirma=new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));

		  	parametros.add(parametroSession);
		  	parametros.add(parametroContenido);
		  	parametros.add(parametroFirma);

	  		String respuesta="";
			// Taquilla.Comprimido picks the gzip transport; both branches send the same
			// URL-encoded session, contenido and firma.
			if (Taquilla.Comprimido) respuesta=HttpComm.enviarHttpGzip("configurar_ticket.php", HttpComm.procesarDatosURL(parametros));
			else respuesta=HttpComm.enviarHttp("configurar_ticket.php", HttpComm.procesarDatosURL(parametros));
		  	
		  	/* Recibo un String con el contenido en formato XML */
			documento=builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			// errno must be present and numeric; an empty attribute makes parseInt throw and falls
			// into the catch.
			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));

			if (errno!=0)
			{
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				// A nonzero fatal attribute ends the whole program after the message is shown.
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0) System.exit(0);
				return;
			}

			// Values come from the server reply, not from the combos, so taquilla ends up holding
			// what the server returned; the two flags become true only for exactly 1.
			formaTaquilla.taquilla.espacios_izquierda=Integer.parseInt(documento.getDocumentElement().getAttribute("espacios_izquierda"));
			formaTaquilla.taquilla.lineas_abajo=Integer.parseInt(documento.getDocumentElement().getAttribute("lineas_abajo"));
			formaTaquilla.taquilla.comprimir_ticket=Integer.parseInt(documento.getDocumentElement().getAttribute("comprimir_ticket"))==1;
			formaTaquilla.taquilla.fuente=Integer.parseInt(documento.getDocumentElement().getAttribute("fuente"));
			formaTaquilla.taquilla.comprimir_impresora=Integer.parseInt(documento.getDocumentElement().getAttribute("comprimir_impresora"))==1;
			formaTaquilla.taquilla.impresora_tipo=Integer.parseInt(documento.getDocumentElement().getAttribute("impresora_tipo"));
		
			// Reached only when every attribute parsed; if one fails midway, the fields assigned
			// before it keep their new values and the dialog stays open.
			dispose();
		}
		catch (Exception ex)
		{
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
  	}

  	/**
  	 * Builds every control, selects the current taquilla values and shows itself at the end, so
  	 * callers only need to construct it.
  	 */
  	public FormaConfiguracionTicket(FormaTaquilla formaTaquilla)
	{
	  	super(formaTaquilla);
	  	final int ANCHO=320;
	  	final int ALTO=300;
		this.formaTaquilla=formaTaquilla;
		media=new MediaTracker(this);

		/* Pantalla */
	  	Dimension dimensionPantalla=Toolkit.getDefaultToolkit().getScreenSize();

	  	getContentPane().setLayout(new BorderLayout());
	  	JPanel panelCenter=new JPanel();
	  	// Null layout: each control is placed by setBounds, with labels at x=20, combos at x=180
	  	// and rows 30 pixels apart starting at y=20.
	  	panelCenter.setLayout(null);
	  	
	  	etiquetaEspaciosIzquierda=new JLabel("Espacios a la Izquierda : ");
	  	etiquetaEspaciosIzquierda.setBounds(20, 20, 160, 20);
	  	panelCenter.add(etiquetaEspaciosIzquierda);

	  	etiquetaLineasAbajo=new JLabel("Lineas Abajo : ");
	  	etiquetaLineasAbajo.setBounds(20, 50, 160, 20);
	  	panelCenter.add(etiquetaLineasAbajo);

	  	etiquetaComprimirTicket=new JLabel("Comprimir Ticket : ");
	  	etiquetaComprimirTicket.setBounds(20, 80, 160, 20);
	  	panelCenter.add(etiquetaComprimirTicket);

	  	etiquetaFuente=new JLabel("Fuente : ");
	  	etiquetaFuente.setBounds(20, 110, 160, 20);
	  	panelCenter.add(etiquetaFuente);

	  	comboEspaciosIzquierda=new JComboBox();
	  	comboEspaciosIzquierda.setBounds(180, 20, 60, 20);
	  	panelCenter.add(comboEspaciosIzquierda);
	  	
	  	comboLineasAbajo=new JComboBox();
	  	comboLineasAbajo.setBounds(180, 50, 60, 20);
	  	panelCenter.add(comboLineasAbajo);

	  	for (int i=0; i<=10; i++) comboEspaciosIzquierda.addItem(i);
	  	for (int i=0; i<=30; i++) comboLineasAbajo.addItem(i);
	  	
	  	// Index equals value, so espacios_izquierda must be 0–10 and lineas_abajo 0–30, or
	  	// setSelectedIndex throws IllegalArgumentException.
	  	comboEspaciosIzquierda.setSelectedIndex(formaTaquilla.taquilla.espacios_izquierda);
	  	comboLineasAbajo.setSelectedIndex(formaTaquilla.taquilla.lineas_abajo);

	  	comboComprimirTicket=new JComboBox();
	  	comboComprimirTicket.setBounds(180, 80, 60, 20);
	  	panelCenter.add(comboComprimirTicket);
	  	comboComprimirTicket.addItem("No");
	  	comboComprimirTicket.addItem("Si");
	  	comboComprimirTicket.setSelectedIndex(formaTaquilla.taquilla.comprimir_ticket?1:0);

	  	comboFuente=new JComboBox();
	  	comboFuente.setBounds(180, 110, 60, 20);
	  	panelCenter.add(comboFuente);
	  	for (int i=8; i<=12; i++) comboFuente.addItem(i);
	  	// fuente is looked up by value, e.g. 11 selects index 3; a value outside 8–12 leaves the
	  	// combo's first item, 8, selected.
	  	for (int i=0; i<comboFuente.getItemCount(); i++)
	  		if (Integer.parseInt(comboFuente.getItemAt(i).toString())==formaTaquilla.taquilla.fuente)
	  		{
	  			comboFuente.setSelectedIndex(i);
	  			break;
	  		}

	  	etiquetaComprimirImpresora=new JLabel("Comprimir Impresora : ");
	  	etiquetaComprimirImpresora.setBounds(20, 140, 160, 20);
	  	panelCenter.add(etiquetaComprimirImpresora);

	  	comboComprimirImpresora=new JComboBox();
	  	comboComprimirImpresora.setBounds(180, 140, 60, 20);
	  	panelCenter.add(comboComprimirImpresora);
	  	comboComprimirImpresora.addItem("No");
	  	comboComprimirImpresora.addItem("Si");
	  	comboComprimirImpresora.setSelectedIndex(formaTaquilla.taquilla.comprimir_impresora?1:0);

	  	etiquetaImpresoraTipo=new JLabel("Disp. de Impresión : ");
	  	etiquetaImpresoraTipo.setBounds(20, 170, 160, 20);
	  	panelCenter.add(etiquetaImpresoraTipo);

	  	comboImpresoraTipo=new JComboBox();
	  	comboImpresoraTipo.setBounds(180, 170, 100, 20);
	  	panelCenter.add(comboImpresoraTipo);
	  	comboImpresoraTipo.addItem("Impresora");
	  	comboImpresoraTipo.addItem("Tickera");
	  	// impresora_tipo is used directly as the index, so only 0 or 1 is accepted.
	  	comboImpresoraTipo.setSelectedIndex(formaTaquilla.taquilla.impresora_tipo);

	  	JPanel panelBotton=new JPanel(new FlowLayout());
	  	botonCambiar=new JButton("Guardar");
	  	Image imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/login32x32.png"));
		// IDs 24 and 25 tag each image so that waitForID blocks on that image only; any exception
		// while waiting is ignored.
		media.addImage(imagen, 24);
		try{ media.waitForID(24); }catch(Exception e){ }
		if (imagen!=null) botonCambiar.setIcon(new ImageIcon(imagen));
		botonCambiar.setMnemonic(KeyEvent.VK_G);
	  	botonCambiar.addActionListener(this);

	  	botonCancelar=new JButton("Cerrar");
	  	imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/logout32x32.png"));
		media.addImage(imagen, 25);
		try{ media.waitForID(25); }catch(Exception e){ }
		botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.setMnemonic(KeyEvent.VK_C);
	  	botonCancelar.addActionListener(this);

	  	panelBotton.add(botonCambiar);
	  	panelBotton.add(botonCancelar);

	  	getContentPane().add(panelCenter, BorderLayout.CENTER);
	  	getContentPane().add(panelBotton, BorderLayout.SOUTH);

	  	setResizable(false);
	  	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	  	setSize(ANCHO, ALTO);
		// Centers the dialog on screen: on a 1366x768 screen it lands at (523, 234).
		setLocation(((dimensionPantalla.width-ANCHO)/2), ((dimensionPantalla.height-ALTO)/2));
	  	setTitle("Configuración del Ticket");
	  	// Called last so every control and listener is in place before the dialog appears.
	  	setVisible(true);
	}  

}
