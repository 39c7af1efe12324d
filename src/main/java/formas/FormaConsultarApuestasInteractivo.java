/*
 * Shows the interactive terminals' pending bets in a table, reloads it from the server every ten
 * seconds, and lets the operator approve or cancel the selected bet. Approving, by button or by
 * double-click, goes through consultarTicketInteractivo, which fills apuestas. It then runs
 * confirmarApuestaInteractiva on a worker thread, which sends the bet, prints it unless its
 * correlativo was already printed, and then marks the ticket with actualizarPoolImpresion and
 * reloads with Consultar. Cancelling goes through anularTicketInteractivo and then reloads. Each
 * request is a small XML document holding session, version and serial, sent as the session,
 * contenido and firma parameters, and its reply is parsed with DOM.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.Apuesta;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

/**
 * Listens to its own buttons and its refresh timer through actionPerformed. It also takes
 * callbacks through ejecutar, which only reloads the list.
 */
public class FormaConsultarApuestasInteractivo extends JDialog implements ActionListener, InterfaceCallBack
{
	private static final long serialVersionUID = 1159307987475002143L;
	/**
	 * The parent window. It supplies the session, serial, signature and agency id, and the status
	 * label and SMS client fields. It also holds the list of correlativos already printed.
	 */
	private FormaTaquilla formaTaquilla = null;
	
	private JTextField textTicketCorrelativo, textEstado;
	private JButton botonAprobarApuesta, botonAnularApuesta;
	
	private JRadioButton radioApuestasAprobadas, radioApuestasRechazadas, radioApuestasGanadoras;
	
	private JTextArea textAreaTicket, textAreaTicketRechazado, textAreaTicketGanador;
	
	/**
	 * Used only in the constructor to block until each button icon has loaded, under ids 24 and
	 * 25.
	 */
	private MediaTracker media;
	
	private JPanel panelCenter;
	
	/**
	 * Column 0 holds the ticket id as the String read from the server, and every handler parses
	 * that column to get the id it sends.
	 */
	private JTable poolImpresion;
	
	/**
	 * Fires actionPerformed on the event dispatch thread. It is stopped when the window closes, or
	 * at once when the link is down at construction.
	 */
	private Timer timerCheckApuestas;  // revisar si hay apuestas nuevas cada 10 segundos
	
	// columnas para el pool de impresiones
	private DefaultTableModel modelTablePoolImpresion;
	
	/**
	 * Static and shared by every instance: the table buttons and the double-click handler all
	 * write the selected id here. Opening a second dialog overwrites it.
	 */
	public static int ticket_id = 0;
	/**
	 * Replaced on each approval by consultarTicketInteractivo and read later, on a worker thread,
	 * by confirmarApuestaInteractiva when it builds the apuestas element.
	 */
	public Vector<Apuesta> apuestas; 
	/**
	 * Static, written by ConsultarPreTicket and read right after it in the double-click handler.
	 * It is null when that request failed, and then nothing is confirmed.
	 */
	public static String detalleTicket; 
	/**
	 * Overwritten for every row Consultar loads, so after a reload it holds the last row's
	 * terminal id; with an empty list it keeps its previous value.
	 */
	public String taquilla_id;
	
