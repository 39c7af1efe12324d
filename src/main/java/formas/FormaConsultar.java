/*
 * Lets a user look up a ticket by number, send a signed XML request to the server's consultar.php,
 * and show the three texts the reply can carry (the print text, the incomplete bets and the
 * winning bets) on three cards of a CardLayout picked with radio buttons. Both query methods reset
 * three shared staging strings to a placeholder, overwrite them from the reply, convert the
 * HTML-style breaks, and copy them into their text areas. Imprimir sends the text of the selected
 * card to the owner's taquilla for printing. The constructor builds, centers and shows the dialog,
 * and queries start from the ejecutar callback or from ConsultarDirecto.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;
import comun.LimitarLongitudInteger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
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
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import programa.Taquilla;

/**
 * Acts as the action listener for its radio buttons and buttons, and as the callback target handed
 * to the ticket field's key listener.
 */
public class FormaConsultar extends JDialog implements ActionListener, InterfaceCallBack{
	private static final long serialVersionUID = 1159307987475002143L;
	/**
	 * Owner window, set in the constructor before any query can run. Its taquilla supplies the
	 * session, serial, signature and printing, and its menuTicketResumido item decides
	 * tipo_ticket.
	 */
	private FormaTaquilla formaTaquilla = null;
	
	private JTextField textTicketCorrelativo;
	private JTextField textEstado;
	private JLabel etiquetaTicketCorrelativo;
	private JLabel etiquetaEstado;
	private JButton botonImprimir;
	private JButton botonCancelar;
	private JRadioButton radioApuestasAprobadas;
	private JRadioButton radioApuestasRechazadas;
	private JRadioButton radioApuestasGanadoras;
	
	/**
	 * Staging strings filled by each query. They keep the last query's values between calls until
	 * the next query resets them.
	 */
	private String textTicket;
	private String textTicketRechazado;
	private String textTicketGanador;
	
	private JTextArea textAreaTicket;
	private JTextArea textAreaTicketRechazado;
	private JTextArea textAreaTicketGanador;
	private JScrollPane scrollPanelTicket;
	private JScrollPane scrollPanelTicketRechazado;
	private JScrollPane scrollPanelTicketGanador;
	private MediaTracker media;
	private JPanel panelCenter;
	
