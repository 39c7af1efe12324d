/*
 * Shows, for a date picked in three combo boxes, the tickets of the whole agency, and lets the
 * user open one ticket's printable detail. The constructor builds the dialog and starts a one-shot
 * timer when the window opens. The timer tick, the Generar button and the date combos all arrive
 * in actionPerformed, which clears or reloads the listing. generarListado posts a signed XML
 * request to tickets_agencia.php and fills the tickets vector and the table model in the same
 * order, so a table row index is also an index into tickets. detalleTicket relies on that order to
 * send the selected ticket's number to ticket.php, then hands the returned texts to
 * FormaTicketImprimir.
 */
package formas;

import comun.Dialogo;
import comun.Fecha;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.ModelTableListadoTicketAgencia;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

public class FormaTicketsAgencia extends JDialog implements ActionListener {

	private static final long serialVersionUID = 3481842468224292219L;
	private FormaTaquilla formaTaquilla;
	private ModelTableListadoTicketAgencia modelTableListadoTicketAgencia;
	/**
	 * Holds one Tickets entry per table row, added in the same order as the rows, so
	 * tickets.get(tableTickets.getSelectedRow()) finds the ticket shown in the selected row; every
	 * clear of the table also clears this vector.
	 */
	private Vector <Tickets> tickets;
	private JTable tableTickets;
	private JButton botonReporte,botonCancelar,botonDetalle;
	private JComboBox comboDia,comboMes,comboAno;
	/**
	 * One-shot timer that loads the listing about one second after the window opens;
	 * actionPerformed stops it on its first tick.
	 */
	private Timer timerGenerarListado;
	
	/**
	 * One ticket as read from a ticket element of the listing response; fecha and fechaAnulacion
	 * hold times already reformatted for display and stay null when the response carries the
	 * all-zero timestamp.
	 */
	class Tickets{
		int ticket_correlativo;
		int taquilla_id;
		float total_apuesta_aprobada;
		float total_premio;
		String status_descripcion;
		String fecha;
		String fechaAnulacion;
		String codigo_validacion;
	}