	/**
	 * Dispatches on the event source through three separate checks: cancel button, approve button
	 * and refresh timer. At most one of them matches any given event.
	 */
	public void actionPerformed (ActionEvent e)
	{
		// anular apuesta seleccionada
		if (e.getSource() == botonAnularApuesta)
		{
			// With no row selected, getSelectedRow returns -1 and the operator only sees an error;
			// nothing is sent.
			if (poolImpresion.getSelectedRow() == -1)
			{
				Dialogo.dlgError(this, "Debe seleccionar una apuesta.");
			}
			else
			{
				if (poolImpresion.getRowCount() > 0 && poolImpresion.getSelectedRow() != -1)
				{
					// Parsing column 0 of the selected row gives the int id used for the cancel
					// request, and it is also stored in the shared static field.
					ticket_id = Integer.parseInt((String)poolImpresion.getValueAt(poolImpresion.getSelectedRow(), 0)); 
					
					// Only YES goes on. NO, CANCEL and closing the confirmation (CLOSED_OPTION)
					// all leave the ticket untouched.
					int op = JOptionPane.showConfirmDialog(this, "¿Está seguro de anular la apuesta seleccionada?");   
					  
					if (op == JOptionPane.YES_OPTION)
					{
						// A status_conexion of 0 means the link is usable. It is checked after the
						// confirmation, so the value is current at the moment of sending.
						if (Taquilla.status_conexion != 0)
						{
							Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
							
							return;
						}
						
						// anular ticket interactivo con ID obtenido
						anularTicketInteractivo(ticket_id);
					}
				}
			}
		}
		
		// aprobar apuesta seleccionada
		if (e.getSource() == botonAprobarApuesta)
		{
			if (poolImpresion.getSelectedRow() == -1)
			{
				Dialogo.dlgError(this, "Debe seleccionar una apuesta.");
			}
			else
			{
				if (poolImpresion.getRowCount() > 0 && poolImpresion.getSelectedRow() != -1)
				{
					// Same id extraction as for cancelling. The approval path never shows the
					// preview text that the double-click path shows.
					ticket_id = Integer.parseInt((String)poolImpresion.getValueAt(poolImpresion.getSelectedRow(), 0)); 
					
					int op = JOptionPane.showConfirmDialog(this, "¿Está seguro de aprobar la apuesta seleccionada?");   
					  
					if (op == JOptionPane.YES_OPTION)
					{
						if (Taquilla.status_conexion != 0)
						{
							Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
							
							return;
						}
						
						// consultar ticket Interactivo con ID obtenido y mandarlo a procesar para imprimir
						consultarTicketInteractivo(ticket_id);
					}
				}
			}
		}
		
		// Each timer tick reloads the list when the link is up. When it is down, an error dialog
		// appears on every tick while the timer keeps running.
		if (e.getSource() == timerCheckApuestas)
		{
			if (Taquilla.status_conexion == 0)
			{
				// The outer worker's only step is to start an inner worker that calls Consultar,
				// so the network call never runs on the event dispatch thread.
				SwingWorker worker = new SwingWorker()
				{
					protected Object doInBackground() throws Exception 
					{
						SwingWorker worker = new SwingWorker()
						{
							protected Object doInBackground() throws Exception 
							{
								Consultar();
								
								return null;
							}				
						};
						
						worker.execute();
						
						return null;
					}				
				};
				
				worker.execute();
			}
			else
			{
				Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
			}
		}
	}
	
	/**
	 * Approves on a double-click. It first fetches a preview of the ticket from the server and
	 * shows that text inside the confirmation question.
	 */
	private class mouseTableApuesta extends MouseAdapter
	{
		/**
		 * Kept because, inside this adapter, this is the listener rather than the dialog, and
		 * dialogs need the dialog as their parent.
		 */
		private FormaConsultarApuestasInteractivo formaConsultarInteractivo;
	
		public mouseTableApuesta(FormaConsultarApuestasInteractivo f)
		{
			formaConsultarInteractivo = f;
		}		
		
		public void mouseClicked(MouseEvent e)
		{
			// Single clicks only change the selection in the table; only the second click of a
			// double-click reaches the approval logic.
			if (e.getClickCount() == 2) 
			{
				// si hay al menos una fila en la tabla y hay una seleccionada, entonces...
				if (poolImpresion.getRowCount() > 0 && poolImpresion.getSelectedRow() != -1)
		      	{
		        	ticket_id = Integer.parseInt((String)poolImpresion.getValueAt(poolImpresion.getSelectedRow(), 0)); 
		        	
		        	if (Taquilla.status_conexion != 0)
					{
						Dialogo.dlgError(formaConsultarInteractivo, "Problemas con el enlace. Verifique su conexión a internet.");
						
						return;
					}
					
					// consultar detalle preticket para confirmar
		        	ConsultarPreTicket(ticket_id);
		        	
		        	if (detalleTicket == null) return;
		        	
		        	String textoConfirmacionDetalle = "¿Está seguro de aprobar la apuesta seleccionada?";
		        	
		        	// With preview text T, the message becomes the question, a blank line, T and
		        	// another blank line, so the operator confirms against the server's own
		        	// description.
		        	textoConfirmacionDetalle = textoConfirmacionDetalle + "\n\n" + detalleTicket + "\n\n";
		        	
		        	// confirmar...
		        	int op = JOptionPane.showConfirmDialog(formaConsultarInteractivo, textoConfirmacionDetalle);   
					  
					if (op == JOptionPane.YES_OPTION)
					{
						// Checked again because the link may have dropped while the confirmation
						// dialog was open.
						if (Taquilla.status_conexion != 0)
						{
							Dialogo.dlgError(formaConsultarInteractivo, "Problemas con el enlace. Verifique su conexión a internet.");
							
							return;
						}
						
						// consultar ticket Interactivo con ID obtenido y mandarlo a procesar para imprimir
						consultarTicketInteractivo(ticket_id);
					}
		        }
		   	}
		}
	}
	