	/**
	 * The card names used here must match those passed to panelCenter.add in the constructor, or
	 * CardLayout.show silently shows nothing new.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == radioApuestasAprobadas){
			CardLayout cl = (CardLayout)(panelCenter.getLayout());
			cl.show(panelCenter, "APROBADA");
		}
		if (e.getSource() == radioApuestasRechazadas){
			CardLayout cl = (CardLayout)(panelCenter.getLayout());
			cl.show(panelCenter, "RECHAZADA");			
		}
		if (e.getSource() == radioApuestasGanadoras){			
			CardLayout cl = (CardLayout)(panelCenter.getLayout());
			cl.show(panelCenter, "GANADORA");
		}		
		if (e.getSource() == botonCancelar){
			dispose();
		}
		
		// Printing follows the selected radio button, which the ButtonGroup keeps in step with the
		// shown card. An area is empty after a blank-ticket rejection or a server error, because
		// both return after the areas are cleared and before they are refilled, so nothing prints
		// then.
		if (e.getSource() == botonImprimir){
			if (radioApuestasAprobadas.isSelected()){
				if (textAreaTicket.getText().length() != 0){
					formaTaquilla.taquilla.imprimir(this,textAreaTicket.getText());
				}
			}
			else if (radioApuestasGanadoras.isSelected()){
				if (textAreaTicketGanador.getText().length() != 0){
					formaTaquilla.taquilla.imprimir(this,textAreaTicketGanador.getText());
				}
			}
			else if (radioApuestasRechazadas.isSelected()){
				if (textAreaTicketRechazado.getText().length() != 0){
					formaTaquilla.taquilla.imprimir(this,textAreaTicketRechazado.getText());
				}
			}			
		}		
	}
		/**
		 * Reads the ticket number from the input field, posts it, and fills the three areas and
		 * the status field from the reply.
		 */
		public void Consultar(){			
			textAreaTicket.setText("");
			textAreaTicketGanador.setText("");
			textAreaTicketRechazado.setText("");
			textEstado.setText("");
			// Whitespace-only input counts as blank, so "   " is rejected the same as "".
			if (textTicketCorrelativo.getText().trim().length()==0){
				Dialogo.dlgInformacion(this,"El Ticket no puede estar en Blanco");
				textTicketCorrelativo.setText("");
				textTicketCorrelativo.requestFocus();
				return;
			}
			
			// Placeholder for any card whose element is missing from the reply, or for all three
			// cards when the request throws, since execution continues past the catch to fill the
			// areas.
			textTicket="No hay Nada que Imprimir" ;
			textTicketRechazado="No hay Nada que Imprimir" ;
			textTicketGanador="No hay Nada que Imprimir" ;			

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// External entity resolution is turned off on the factory whose builder later
				// parses the server reply.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				DOMImplementation impl = builder.getDOMImplementation();
				// Created with no root, so the request element appended next becomes the root. Its
				// children follow in the order session, version, serial, ticket_correlativo,
				// tipo_ticket.
				Document documento = impl.createDocument(null,null,null);
				Element nodoRequest 				= documento.createElement("request");
				documento.appendChild(nodoRequest);
				Element nodoSession 				= documento.createElement("session");
				nodoRequest.appendChild(nodoSession);
				nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
				Element nodoVersion 				= documento.createElement("version");
				nodoRequest.appendChild(nodoVersion);
				nodoVersion.setTextContent(Taquilla.Version);
				Element nodoSerial 					= documento.createElement("serial");
				nodoRequest.appendChild(nodoSerial);
				nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
				Element nodoTicketCorrelativo 		= documento.createElement("ticket_correlativo");
				nodoRequest.appendChild(nodoTicketCorrelativo);
				nodoTicketCorrelativo.setTextContent(textTicketCorrelativo.getText().trim());
				Element nodoTaquillaTipoTicket 				= documento.createElement("tipo_ticket");
				nodoRequest.appendChild(nodoTaquillaTipoTicket);					
				// Sends 1 when the summarized-ticket menu item is selected and 0 otherwise.
				nodoTaquillaTipoTicket.setTextContent(String.valueOf((formaTaquilla.menuTicketResumido.isSelected())?1:0));
				// The serialized request is sent as contenido, and firma is computed from this
				// same string, so the XML must be complete before this call.
				String s = HttpComm.procesarDatosXML(documento);
				Vector<HttpParametro> parametros = new Vector<HttpParametro>();
				HttpParametro parametroSession 		= new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
				HttpParametro parametroContenido = new HttpParametro("contenido",s);
				HttpParametro parametroFirma = new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));				
				parametros.add(parametroSession);
				parametros.add(parametroContenido);
				parametros.add(parametroFirma);				
				String respuesta = "";
				// Taquilla.Comprimido picks the gzip transport. Both branches post the same
				// URL-encoded session, contenido and firma parameters.
				if (Taquilla.Comprimido==true){
					respuesta = HttpComm.enviarHttpGzip("consultar.php",HttpComm.procesarDatosURL(parametros));				
				}
				else{
					respuesta = HttpComm.enviarHttp("consultar.php",HttpComm.procesarDatosURL(parametros));
				}
				// The same builder, with its entity settings, parses the reply. The reply string
				// is turned back into ISO-8859-1 bytes first.
				documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				// A non-numeric errno throws NumberFormatException, which the catch below reports
				// as a connection error.
				int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
				// On a server error the mensaje is shown, and the whole program exits when fatal
				// is nonzero. Otherwise the method returns with the areas still cleared and the
				// ticket number left in the field for retry.
				if (errno != 0) {
					Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
					if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0){
						System.exit(0);
					}	
					return;
				}
				// On success the input is cleared for the next ticket, and the status shows
				// mensaje trimmed and uppercased, e.g. " ok " becomes "OK".
				textTicketCorrelativo.setText("");
				textEstado.setText(documento.getDocumentElement().getAttribute("mensaje").trim().toUpperCase());				
				// Only direct children of the root are scanned. If a name repeats, the last
				// element wins, and each name fills exactly one staging string.
				NodeList list = documento.getDocumentElement().getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					if ("impresion".equals(list.item(i).getNodeName())) {
						textTicket = list.item(i).getTextContent().trim();
					}
					if ("apuesta_incompleta".equals(list.item(i).getNodeName())) {
						textTicketRechazado = list.item(i).getTextContent().trim();
					}					
					if ("apuesta_ganadora".equals(list.item(i).getNodeName())) {
						textTicketGanador = list.item(i).getTextContent().trim();
					}					
				}
			}
			catch (Exception ex) {
				// Every exception ends here with one generic message: building the XML, transport,
				// parsing, or number parsing.
				Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexión a internet.");
			}

			// The server sends HTML-style breaks. Both "<br>" and "&nbsp;" become CRLF line ends
			// so the monospaced area and the printer get plain lines.
			textTicket=textTicket.replaceAll("<br>","\r\n");
			textTicket=textTicket.replaceAll("&nbsp;","\r\n");
			// The code placeholder is masked only in the print text, e.g. "Clave #CODIGO#" becomes
			// "Clave ******". The rejected and winning texts are not masked.
			textTicket=textTicket.replaceAll("#CODIGO#","******");
			textAreaTicket.setText(textTicket);
			// Caret moves to 0 so the scroll pane starts at the top of a long ticket.
			textAreaTicket.setCaretPosition(0);
			
			textTicketRechazado=textTicketRechazado.replaceAll("<br>","\r\n");
			textTicketRechazado=textTicketRechazado.replaceAll("&nbsp;","\r\n");
			textAreaTicketRechazado.setText(textTicketRechazado);
			textAreaTicketRechazado.setCaretPosition(0);
			
			textTicketGanador=textTicketGanador.replaceAll("<br>","\r\n");
			textTicketGanador=textTicketGanador.replaceAll("&nbsp;","\r\n");
			textAreaTicketGanador.setText(textTicketGanador);
			textAreaTicketGanador.setCaretPosition(0);
			
	}

		
		/**
		 * Runs the same steps as Consultar, but takes the ticket number as an argument and writes
		 * it into the field first, so the request reads it from there. The two methods duplicate
		 * every step, so a change to the request or reply handling has to be made in both.
		 */
		public void ConsultarDirecto(int ticket_correlativo){			
			textAreaTicket.setText("");
			textAreaTicketGanador.setText("");
			textAreaTicketRechazado.setText("");
			textEstado.setText("");
			textTicketCorrelativo.setText(String.valueOf(ticket_correlativo).trim());
			if (textTicketCorrelativo.getText().trim().length()==0){
				Dialogo.dlgInformacion(this,"El Ticket no puede estar en Blanco");
				textTicketCorrelativo.setText("");
				textTicketCorrelativo.requestFocus();
				return;
			}
			
			textTicket="No hay Nada que Imprimir" ;
			textTicketRechazado="No hay Nada que Imprimir" ;
			textTicketGanador="No hay Nada que Imprimir" ;			

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				DOMImplementation impl = builder.getDOMImplementation();
				Document documento = impl.createDocument(null,null,null);
				Element nodoRequest 				= documento.createElement("request");
				documento.appendChild(nodoRequest);
				Element nodoSession 				= documento.createElement("session");
				nodoRequest.appendChild(nodoSession);
				nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
				Element nodoVersion 				= documento.createElement("version");
				nodoRequest.appendChild(nodoVersion);
				nodoVersion.setTextContent(Taquilla.Version);
				Element nodoSerial 					= documento.createElement("serial");
				nodoRequest.appendChild(nodoSerial);
				nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
				Element nodoTicketCorrelativo 		= documento.createElement("ticket_correlativo");
				nodoRequest.appendChild(nodoTicketCorrelativo);
				// Reads back the number written into the field above, so the argument and the
				// field always agree here.
				nodoTicketCorrelativo.setTextContent(textTicketCorrelativo.getText().trim());
				Element nodoTaquillaTipoTicket 				= documento.createElement("tipo_ticket");
				nodoRequest.appendChild(nodoTaquillaTipoTicket);									
				nodoTaquillaTipoTicket.setTextContent(String.valueOf((formaTaquilla.menuTicketResumido.isSelected())?1:0));					
				String s = HttpComm.procesarDatosXML(documento);
				Vector<HttpParametro> parametros = new Vector<HttpParametro>();
				HttpParametro parametroSession 		= new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
				HttpParametro parametroContenido = new HttpParametro("contenido",s);
				HttpParametro parametroFirma = new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));				
				parametros.add(parametroSession);
				parametros.add(parametroContenido);
				parametros.add(parametroFirma);				
				String respuesta = "";
				if (Taquilla.Comprimido==true){
					respuesta = HttpComm.enviarHttpGzip("consultar.php",HttpComm.procesarDatosURL(parametros));				
				}
				else{
					respuesta = HttpComm.enviarHttp("consultar.php",HttpComm.procesarDatosURL(parametros));
				}
				// The reply is handled exactly as in Consultar: errno check, fatal exit, then the
				// scan of the root's children.
				documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
				if (errno != 0) {
					Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
					if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0){
						System.exit(0);
					}	
					return;
				}
				// Clears the field that was filled from the argument, leaving the dialog ready for
				// typed input.
				textTicketCorrelativo.setText("");
				textEstado.setText(documento.getDocumentElement().getAttribute("mensaje").trim().toUpperCase());				
				NodeList list = documento.getDocumentElement().getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					if ("impresion".equals(list.item(i).getNodeName())) {
						textTicket = list.item(i).getTextContent().trim();
					}
					if ("apuesta_incompleta".equals(list.item(i).getNodeName())) {
						textTicketRechazado = list.item(i).getTextContent().trim();
					}					
					if ("apuesta_ganadora".equals(list.item(i).getNodeName())) {
						textTicketGanador = list.item(i).getTextContent().trim();
					}					
				}
			}
			catch (Exception ex) {
				Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexión a internet.");
			}
			

			// Same conversion and masking as in Consultar, so the two display paths produce
			// identical text.
			textTicket=textTicket.replaceAll("<br>","\r\n");
			textTicket=textTicket.replaceAll("&nbsp;","\r\n");
			textTicket=textTicket.replaceAll("#CODIGO#","******");
			textAreaTicket.setText(textTicket);
			textAreaTicket.setCaretPosition(0);
			
			textTicketRechazado=textTicketRechazado.replaceAll("<br>","\r\n");
			textTicketRechazado=textTicketRechazado.replaceAll("&nbsp;","\r\n");
			textAreaTicketRechazado.setText(textTicketRechazado);
			textAreaTicketRechazado.setCaretPosition(0);
			
			textTicketGanador=textTicketGanador.replaceAll("<br>","\r\n");
			textTicketGanador=textTicketGanador.replaceAll("&nbsp;","\r\n");
			textAreaTicketGanador.setText(textTicketGanador);
			textAreaTicketGanador.setCaretPosition(0);
			
	}

		
		
	/**
	 * Callback from InterfaceCallBack. It queries only when the origin is the ticket field and
	 * ignores any other component.
	 */
	public void ejecutar(JComponent origen) {
		if (origen.equals(textTicketCorrelativo))
		{
			Consultar();
		}
	}	
	
	/**
	 * Builds the whole dialog and shows it, so constructing the object both lays out the window
	 * and makes it visible.
	 */
	public FormaConsultar(FormaTaquilla formaTaquilla)
	{
		super(formaTaquilla);
		final int ANCHO = 350;
		final int ALTO = 400;
		this.formaTaquilla = formaTaquilla;
		// Creamos los TextAreas y los ponemos en un Panel con Scrool
		Font f = new Font("Courier New",Font.PLAIN,formaTaquilla.taquilla.fuente);
		textAreaTicket = new JTextArea("No hay Nada que Imprimir");
		textAreaTicket.setBackground(Color.white);
		textAreaTicket.setForeground(Color.black);
		textAreaTicket.setFont(f);
		textAreaTicket.setEditable(false);
		textAreaTicketRechazado = new JTextArea("No hay Nada que Imprimir");
		textAreaTicketRechazado.setBackground(Color.white);
		textAreaTicketRechazado.setForeground(Color.black);
		textAreaTicketRechazado.setFont(f);
		textAreaTicketRechazado.setEditable(false);
		textAreaTicketGanador = new JTextArea("No hay Nada que Imprimir");
		textAreaTicketGanador.setBackground(Color.white);
		textAreaTicketGanador.setForeground(Color.black);
		textAreaTicketGanador.setFont(f);
		textAreaTicketGanador.setEditable(false);		
		// Tracks the two button icons so each constructor step waits for its image before setting
		// it. IDs 24 and 25 each track one image.
		media = new MediaTracker(this);		
		Dimension dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();		
		JPanel panelTop = new JPanel(new BorderLayout());
		// A 2x2 grid pairs the Ticket label with its input and the Estado label with its read-only
		// status field.
		JPanel panelInput=new JPanel(new GridLayout(2,2,5,5));
		panelInput.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		etiquetaTicketCorrelativo 	= new JLabel("Ticket : ");
		panelInput.add(etiquetaTicketCorrelativo);
		textTicketCorrelativo = new JTextField("",10);		
		// Limits input to 8 and gives this dialog as the callback, which is how typed input
		// reaches ejecutar and Consultar.
		textTicketCorrelativo.addKeyListener(new LimitarLongitudInteger(textTicketCorrelativo,8,this));
		panelInput.add(textTicketCorrelativo);
		etiquetaEstado = new JLabel("Estado : ");
		panelInput.add(etiquetaEstado);		
		textEstado = new JTextField("",25);		
		textEstado.setEditable(false);		
		panelInput.add(textEstado);
		radioApuestasAprobadas = new JRadioButton("Ticket");
		radioApuestasAprobadas.setMnemonic(KeyEvent.VK_T);
		radioApuestasAprobadas.addActionListener(this);
		// Ticket starts selected, matching the first card added to the CardLayout, which is the
		// one shown initially.
		radioApuestasAprobadas.setSelected(true);
		radioApuestasRechazadas = new JRadioButton("Rechazadas");
		radioApuestasRechazadas.setMnemonic(KeyEvent.VK_R);
		radioApuestasRechazadas.addActionListener(this);		
		radioApuestasGanadoras = new JRadioButton("Ganadoras");
		radioApuestasGanadoras.setMnemonic(KeyEvent.VK_G);		
		radioApuestasGanadoras.addActionListener(this);		
		// The group makes the three choices mutually exclusive, which the if/else-if chain in the
		// print branch relies on.
		ButtonGroup group = new ButtonGroup();
		JPanel panelToggle = new JPanel( new FlowLayout());		
		panelToggle.add(radioApuestasAprobadas);
		panelToggle.add(radioApuestasRechazadas);
		panelToggle.add(radioApuestasGanadoras);
		group.add(radioApuestasAprobadas);
		group.add(radioApuestasRechazadas);
		group.add(radioApuestasGanadoras);
		panelTop.add(panelInput,BorderLayout.NORTH);
		panelTop.add(panelToggle,BorderLayout.CENTER);		
		scrollPanelTicket = new JScrollPane(textAreaTicket);
		scrollPanelTicketRechazado = new JScrollPane(textAreaTicketRechazado);		
		scrollPanelTicketGanador = new JScrollPane(textAreaTicketGanador);		
		// Each card name registered here is the key actionPerformed passes to CardLayout.show.
		panelCenter = new JPanel(new CardLayout());		
		panelCenter.add("APROBADA",scrollPanelTicket);
		panelCenter.add("RECHAZADA",scrollPanelTicketRechazado);		
		panelCenter.add("GANADORA",scrollPanelTicketGanador);
		JPanel panelBotton = new JPanel(new FlowLayout());
		botonImprimir 		= new JButton("Imprimir");
		botonImprimir.setMnemonic(KeyEvent.VK_I);
		Image imagen; 
		imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/print32x32.png"));
		media.addImage (imagen, 24);
		// Wait failures are ignored, and the icon is set from whatever the toolkit has loaded.
		try{ 
			media.waitForID(24); 
		} catch (Exception ex){
		}		
		if (imagen != null){
			botonImprimir.setIcon(new ImageIcon(imagen));
		}
		botonImprimir.addActionListener(this);
		botonCancelar 		= new JButton("Cerrar");
		imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/shutdown32x32.png"));
		media.addImage (imagen, 25);
		try{ 
			media.waitForID(25); 
		} catch (Exception ex){
		}		
		// The close button gets its icon without a null check, unlike the print button above.
		botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		botonCancelar.addActionListener(this);
		panelBotton.add(botonImprimir);		
		panelBotton.add(botonCancelar);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelTop,BorderLayout.NORTH);
		getContentPane().add(panelCenter,BorderLayout.CENTER);		
		getContentPane().add(panelBotton,BorderLayout.SOUTH);
		setResizable(false);
		// Closing from the title bar disposes the dialog, the same as the Cerrar button.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(ANCHO,ALTO);
		// Centers the fixed 350x400 window. On a 1920x1080 screen: x = (1920-350)/2 = 785 and y =
		// (1080-400)/2 = 340.
		setLocation((dimensionPantalla.width-ANCHO)/2,(dimensionPantalla.height-ALTO)/2);
		setTitle("Consultar Ticket");		
		// Called last, so every component is in place before the dialog appears.
		setVisible(true);
	}
}