	public FormaTicketsAgencia(FormaTaquilla formaTaquilla) {
		super(formaTaquilla);
		int ANCHO = 740 , ALTO = 500;
		// MediaTracker.waitForID blocks until the images registered under that ID are loaded, so
		// each button gets a fully loaded icon; an interrupt just ends the wait.
		MediaTracker media = new MediaTracker(this);
		botonReporte=new JButton("Generar");
		Image image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/notepad32x32.png"));
		media.addImage(image,23);
		try{media.waitForID(23);}catch(InterruptedException e){}

		botonReporte.setIcon(new ImageIcon(image));
		botonReporte.setMnemonic(KeyEvent.VK_G);
		botonReporte.addActionListener(this);
		
		botonCancelar=new JButton("Cerrar");
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
		media.addImage(image,23);
		try{media.waitForID(23);}catch(InterruptedException e){}

		botonCancelar.setIcon(new ImageIcon(image));
		botonCancelar.addActionListener(this);
		
		botonDetalle=new JButton("Detalle");
		botonDetalle.setMnemonic(KeyEvent.VK_D);
		// Detalle is enabled only when the terminal's permiso_ticket is set; the double-click
		// handler goes through doClick, which does nothing on a disabled button, so the permission
		// also governs double-clicks.
		botonDetalle.setEnabled(formaTaquilla.taquilla.permiso_ticket);
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/zoom-in32x32.png"));
		media.addImage(image,24);
		try{media.waitForID(24);}catch(InterruptedException e){}				
		botonDetalle.setIcon(new ImageIcon(image));
		botonDetalle.addActionListener(this);
		JPanel panelBotton=new JPanel(new FlowLayout());
		panelBotton.add(botonReporte);
		panelBotton.add(botonDetalle);
		panelBotton.add(botonCancelar);
		
		this.formaTaquilla=formaTaquilla;
		tickets=new Vector <Tickets>();
		modelTableListadoTicketAgencia=new ModelTableListadoTicketAgencia();
		tableTickets=new JTable(modelTableListadoTicketAgencia);
		// When the table gains focus with rows but no selection, the first row is selected, so
		// Detalle and the keyboard have a row to act on.
		tableTickets.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				if(tableTickets.getSelectedRow()==-1  &&  tableTickets.getRowCount()>0)
					tableTickets.getSelectionModel().setSelectionInterval(0,0);
			}
		});  
		// A double-click on a selected row acts like pressing Detalle.
		tableTickets.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount()==2  &&  tableTickets.getSelectedRow()!=-1)
					botonDetalle.doClick();
			}
		});
		tableTickets.setBackground(getBackground());
		tableTickets.setRowHeight(30);
		
		// Columns 0 to 6 get fixed widths by setting width, preferred width and maximum to the
		// same value; any further column is left free and takes the space left over when the
		// dialog is resized.
		tableTickets.getColumnModel().getColumn(0).setWidth(30);
		tableTickets.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableTickets.getColumnModel().getColumn(0).setMaxWidth(30);
		tableTickets.getColumnModel().getColumn(1).setWidth(60);
		tableTickets.getColumnModel().getColumn(1).setPreferredWidth(60);
		tableTickets.getColumnModel().getColumn(1).setMaxWidth(60);
		tableTickets.getColumnModel().getColumn(2).setWidth(80);
		tableTickets.getColumnModel().getColumn(2).setPreferredWidth(80);
		tableTickets.getColumnModel().getColumn(2).setMaxWidth(80);
		tableTickets.getColumnModel().getColumn(3).setWidth(100);
		tableTickets.getColumnModel().getColumn(3).setPreferredWidth(100);
		tableTickets.getColumnModel().getColumn(3).setMaxWidth(100);
		tableTickets.getColumnModel().getColumn(4).setWidth(180);
		tableTickets.getColumnModel().getColumn(4).setPreferredWidth(180);
		tableTickets.getColumnModel().getColumn(4).setMaxWidth(180);
		tableTickets.getColumnModel().getColumn(5).setWidth(100);
		tableTickets.getColumnModel().getColumn(5).setPreferredWidth(100);
		tableTickets.getColumnModel().getColumn(5).setMaxWidth(100);
		tableTickets.getColumnModel().getColumn(6).setWidth(80);
		tableTickets.getColumnModel().getColumn(6).setPreferredWidth(80);
		tableTickets.getColumnModel().getColumn(6).setMaxWidth(80);
		
		// Days 1 to 31 are offered for every month, so impossible dates such as day 31 with month
		// 2 can be chosen; the Generar path checks them with Fecha.validarFecha. The selected
		// index is day minus one, e.g. day 15 selects index 14.
		comboDia=new JComboBox();
		for(int i=1;i<=31;i++)
			comboDia.addItem(i);
		comboDia.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.DAY_OF_MONTH)-1);
		comboDia.addActionListener(this);
		
		comboMes=new JComboBox();
		for(int i=1;i<=12;i++)
			comboMes.addItem(i);
		// Calendar.MONTH is zero-based, so it matches the index directly: month value 2 selects
		// index 2, whose item is 3.
		comboMes.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.MONTH));
		comboMes.addActionListener(this);
		
		// Only the terminal calendar's year and the year before are offered; selecting the last
		// index picks the current year.
		comboAno=new JComboBox();
		for(int i=formaTaquilla.taquilla.calendario.get(Calendar.YEAR)-1;i<=formaTaquilla.taquilla.calendario.get(Calendar.YEAR);i++)
			comboAno.addItem(i);
		comboAno.addActionListener(this);		
		comboAno.setSelectedIndex(comboAno.getItemCount()-1);
		comboAno.addActionListener(this);
		
		JPanel panelTop=new JPanel(new FlowLayout());
		panelTop.add(new JLabel("Fecha : "));
		panelTop.add(comboDia);
		panelTop.add(comboMes);
		panelTop.add(comboAno);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelTop,BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tableTickets),BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);
		// The dialog is centred on screen: on a 1920-pixel-wide screen the x position is
		// (1920-740)/2 = 590.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(ANCHO,ALTO);
		setLocation((screenSize.width-ANCHO)/2, (screenSize.height-ALTO)/2);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Listado de Ticket de Toda la Agencia");
		setResizable(true);
		setVisible(true);	
		
		// The timer is started from windowOpened, so the first automatic load happens once the
		// dialog is on screen rather than inside the constructor.
		timerGenerarListado=new Timer(1000,this);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {timerGenerarListado.start();}
		});
	}

	/**
	 * The buttons, the date combos and the timer share this handler; the checks are independent
	 * except where a branch returns, so the event source decides which blocks run.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==timerGenerarListado){
			// Stopping the timer before loading makes it fire only once.
			timerGenerarListado.stop();
			generarListado();
		}	
		if(e.getSource()==botonDetalle){
			// Without a selected row there is no index to look up in tickets, so nothing happens.
			if(tableTickets.getSelectedRow()==-1) return;
			detalleTicket();
			return;
		}
		if(e.getSource()==botonCancelar)
			dispose();
		// Changing any part of the date empties the table, the tickets vector and the selection, so
		// rows from another date are never shown or fetched under the new date.
		if(e.getSource()==comboDia || e.getSource()==comboMes || e.getSource()==comboAno){
			tickets.removeAllElements();
			modelTableListadoTicketAgencia.getDataVector().clear();
			modelTableListadoTicketAgencia.fireTableDataChanged();
			tableTickets.removeAll();
			tableTickets.repaint();
		}
		// Generar clears the old listing first, so a failed or rejected request leaves an empty
		// table rather than rows from an earlier load.
		if(e.getSource()==botonReporte){
			tickets.removeAllElements();
			modelTableListadoTicketAgencia.getDataVector().clear();
			modelTableListadoTicketAgencia.fireTableDataChanged();
			tableTickets.removeAll();
			tableTickets.repaint();
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString());
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			// Fecha.validarFecha decides whether day, month and year form a real date; when it
			// says no, an error is shown and no request is sent.
			if(!Fecha.validarFecha(dia, mes, ano)){
				Dialogo.dlgError(this,"La Fecha no es Válida");
				return;
			}
			generarListado();
		}
	}
	@SuppressWarnings("deprecation")
	public void generarListado(){
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the server response must not pull in external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation(); 		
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
			
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			// The combo shows months 1 to 12 but Calendar.set expects a zero-based month, hence
			// the minus one: item 3 becomes 2, and formatoEnviar writes it back as 03.
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString())-1;
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			Calendar c=Calendar.getInstance();
			c.set(ano, mes, dia);
		
			SimpleDateFormat formatoEnviar=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formatoRecibir=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// formatoPublicar shows only the time, in 12-hour form with an AM/PM marker: a
			// received time of 14:05:09 is shown as 02:05:09 followed by the PM marker.
			SimpleDateFormat formatoPublicar=new SimpleDateFormat("hh:mm:ss a");
			
			Element nodoFecha = documento.createElement("fecha");
			nodoRequest.appendChild(nodoFecha);
			nodoFecha.setTextContent(formatoEnviar.format(c.getTime()));
		
			String s = HttpComm.procesarDatosXML(documento);
		
			Vector <HttpParametro> parametros=new Vector <HttpParametro>();;
			HttpParametro parametroSession=new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido=new HttpParametro("contenido",s);
			// The signature is computed over s, the exact string sent as contenido, so s must stay
			// unchanged between signing and posting.
			HttpParametro parametroFirma=new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);

			String respuesta="";
			// Taquilla.Comprimido chooses the gzip transport; both calls post the same URL-encoded
			// parameters.
			if(Taquilla.Comprimido)
				respuesta = HttpComm.enviarHttpGzip("tickets_agencia.php",HttpComm.procesarDatosURL(parametros)); 		
			else
				respuesta = HttpComm.enviarHttp("tickets_agencia.php",HttpComm.procesarDatosURL(parametros)); 		

			
			
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			// The root element must carry a numeric errno; if it is missing or not a number,
			// parseInt throws and the catch shows the connection error.
			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if(errno!=0){
				Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
				// A nonzero fatal attribute ends the whole application through System.exit, not
				// only this dialog.
				if(Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0)System.exit(0);
				return;				
			}
			// getElementsByTagName collects ticket elements at any depth in document order, which
			// becomes the row order.
			NodeList list = documento.getElementsByTagName("ticket");
			
			for (int i = 0; i < list.getLength(); i++){
				NamedNodeMap atributos = list.item(i).getAttributes();
				Tickets ticket=new Tickets();
				// Every attribute read here is required: getNamedItem returns null for a missing
				// one, the following call throws, and the catch stops the loop.
				ticket.taquilla_id=Integer.parseInt(atributos.getNamedItem("taquilla_id").getTextContent().trim());
				ticket.ticket_correlativo=Integer.parseInt(atributos.getNamedItem("ticket_correlativo").getTextContent().trim());
				ticket.status_descripcion=atributos.getNamedItem("status_descripcion").getTextContent().trim();
				ticket.codigo_validacion=atributos.getNamedItem("codigo_validacion").getTextContent().trim();
				ticket.total_apuesta_aprobada=Float.parseFloat(atributos.getNamedItem("total_apuesta_aprobada").getTextContent().trim());
				ticket.total_premio=Float.parseFloat(atributos.getNamedItem("total_premio").getTextContent().trim());
				s=atributos.getNamedItem("fecha_anulacion").getTextContent().trim();
				// The all-zero timestamp marks an absent time; skipping it leaves the field null
				// instead of passing it to formatoRecibir.parse.
				if(!s.equals("0000-00-00 00:00:00")){
					Date d=formatoRecibir.parse(s);
					ticket.fechaAnulacion=formatoPublicar.format(d);
				}
				s=atributos.getNamedItem("fecha").getTextContent().trim();
				if(!s.equals("0000-00-00 00:00:00")){
					Date d=formatoRecibir.parse(s);
					ticket.fecha=formatoPublicar.format(d);
				}
				tickets.add(ticket);				
				// The first cell is a one-based running number, i+1, not a value from the server;
				// the vector entry and the row are added together, which keeps their indexes
				// aligned.
				Object row [] = {i+1,ticket.taquilla_id,ticket.ticket_correlativo,ticket.fecha,ticket.status_descripcion,ticket.fechaAnulacion,ticket.total_apuesta_aprobada,ticket.total_premio};
				modelTableListadoTicketAgencia.addRow(row);
			}
		}catch(Exception ex){
			Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexión a internet.");
		}
		// Runs after success or failure alike, so the first row is selected whenever there is one
		// and the table takes focus.
		if(tableTickets.getRowCount()>0)
			tableTickets.setRowSelectionInterval(0,0);
		tableTickets.requestFocus();
	}	

	
	/**
	 * Requests the printable texts of the selected ticket from ticket.php and opens
	 * FormaTicketImprimir with them. The request repeats the listing's session, version, serial
	 * and fecha fields, adds the selected row's ticket_correlativo and tipo_ticket, and is signed
	 * the same way. Callers must ensure a row is selected, as actionPerformed does.
	 */
	public void detalleTicket(){
		// These defaults stay in place when the reply lacks the matching element or the request
		// throws.
		String texto="No hay Nada que Imprimir";
		String textoIncompleto="No hay Nada que Imprimir";
		String textoGanador="No hay Nada que Imprimir";
		int cantidad_apuesta_incompleta=0;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the server response must not pull in external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation(); 		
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
			
			// The date is read from the combos again; because changing any combo clears the
			// listing, a selected row belongs to the date currently shown.
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString())-1;
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			Calendar c=Calendar.getInstance();
			c.set(ano, mes, dia);
		
			SimpleDateFormat formatoEnviar=new SimpleDateFormat("yyyy-MM-dd");
			
			Element nodoFecha = documento.createElement("fecha");
			nodoRequest.appendChild(nodoFecha);
			nodoFecha.setTextContent(formatoEnviar.format(c.getTime()));

			Element nodoTicketCorrelativo = documento.createElement("ticket_correlativo");
			nodoRequest.appendChild(nodoTicketCorrelativo);
			nodoTicketCorrelativo.setTextContent(String.valueOf(tickets.get(tableTickets.getSelectedRow()).ticket_correlativo));
		
			Element nodoTaquillaTipoTicket = documento.createElement("tipo_ticket");
			nodoRequest.appendChild(nodoTaquillaTipoTicket);
			// tipo_ticket is 1 when the main form's menuTicketResumido item is selected, otherwise
			// 0.
			nodoTaquillaTipoTicket.setTextContent(String.valueOf(formaTaquilla.menuTicketResumido.isSelected()? 1 : 0));
					
			String s = HttpComm.procesarDatosXML(documento);
		
			Vector <HttpParametro> parametros=new Vector <HttpParametro>();;
			HttpParametro parametroSession=new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido=new HttpParametro("contenido",s);
			HttpParametro parametroFirma=new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);

			String respuesta="";
			if(Taquilla.Comprimido)
				respuesta = HttpComm.enviarHttpGzip("ticket.php",HttpComm.procesarDatosURL(parametros)); 		
			else
				respuesta = HttpComm.enviarHttp("ticket.php",HttpComm.procesarDatosURL(parametros)); 		
	
			// "&nbsp;" is not a predefined XML entity and would make the parser fail, so it is
			// turned into a space first.
			documento = builder.parse(new ByteArrayInputStream(respuesta.replaceAll("&nbsp;", " ").getBytes(StandardCharsets.ISO_8859_1)));
			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			// Same error handling as the listing; returning here means no print dialog opens.
			if(errno!=0){
				Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
				if(Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0)System.exit(0);
				return;				
			}
			
				
			// Only direct children of the root are checked; when a name repeats, the last such
			// child wins.
			NodeList list = documento.getDocumentElement().getChildNodes();
			for (int i = 0; i < list.getLength(); i++){
				if("impresion".equals(list.item(i).getNodeName()))			
					texto=list.item(i).getTextContent().trim();
				if("apuesta_incompleta".equals(list.item(i).getNodeName()))			
					textoIncompleto=list.item(i).getTextContent().trim();
				if("apuesta_ganadora".equals(list.item(i).getNodeName()))			
					textoGanador=list.item(i).getTextContent().trim();
			}			
		}catch(Exception ex){
			Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexión a internet.");
		}		
		// This point is also reached after a caught exception, so the print dialog then opens with
		// the default texts; copia is true and cantidad_apuesta_incompleta stays 0 on every path.
		boolean copia=true;
		
		new FormaTicketImprimir(	this,
									texto,
									textoIncompleto,
									textoGanador,
									copia,
									formaTaquilla,
									tickets.get(tableTickets.getSelectedRow()).ticket_correlativo,
									tickets.get(tableTickets.getSelectedRow()).codigo_validacion,
									cantidad_apuesta_incompleta);
	}
}