	/**
	 * Rebuilds the whole table from the server's list. It runs on worker threads but still changes
	 * the Swing table model and may show dialogs; synchronized so that the timer's refresh and the
	 * one after an approval or cancel never clear and refill the table at the same time.
	 */
	private synchronized void Consultar()
	{
		// Any failure here shows the same connection message: network error, parse error, missing
		// attribute, bad number or badly shaped date. Rows added before the failure stay in the
		// table.
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this Xerces feature the parser rejects any reply that contains a DOCTYPE, and
			// parse then throws into the catch block.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Crear un arbol DOM vacio
			Document documento = impl.createDocument(null, null, null);
			
			// The list request carries session, version, serial and agencia_id, with the agency id
			// read from the parent's taquilla.
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			Element nodoAgenciaID = documento.createElement("agencia_id");
			nodoRequest.appendChild(nodoAgenciaID);
			nodoAgenciaID.setTextContent(String.valueOf(formaTaquilla.taquilla.agencia_id));
			
			// The string s is sent as contenido and is also the input to calcularFirma, so both
			// parameters describe the same text.
			String s = HttpComm.procesarDatosXML(documento);		
	
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			
			HttpParametro parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			HttpParametro parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			
			String respuesta = "";
			
			// Taquilla.Comprimido chooses between the gzip and the plain sender for the same
			// endpoint; both return the reply as a String.
			if (Taquilla.Comprimido)
				respuesta = HttpComm.enviarHttpGzip("consultar_apuesta_interactivo.php", HttpComm.procesarDatosURL(parametros));
			else
				respuesta = HttpComm.enviarHttp("consultar_apuesta_interactivo.php", HttpComm.procesarDatosURL(parametros));
		
			// ISO_8859_1 gives back the bytes as they arrived, so the parser reads them in the
			// encoding the reply declares.
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				
			// extraer lista de tickets
			NodeList list = documento.getElementsByTagName("ticket");
			
			int i;
			
			/**
			 * El siguiente procedimiento, limpia la vieja lista de apuestas 
			 */
			int rowCount = modelTablePoolImpresion.getRowCount();     
      
			//Remover las filas anteriores 
			for (int i2 = rowCount -1; i2>=0; i2--) modelTablePoolImpresion.removeRow(i2);
			
			for (i = 0; i < list.getLength(); i++)
			{
				NamedNodeMap atributos = list.item(i).getAttributes();
				
				// This local String hides the static ticket_id, so reloading never changes the id
				// an operator has already selected.
				String ticket_id = atributos.getNamedItem("ticket_id").getTextContent().trim();
				String ticket_fecha = atributos.getNamedItem("fecha").getTextContent().trim();
				taquilla_id = atributos.getNamedItem("taquilla_id").getTextContent().trim();
				// Stored as a Float so the total column shows the parsed number rather than the
				// raw attribute text.
				Float total = Float.parseFloat(atributos.getNamedItem("total").getTextContent().trim());
				
				// separar fecha de la subcadena
				String[] ticket_fecha_pre = ticket_fecha.split(" ");
				
				String fecha_orig = ticket_fecha_pre[0];
				
				String[] fecha_pre = fecha_orig.split("-");
				
				String anio = fecha_pre[0];
				String mes = fecha_pre[1];
				String dia = fecha_pre[2];
				
				String fecha = dia + "/" + mes + "/" + anio;
				
				String hora = ticket_fecha_pre[1];
				
				String ticket_fecha_final = fecha + " " + hora;
				
				// The value order (id, terminal, date, total) must match the column order added in
				// the constructor. Rows keep the order of the reply's ticket elements.
				modelTablePoolImpresion.addRow(new Object[] {ticket_id, taquilla_id, ticket_fecha_final, total});
			}
		}
		catch (Exception ex)
		{
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
	}
	
	/**
	 * Asks consultar_preticket.php about one ticket and leaves the texto attribute of its response
	 * element in detalleTicket for the double-click handler.
	 */
	private void ConsultarPreTicket(int ticket_id)
	{
		// Reset first so the caller can tell, by null, that this call produced no text.
		detalleTicket = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Crear un arbol DOM vacio
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			Element nodoTicketID = documento.createElement("ticket_id");
			nodoRequest.appendChild(nodoTicketID);
			nodoTicketID.setTextContent(String.valueOf(ticket_id));
			
			String s = HttpComm.procesarDatosXML(documento);		
	
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			
			HttpParametro parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			HttpParametro parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			
			String respuesta = "";
			
			if (Taquilla.Comprimido)
				respuesta = HttpComm.enviarHttpGzip("consultar_preticket.php", HttpComm.procesarDatosURL(parametros));
			else
				respuesta = HttpComm.enviarHttp("consultar_preticket.php", HttpComm.procesarDatosURL(parametros));
		
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				
			// extraer detalle del preticket
			NodeList list = documento.getElementsByTagName("response");
			
			// If several response elements come back, the last one wins. If none come back,
			// detalleTicket stays null.
			for (int i = 0; i < list.getLength(); i++)
			{
				NamedNodeMap atributos = list.item(i).getAttributes();
				
				// A response element without a texto attribute makes getNamedItem return null, and
				// the resulting exception lands in the catch block.
				detalleTicket = atributos.getNamedItem("texto").getTextContent().trim();
			}
		}
		catch (Exception ex)
		{
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
	}
	
	/**
	 * Loads the bet lines of one interactive ticket from the server into apuestas, then starts
	 * confirmarApuestaInteractiva on a worker. A server error stops the flow before any bet is
	 * sent.
	 */
	private void consultarTicketInteractivo(int ticket_interactivo_id)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Crear un arbol DOM vacio
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			Element nodoTicketInteractivoId = documento.createElement("ticket_interactivo_id");
			nodoRequest.appendChild(nodoTicketInteractivoId);
			nodoTicketInteractivoId.setTextContent(String.valueOf(ticket_interactivo_id));
			
			String s = HttpComm.procesarDatosXML(documento);		
	
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			
			HttpParametro parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			HttpParametro parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			
			String respuesta = "";
			
			if (Taquilla.Comprimido)
				respuesta = HttpComm.enviarHttpGzip("consultar_ticket_interactivo.php", HttpComm.procesarDatosURL(parametros));
			else
				respuesta = HttpComm.enviarHttp("consultar_ticket_interactivo.php", HttpComm.procesarDatosURL(parametros));
		
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			
			// The root element carries errno, mensaje and fatal. A missing or non-numeric errno
			// makes parseInt throw, and the catch block shows the connection message.
			int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));

			if (errno != 0)
			{
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
		
				// A non-zero fatal ends the whole application through System.exit, right after the
				// operator closes the error dialog.
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0)
				{
					System.exit(0);
				}
				
				return;
			}

			
			// extraer lista de apuestas
			NodeList list = documento.getElementsByTagName("apuesta");
			
			// A fresh Vector for each approval, filled in the order of the reply's apuesta
			// elements. A reply with none gives an empty list, and that is what gets sent.
			apuestas = new Vector<Apuesta>(); 
			
			Apuesta apuesta;
			float montoFinal = 0;
			
			int grupo_id = 0;
			int sorteo_id = 0;
			String numero = "";
			Float monto = 0F;
			
			// Writes the number of bet lines received to standard output.
			System.out.println(list.getLength());
			
			for (int i = 0; i < list.getLength(); i++)
			{
				NamedNodeMap atributos = list.item(i).getAttributes();
			
				// Each line needs grupo_id, sorteo_id, numero and monto; a missing one or a
				// non-numeric value aborts the whole approval in the catch block.
				grupo_id = Integer.parseInt(atributos.getNamedItem("grupo_id").getTextContent().trim());
				sorteo_id = Integer.parseInt(atributos.getNamedItem("sorteo_id").getTextContent().trim());		
				numero = atributos.getNamedItem("numero").getTextContent().trim();
				monto = Float.parseFloat(atributos.getNamedItem("monto").getTextContent().trim());
				
				apuesta = new Apuesta ();
				apuesta.establecerGrupoId(grupo_id);
				apuesta.establecerSorteoId(sorteo_id);
				apuesta.establecerNumero(numero);
				apuesta.establecerMonto(monto);
				
				apuestas.add(apuesta);
			}
			
			// When a client cédula is typed in the parent, the client's data are looked up first,
			// and a result of 2 stops the approval before anything is sent. The cédula must parse
			// as an int, otherwise the catch block reports it.
			if (!formaTaquilla.textSMSCedula.getText().equals(""))
			{	
				// obtener nombre del cliente enviado por guia telefonica
				int control = formaTaquilla.recuperarDatosClienteSMS(Integer.parseInt(formaTaquilla.textSMSCedula.getText()));
					
				if (control == 2) return;
				
				// The status text is set here, before the worker starts, so it shows while the bet
				// is being sent.
				formaTaquilla.etiquetaStatus.setText("Enviando Ticket, por favor espere");
				
				SwingWorker worker = new SwingWorker()
				{
					protected Object doInBackground() throws Exception 
					{
						confirmarApuestaInteractiva(ticket_interactivo_id);
						
						return null;
					}				
				};
				
				worker.execute();
			}
			else
			{
				formaTaquilla.etiquetaStatus.setText("Enviando Ticket, por favor espere");
				
				// Same hand-off as the branch above, only without the client lookup.
				SwingWorker worker = new SwingWorker()
				{
					protected Object doInBackground() throws Exception 
					{
						confirmarApuestaInteractiva(ticket_interactivo_id);
						
						return null;
					}				
				};
				
				worker.execute();	
			}
		}
		catch (Exception ex)
		{
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
	}
	
	// confirmar apuesta interactiva
	private void confirmarApuestaInteractiva(int ticket_interactivo_id)
	{
		// generar apuesta ID automatica antes de preparar envio
		formaTaquilla.generarApuestaID();
		
		String statusSMS = "";
			
		// During the send the status is bold 14-point Helvetica on light blue. Success turns it
		// green; every exit path resets the background to null.
		formaTaquilla.etiquetaStatus.setFont(new Font("Helvetica", Font.BOLD, 14));
		formaTaquilla.panelStatus.setBackground(new Color(189, 219, 245));

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Crear un arbol DOM vacio
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			Element nodoCedula = documento.createElement("cedula_cliente");
			nodoRequest.appendChild(nodoCedula);
			// The cédula is sent as typed, which may be empty when no client was entered.
			nodoCedula.setTextContent(String.valueOf(formaTaquilla.textSMSCedula.getText()));
			
			Element nodoTipo = documento.createElement("tipo_cliente");
			nodoRequest.appendChild(nodoTipo);
			// Sends the string form of whatever item the parent's client-type combo has selected.
			nodoTipo.setTextContent(String.valueOf(formaTaquilla.cmbTipoSMS.getSelectedItem()));
			
			// el ID del interactivo se envia en 0
			Element nodoTaquillaInteractivaID = documento.createElement("taquilla_interactiva_id");
			nodoRequest.appendChild(nodoTaquillaInteractivaID);
			nodoTaquillaInteractivaID.setTextContent(String.valueOf(0));
			
			// 0 unless a menu option is selected: resumido gives 1, mini gives 2, and resumido
			// wins when both are selected.
			int tipoTicket = 0;
			
			if (formaTaquilla.menuTicketResumido.isSelected())
			{
				tipoTicket = 1;
			}
			else if (formaTaquilla.menuTicketMini.isSelected())
			{
				tipoTicket = 2;
			}
			
			Element nodoTaquillaTipoTicket = documento.createElement("tipo_ticket");
			nodoRequest.appendChild(nodoTaquillaTipoTicket);
			nodoTaquillaTipoTicket.setTextContent(String.valueOf(tipoTicket));
			
			Element nodoApuestas = documento.createElement("apuestas"); 
 			nodoRequest.appendChild(nodoApuestas);
    
    		// Each loaded line becomes one apuesta element with four attributes. monto goes
    		// through String.valueOf, so a Float of 50 is sent as "50.0".
    		for (int i = 0; i < apuestas.size(); i++)
    		{
     			Element nodoApuesta = documento.createElement("apuesta");
     			
     			nodoApuesta.setAttribute("grupo_id", String.valueOf(apuestas.get(i).recuperarGrupoId()));
     			nodoApuesta.setAttribute("sorteo_id", String.valueOf(apuestas.get(i).recuperarSorteoId()));
     			nodoApuesta.setAttribute("numero", String.valueOf(apuestas.get(i).recuperarNumero()));
     			nodoApuesta.setAttribute("monto", String.valueOf(apuestas.get(i).recuperarMonto()));
     			
    			nodoApuestas.appendChild(nodoApuesta);
    		}
    		
    		String s = HttpComm.procesarDatosXML(documento);		
	
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			
			HttpParametro parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			HttpParametro parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			
			// Besides the three usual parameters, the bet request carries the parent's static
			// apuesta_id, generated at the start of this method, and tecla=INTERACTIVA.
			HttpParametro parametroApuestaID = new HttpParametro("apuesta_id", FormaTaquilla.apuesta_id);
			HttpParametro parametroApuestaTecla = new HttpParametro("tecla", "INTERACTIVA");
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			parametros.add(parametroApuestaID);
			parametros.add(parametroApuestaTecla);
			
			String respuesta = "";
			
			// envio de apuesta siempre con gzip
			respuesta = HttpComm.enviarHttpGzip("apuesta.php", HttpComm.procesarDatosURL(parametros));
			
			// An empty reply is treated as a failed bet and is never parsed.
			if (respuesta.equals(""))
			{
				formaTaquilla.etiquetaStatus.setText("Conexión Exitosa");
				formaTaquilla.panelStatus.setBackground(null);
				
				Dialogo.dlgError(this, "No se pudo procesar esta apuesta.");
				
				return;
			}
			
			// &nbsp; is not a predefined XML entity, so it is replaced with a space before
			// parsing.
			documento = builder.parse(new ByteArrayInputStream(respuesta.replaceAll("&nbsp;", " ").getBytes(StandardCharsets.ISO_8859_1)));
			
			int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));

			if (errno != 0)
			{
				// On a server error the last-ticket check flag is cleared, the status is emptied
				// and menuTicketGrabar is enabled again before the message is shown.
				formaTaquilla.taquilla.necesitaVerificarUltimoTicket = false;
				
				formaTaquilla.etiquetaStatus.setText("");
				formaTaquilla.panelStatus.setBackground(null);
				formaTaquilla.menuTicketGrabar.setEnabled(true);
				
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0)
				{
					System.exit(0);
				}
				
				return;
			}
			
			String texto = "";
			String textoIncompleto = "";
			String textoGanador = "";
			String textCodigoValidacion = "";
			int ticket_correlativo = 0;
			int cantidad_apuesta_incompleta = 0;
			
			// recuperar codigo de validacion
			textCodigoValidacion = documento.getDocumentElement().getAttribute("codigo_validacion");
			
			// The server's statusSMS value is kept only when no cédula was typed; with a cédula it
			// is forced to "imprimir".
			statusSMS = documento.getDocumentElement().getAttribute("statusSMS");
			
			// si hay cedula de cliente, el ticket se imprime
			if (!formaTaquilla.textSMSCedula.getText().equals(""))
			{
				statusSMS = "imprimir";
			}
			
			// Both counts must be present and numeric on the root element; otherwise parseInt
			// throws and the bet is reported as failed, even though the server accepted it.
			ticket_correlativo = Integer.parseInt(documento.getDocumentElement().getAttribute("ticket_correlativo"));
			cantidad_apuesta_incompleta = Integer.parseInt(documento.getDocumentElement().getAttribute("cantidad_apuesta_incompleta"));
			textCodigoValidacion = documento.getDocumentElement().getAttribute("codigo_validacion");
			
			// Only direct children of the root are read. A missing element leaves its text empty,
			// and when an element name repeats, the last one wins.
			NodeList list = documento.getDocumentElement().getChildNodes();
			
			for (int i = 0; i < list.getLength(); i++)
			{
				if ("impresion".equals(list.item(i).getNodeName()))
				{
					texto = list.item(i).getTextContent().trim();
				}
				
				// recibir texto con apuesta incompleta
				if ("apuesta_incompleta".equals(list.item(i).getNodeName()))
				{
					textoIncompleto = list.item(i).getTextContent().trim();
				}
				
				// recibir texto con apuesta que tambien es posible que sea ganadora
				if ("apuesta_ganadora".equals(list.item(i).getNodeName()))
				{
					textoGanador = list.item(i).getTextContent().trim();
				}
			}
			
			formaTaquilla.etiquetaStatus.setText("Procesado.");
			formaTaquilla.panelStatus.setBackground(Color.GREEN);
			
			// generar apuesta ID automatica una vez terminado el envio
			formaTaquilla.generarApuestaID();
			
			// This one-second pause runs on the worker thread while the green "Procesado." status
			// is showing.
			Thread.sleep(1000);
			
			formaTaquilla.taquilla.necesitaVerificarUltimoTicket = false;
			
			// se revisa si el ticket correlativo ya estaba en la lista de impresos, de ser asi, no debe imprimirse otra vez
			boolean yaSeImprimio = false;
			
			// recorrer los correlativos ya impresos
			for (int x = 0; x < formaTaquilla.tickets_correlativos_impresos.size(); x++)
			{
				if (ticket_correlativo == formaTaquilla.tickets_correlativos_impresos.get(x))
				{
					yaSeImprimio = true;
				}
			}
			
			// Basicamente se verifica si el ticket ya se mando a imprimir, si no se ha mandado, se entra al if
			if (!yaSeImprimio)
			{

				boolean copia = false;
				
				FormaTicketImprimir f = new FormaTicketImprimir(formaTaquilla, texto, textoIncompleto, textoGanador, copia, formaTaquilla, 
						ticket_correlativo, textCodigoValidacion, cantidad_apuesta_incompleta, statusSMS);
				 
				// imprimir ticket correlativo
				formaTaquilla.imprimirTicketCorrelativo(ticket_correlativo); 
				
				// anexar correlativo a la lista de tickets impresos
				formaTaquilla.tickets_correlativos_impresos.addElement(ticket_correlativo);
			}		
			
			// The status then shows the last correlativo as the parent's taquilla holds it.
			formaTaquilla.etiquetaStatus.setText("Últ. Ticket: " + formaTaquilla.taquilla.ticket_correlativo_ultimo);
			formaTaquilla.panelStatus.setBackground(null);
			
			// borrar campos de guia telefonica
			formaTaquilla.textSMSCedula.setText("");
			formaTaquilla.textSMSNombre.setText("");
			formaTaquilla.textSMSCelular.setText("");
			
			// una vez procesado el ticket, consultar si existen nuevas apuestas en lista
			if (Taquilla.status_conexion == 0)
			{
				SwingWorker worker2 = new SwingWorker()
				{
					protected Object doInBackground() throws Exception 
					{
						SwingWorker worker = new SwingWorker()
						{
							protected Object doInBackground() throws Exception 
							{
								// actualizarPoolImpresion runs before Consultar in the same
								// worker, so the approved ticket is updated on the server before
								// the list is reloaded.
								actualizarPoolImpresion(ticket_interactivo_id);
								Consultar();
								
								return null;
							}				
						};
						
						worker.execute();
						
						return null;
					}				
				};
				
				worker2.execute();
			}
			else
			{
				// When the link dropped during the send, the ticket was still printed, but it is
				// neither updated on the server nor reloaded.
				Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
			}
		}
		catch(Exception ex)
		{
			// Any exception, including the one-second pause being interrupted, ends here with the
			// generic failure message.
			formaTaquilla.etiquetaStatus.setText("Conexión Exitosa");
			formaTaquilla.panelStatus.setBackground(null);
			
			Dialogo.dlgError(this, "No se pudo procesar esta apuesta.");
		}
	}
	
	/**
	 * Sends accion=actualizar_ticket for the ticket that was approved, whatever row is selected by
	 * then.
	 */
	private void actualizarPoolImpresion(int ticket_interactivo_id)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Crear un arbol DOM vacio
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			Element nodoAccion = documento.createElement("accion");
			nodoRequest.appendChild(nodoAccion);
			nodoAccion.setTextContent("actualizar_ticket");
			
			Element nodoTicketInteractivo = documento.createElement("ticket_interactivo_id");
			nodoRequest.appendChild(nodoTicketInteractivo);
			nodoTicketInteractivo.setTextContent(String.valueOf(ticket_interactivo_id));
			
			String s = HttpComm.procesarDatosXML(documento);		
	
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			
			HttpParametro parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			HttpParametro parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			
			String respuesta = "";
			
			if (Taquilla.Comprimido)
				respuesta = HttpComm.enviarHttpGzip("actualizar_pool_impresion.php", HttpComm.procesarDatosURL(parametros));
			else
				respuesta = HttpComm.enviarHttp("actualizar_pool_impresion.php", HttpComm.procesarDatosURL(parametros));
		
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			
			// A refusal is shown to the operator with the server's mensaje; this method does not
			// look at the fatal attribute.
			if (Integer.parseInt(documento.getDocumentElement().getAttribute("errno")) != 0)
			{
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
			}
		}
		catch (Exception ex)
		{
			// Failures here only show a message; the caller goes straight on to Consultar.
			Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
					
			return;
		}
	}
	
	/**
	 * Sends accion=anular_ticket to the same endpoint used for updating, shows the server's
	 * message if it refused, then reloads the list.
	 */
	private void anularTicketInteractivo(int ticket_interactivo_id)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Crear un arbol DOM vacio
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			Element nodoAccion = documento.createElement("accion");
			nodoRequest.appendChild(nodoAccion);
			nodoAccion.setTextContent("anular_ticket");
			
			Element nodoTicketInteractivo = documento.createElement("ticket_interactivo_id");
			nodoRequest.appendChild(nodoTicketInteractivo);
			nodoTicketInteractivo.setTextContent(String.valueOf(ticket_interactivo_id));
			
			String s = HttpComm.procesarDatosXML(documento);		
	
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			
			HttpParametro parametroSession = new HttpParametro("session", formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			HttpParametro parametroFirma = new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			
			String respuesta = "";
			
			if (Taquilla.Comprimido)
				respuesta = HttpComm.enviarHttpGzip("actualizar_pool_impresion.php", HttpComm.procesarDatosURL(parametros));
			else
				respuesta = HttpComm.enviarHttp("actualizar_pool_impresion.php", HttpComm.procesarDatosURL(parametros));
		
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			
			// The list is reloaded even when the server refused the cancellation, right after its
			// message is shown.
			if (Integer.parseInt(documento.getDocumentElement().getAttribute("errno")) != 0)
			{
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
			}
			
			// una vez anulado el ticket, consultar si existen nuevas apuestas en lista
			if (Taquilla.status_conexion == 0)
			{
				SwingWorker worker = new SwingWorker()
				{
					protected Object doInBackground() throws Exception 
					{
						SwingWorker worker = new SwingWorker()
						{
							protected Object doInBackground() throws Exception 
							{
								Consultar();
								
								return null;
							}				
						};
						
						worker.execute();
						
						return null;
					}				
				};
				
				worker.execute();
			}
			else
			{
				Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
			}
		}
		catch (Exception ex)
		{
			Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
					
			return;
		}
	}

	/**
	 * Callback entry point: a component other than textTicketCorrelativo is ignored. For that
	 * field it reloads the list on a worker when the link is up.
	 */
	public void ejecutar (JComponent origen)
	{
		if (origen.equals(textTicketCorrelativo))
		{
			if (Taquilla.status_conexion != 0)
			{
				Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
				
				return;
			}
			
			SwingWorker worker = new SwingWorker()
			{
				protected Object doInBackground() throws Exception 
				{
					SwingWorker worker = new SwingWorker()
					{
						protected Object doInBackground() throws Exception 
						{
							Consultar();
							
							return null;
						}				
					};
					
					worker.execute();
					
					return null;
				}				
			};
			
			worker.execute();
		}
	}
	
	/**
	 * Builds the dialog, starts the refresh timer and does a first load. If the link is down, it
	 * shows an error, stops the timer and returns early, and the window is not shown.
	 */
	public FormaConsultarApuestasInteractivo(FormaTaquilla f)
	{
		super(f);
		
		// The dialog is a fixed 350 by 400 pixels, and these values are also used to centre it.
		int ANCHO = 350, ALTO = 400;
		formaTaquilla = f;
		
		// The table's font size comes from the parent's taquilla.fuente setting.
		Font f2 = new Font("Courier New", Font.BOLD, f.taquilla.fuente);
		media = new MediaTracker(this);
		
		Dimension dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();
		
		// construir Table para pool de impresion
		poolImpresion = new JTable();
		
		modelTablePoolImpresion = new DefaultTableModel()
		{ 
			// No cell can be edited, so a double-click selects the row and reaches
			// mouseTableApuesta instead of opening a cell editor.
			public boolean isCellEditable (int row, int column)
			{
				return false;
			}
		};
		
		poolImpresion.setRowHeight(25);
		poolImpresion.setFont(f2);
		
		// The order of these four columns must match the value order in Consultar's addRow.
		modelTablePoolImpresion.addColumn("Ticket #");
		modelTablePoolImpresion.addColumn("Taq #");
		modelTablePoolImpresion.addColumn("Fecha");
		modelTablePoolImpresion.addColumn("Total (Bs.)");
		  
		poolImpresion.setModel(modelTablePoolImpresion);
		
		// With reordering off, view column 0 is always the id column that the handlers read
		// through getValueAt.
		poolImpresion.getTableHeader().setReorderingAllowed(false);
		
		// indicar tamaños de columna
		poolImpresion.getColumnModel().getColumn(0).setPreferredWidth(60);  
		poolImpresion.getColumnModel().getColumn(1).setPreferredWidth(60);
        poolImpresion.getColumnModel().getColumn(2).setPreferredWidth(180);
        
        poolImpresion.addMouseListener(new mouseTableApuesta(this));
		
		// iniciar timer de verificacion de apuestas nuevas para imprimir cada 10 segundos
		timerCheckApuestas = new Timer(10000, this);
		timerCheckApuestas.start();
        
		// construir panel boton
		JPanel panelBotton = new JPanel(new FlowLayout());
		
		botonAprobarApuesta = new JButton("Aprobar Apuesta");
		botonAprobarApuesta.setMnemonic(KeyEvent.VK_A);
		
		Image imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/check32x32.png"));
		media.addImage(imagen, 24);
		
		// waitForID blocks until the icon finishes loading; an interruption is swallowed and the
		// button is built anyway.
		try { media.waitForID(24); }
		catch (Exception e1) {}
				
		if (imagen != null) botonAprobarApuesta.setIcon(new ImageIcon(imagen));
		
		botonAprobarApuesta.addActionListener(this);
		
		botonAnularApuesta = new JButton("Anular Apuesta");
		
		imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
		media.addImage(imagen, 25);
		
		try { media.waitForID(25); }
		catch (Exception e1) {}
		
		botonAnularApuesta.setIcon(new ImageIcon(imagen));
		botonAnularApuesta.setMnemonic(KeyEvent.VK_N);
		botonAnularApuesta.addActionListener(this);
		
		panelBotton.add(botonAprobarApuesta);
		panelBotton.add(botonAnularApuesta);	
		 
		// configurar panel principal
		getContentPane().setLayout(new BorderLayout());
		
		getContentPane().add(new JScrollPane(poolImpresion), BorderLayout.CENTER);
		getContentPane().add(panelBotton, BorderLayout.SOUTH);
		
		// consultar si hay ticket pool impresion
		if (Taquilla.status_conexion != 0)
		{
			Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a internet.");
			timerCheckApuestas.stop();
			
			// This early return leaves the dialog built but never shown, with no close listener
			// and no first load.
			return;
		}
		
		// The first load uses the same two-worker hand-off as the timer, so the constructor does
		// not wait for the network.
		SwingWorker worker = new SwingWorker()
		{
			protected Object doInBackground() throws Exception 
			{
				SwingWorker worker = new SwingWorker()
				{
					protected Object doInBackground() throws Exception 
					{
						Consultar();
						return null;
					}				
				};
				
				worker.execute();
				
				return null;
			}				
		};
		
		worker.execute();
		
		addWindowListener (new WindowAdapter()
		{public void windowClosing (WindowEvent e)
			{
				// Disposing a dialog does not stop a Swing Timer, so without this the timer would
				// keep calling actionPerformed after the window closes.
				timerCheckApuestas.stop();
			}
		});
		
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(ANCHO, ALTO);
		// Centres the dialog: on a 1366 by 768 screen it lands at ((1366-350)/2, (768-400)/2) =
		// (508, 184).
		setLocation((dimensionPantalla.width - ANCHO) / 2, (dimensionPantalla.height - ALTO) / 2);
		setTitle("Apuestas de Taquillas Interactivas");
		// The dialog is modeless, so setVisible returns at once and the constructor finishes while
		// the first load may still be running.
		setVisible(true);
	}
	
	/**
	 * Returns the shared static id, the last one any handler in any instance of this dialog
	 * selected, or 0 before any selection.
	 */
	public int recuperarIDTicket()
	{
		return ticket_id;
	}
}
