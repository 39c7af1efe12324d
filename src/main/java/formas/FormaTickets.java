/*
 * Shows a dialog that lists a taquilla's tickets for one chosen day and opens the detail of a
 * selected ticket. The constructor builds the filter controls, the table and the buttons. A
 * one-second timer, started when the window opens, loads the first list. actionPerformed routes
 * button, combo, text-field and timer events. generarListado and detalleTicket each build an XML
 * request with session, version and serial, sign it, post it and parse the XML reply. The tickets
 * vector and the table model are filled together row by row, so a selected table row indexes the
 * matching ticket.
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
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.ModelTableListadoTicket;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

/**
 * The dialog is its own listener for buttons, combos, the cedula field and the load timer, so
 * actionPerformed tells events apart only by their source.
 */
public class FormaTickets extends JDialog implements ActionListener{

	private static final long serialVersionUID = -6449672850857087526L;
	private FormaTaquilla formaTaquilla;
	private ModelTableListadoTicket modelTableListadoTicket;
	/**
	 * Holds one entry per table row, in the same order. detalleTicket reads it with the selected
	 * row index, so it must be cleared whenever the model rows are cleared.
	 */
	private Vector<Tickets> tickets;
	private JTable tableTickets;
	private JButton botonReporte, botonCancelar, botonDetalle, botonFiltrar;
	private JComboBox comboDia, comboMes, comboAno;
	private Timer timerGenerarListado;
	private JTextField txtCedulaCliente;
	private JLabel lblCedula, lblTicketStatus;
	private JComboBox cmbTipoTicket;
	
	/**
	 * Set from the detail reply's root attribute before the errno check. It is an empty string
	 * when the attribute is absent.
	 */
	private String cedula_ticket;
	
	/**
	 * One ticket from the list reply. fecha and fechaAnulacion hold a time formatted as hh:mm:ss
	 * a, or stay null when the server sends 0000-00-00 00:00:00.
	 */
	class Tickets{
		int ticket_correlativo;
		float total_apuesta_aprobada;
		float total_premio;
		String status_descripcion;
		String fecha;
		String fechaAnulacion;
		String codigo_validacion;
	}
	
	public FormaTickets(FormaTaquilla formaTaquilla){
		super(formaTaquilla);
		/*
		 * Configurar parametros generales
		 */
		int ANCHO=700, ALTO=500;
		// Each icon image is waited for before it is put on its button. An interrupted wait is
		// ignored and the icon is set anyway.
		MediaTracker media = new MediaTracker(this);
		
		/*
		 * Crear botones inferiores
		 */
		this.botonReporte 	= new JButton("Generar");
		Image image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/notepad32x32.png"));
        media.addImage(image, 23);
        try {
        	media.waitForID(23);
        } catch (InterruptedException e) {}
        this.botonReporte.setIcon(new ImageIcon(image));
		this.botonReporte.setMnemonic(KeyEvent.VK_G);
		this.botonReporte.addActionListener(this);
		
		this.botonCancelar = new JButton("Cerrar");
		this.botonCancelar.setMnemonic(KeyEvent.VK_C);
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
        media.addImage(image, 23);
        try {
        	media.waitForID(23);
        } catch (InterruptedException e) {}
        this.botonCancelar.setIcon(new ImageIcon(image));
		this.botonCancelar.addActionListener(this);
		
		this.botonDetalle 	= new JButton("Detalle");
		this.botonDetalle.setMnemonic(KeyEvent.VK_D);
		// Detail is reachable only when the taquilla's ticket permission is set. A double-click on
		// a row also goes through this button.
		this.botonDetalle.setEnabled(formaTaquilla.taquilla.permiso_ticket);
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/zoom-in32x32.png"));
        media.addImage(image, 24);
        try {
        	media.waitForID(24);
        } catch (InterruptedException e) {}
        this.botonDetalle.setIcon(new ImageIcon(image));
		this.botonDetalle.addActionListener(this);
		
		JPanel panelBotton = new JPanel(new FlowLayout());
		panelBotton.add(this.botonReporte);
		panelBotton.add(this.botonDetalle);
		panelBotton.add(this.botonCancelar);
		
		/*
		 * Crear tabla
		 */
		this.formaTaquilla = formaTaquilla;		
		this.tickets = new Vector<Tickets>();
		this.modelTableListadoTicket = new ModelTableListadoTicket();
		this.tableTickets = new JTable(this.modelTableListadoTicket);
		// Selecting row 0 on focus gives keyboard users a current ticket for Detalle without first
		// clicking a row.
		this.tableTickets.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				if(tableTickets.getSelectedRow()==-1 && tableTickets.getRowCount()>0){
					tableTickets.getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
		this.tableTickets.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// A double-click reuses the Detalle button path, including its selected-row check.
				if(e.getClickCount()==2 && tableTickets.getSelectedRow()!=-1){
					botonDetalle.doClick();
				}
			}
		});
		this.tableTickets.setBackground(this.getBackground());
		this.tableTickets.setRowHeight(30);
		this.tableTickets.getColumnModel().getColumn(0).setWidth(30);;
		this.tableTickets.getColumnModel().getColumn(0).setPreferredWidth(30);;
		this.tableTickets.getColumnModel().getColumn(0).setMaxWidth(30);;
		this.tableTickets.getColumnModel().getColumn(1).setWidth(80);
		this.tableTickets.getColumnModel().getColumn(1).setPreferredWidth(80);
		this.tableTickets.getColumnModel().getColumn(1).setMaxWidth(80);
		this.tableTickets.getColumnModel().getColumn(2).setWidth(100);
		this.tableTickets.getColumnModel().getColumn(2).setPreferredWidth(100);
		this.tableTickets.getColumnModel().getColumn(2).setMaxWidth(100);
		this.tableTickets.getColumnModel().getColumn(3).setWidth(180);
		this.tableTickets.getColumnModel().getColumn(3).setPreferredWidth(180);
		this.tableTickets.getColumnModel().getColumn(3).setMaxWidth(180);
		this.tableTickets.getColumnModel().getColumn(4).setWidth(100);
		this.tableTickets.getColumnModel().getColumn(4).setPreferredWidth(100);
		this.tableTickets.getColumnModel().getColumn(4).setMaxWidth(100);
		this.tableTickets.getColumnModel().getColumn(5).setWidth(80);
		this.tableTickets.getColumnModel().getColumn(5).setPreferredWidth(80);
		this.tableTickets.getColumnModel().getColumn(5).setMaxWidth(80);
		
		/*
		 * Crear filtros de fecha
		 */
		this.comboDia = new JComboBox();
		// The day list is always 1 to 31, whatever the month. A day the chosen month lacks can
		// therefore be picked, and is left to the Fecha.validarFecha check in actionPerformed.
		for(int i=1;i<=31;i++){
			this.comboDia.addItem(i);
		}
		this.comboDia.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.DAY_OF_MONTH)-1);
		this.comboDia.addActionListener(this);
		
		this.comboMes = new JComboBox();
		for(int i=1;i<=12;i++){
			this.comboMes.addItem(i);
		}
		// Calendar.MONTH is zero-based while the items start at 1, so index 2 selects the item 3.
		this.comboMes.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.MONTH));
		this.comboMes.addActionListener(this);
		
		this.comboAno = new JComboBox();
		// Offers only the previous and the current year of the taquilla calendar. The current year
		// is the last item and is selected below.
		for(int i=formaTaquilla.taquilla.calendario.get(Calendar.YEAR)-1; i<=formaTaquilla.taquilla.calendario.get(Calendar.YEAR); i++){
			this.comboAno.addItem(i);
		}
		this.comboAno.addActionListener(this);
		this.comboAno.setSelectedIndex(this.comboAno.getItemCount()-1);
		this.comboAno.addActionListener(this);
		this.txtCedulaCliente = new JTextField();
		this.txtCedulaCliente.setColumns(8);
		this.txtCedulaCliente.addActionListener(this);
		this.lblCedula = new JLabel("Cedula: ");
		this.botonFiltrar = new JButton("Filtrar");
		this.botonFiltrar.addActionListener(this);
		// The index of this choice, 0 to 2, is sent as tipo_ticket by generarListado.
		String[]tipos = {"Todos","Jugando","Anulados"};
		this.cmbTipoTicket = new JComboBox(tipos);
		lblTicketStatus = new JLabel("Estatus: ");
		JPanel panelTop = new JPanel(new FlowLayout());
		
		
		panelTop.add(new JLabel("Fecha: "));
		panelTop.add(this.comboDia);
		panelTop.add(this.comboMes);
		panelTop.add(this.comboAno);
		panelTop.add(this.lblCedula);
		panelTop.add(this.txtCedulaCliente);
		panelTop.add(lblTicketStatus);
		panelTop.add(cmbTipoTicket);
		panelTop.add(this.botonFiltrar);
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panelTop, BorderLayout.NORTH);
		this.getContentPane().add(new JScrollPane(this.tableTickets), BorderLayout.CENTER);
		this.getContentPane().add(panelBotton, BorderLayout.SOUTH);
		
		/*
		 * Configurar visibilidad
		 */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setSize(ANCHO, ALTO);
		this.setLocation((screenSize.width-ANCHO)/2, (screenSize.height-ALTO)/2);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Listado de Ticket de la Taquilla");
		this.setResizable(true);
		this.setVisible(true);
		
		// Fires only once, because actionPerformed stops it on its first tick and then loads the
		// list for the initial date and the cedula field's text.
		this.timerGenerarListado = new Timer(1000,this);
		
		
		this.addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent e) {
				timerGenerarListado.start();
			}

		});
		
	}
	
	public void actionPerformed(ActionEvent e){
		
		
		// The initial load skips the date check, since the combos then hold the calendar's current
		// day.
		if(e.getSource()==timerGenerarListado){
			timerGenerarListado.stop();
			String campoCedula = this.txtCedulaCliente.getText();
			generarListado(campoCedula);
		}
		
		if(e.getSource()==this.txtCedulaCliente || e.getSource() == this.botonFiltrar){
			// Clearing here is required because generarListado only appends. The vector and the
			// model are emptied together to keep them aligned.
			this.tickets.removeAllElements();
			this.modelTableListadoTicket.getDataVector().clear();
			this.modelTableListadoTicket.fireTableDataChanged();
			this.tableTickets.removeAll();
			this.tableTickets.repaint();
			
			int ano = Integer.parseInt(this.comboAno.getSelectedItem().toString());
			int mes = Integer.parseInt(this.comboMes.getSelectedItem().toString());
			int dia = Integer.parseInt(this.comboDia.getSelectedItem().toString());
			// A date rejected by Fecha.validarFecha shows an error, sends no request and leaves
			// the table empty.
			if(!Fecha.validarFecha(dia, mes, ano)){
				Dialogo.dlgError(this, "La Fecha no es Válida");
				return;
			}
			String campoCedula = this.txtCedulaCliente.getText();
			generarListado(campoCedula);
		}
		
		// Without a selected row there is no ticket to look up, so no request is sent.
		if(e.getSource()==this.botonDetalle){
			if(this.tableTickets.getSelectedRow()==-1){
				return;
			}
			detalleTicket();
			return;
		}
		if(e.getSource() == this.botonCancelar){
			this.dispose();
		}
		// Changing the date clears the table rows, the tickets vector and the selection.
		if(e.getSource() == this.comboDia || e.getSource() == this.comboMes || e.getSource() == this.comboAno){
			
			this.tickets.removeAllElements();
			this.modelTableListadoTicket.getDataVector().clear();
			this.modelTableListadoTicket.fireTableDataChanged();
			this.tableTickets.removeAll();
			this.tableTickets.repaint();
		}
		// Generar does the same clearing, date check and load as Filtrar and the Enter key in the
		// cedula field.
		if(e.getSource()==this.botonReporte){
			
			this.tickets.removeAllElements();
			this.modelTableListadoTicket.getDataVector().clear();
			this.modelTableListadoTicket.fireTableDataChanged();
			this.tableTickets.removeAll();
			this.tableTickets.repaint();
			
			int ano = Integer.parseInt(this.comboAno.getSelectedItem().toString());
			int mes = Integer.parseInt(this.comboMes.getSelectedItem().toString());
			int dia = Integer.parseInt(this.comboDia.getSelectedItem().toString());
			if(!Fecha.validarFecha(dia, mes, ano)){
				Dialogo.dlgError(this, "La Fecha no es Válida");
				return;
			}
			String campoCedula = this.txtCedulaCliente.getText();
			generarListado(campoCedula);
		}
	}

	/**
	 * Requests the tickets of the date in the combos for the given cedula, and appends one Tickets
	 * entry and one row per ticket element of the reply. It does not clear anything first, so
	 * callers must empty both lists before calling it.
	 */
	public void generarListado(String cedula){
		
		try{
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(this.formaTaquilla.taquilla.recuperarSession());
				
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
				
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(this.formaTaquilla.taquilla.recuperarSerial());
			
			Element cedula_cliente = documento.createElement("cedula_cliente");
			nodoRequest.appendChild(cedula_cliente);
			cedula_cliente.setTextContent(cedula);
			
			int ano = Integer.parseInt(this.comboAno.getSelectedItem().toString());
			// Calendar months are zero-based: combo value 3 becomes 2, which formatoEnviar prints
			// back as 03.
			int mes = Integer.parseInt(this.comboMes.getSelectedItem().toString())-1;
			int dia = Integer.parseInt(this.comboDia.getSelectedItem().toString());
			// Only year, month and day are set. The time fields keep the current time, which the
			// yyyy-MM-dd format drops.
			Calendar c = Calendar.getInstance(); c.set(ano, mes, dia);
			
			SimpleDateFormat formatoEnviar = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formatoRecibir = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatoPublicar = new SimpleDateFormat("hh:mm:ss a");
		
			Element nodoFecha = documento.createElement("fecha");
			nodoRequest.appendChild(nodoFecha);
			nodoFecha.setTextContent(formatoEnviar.format(c.getTime()));
				
			// The signature is computed over this exact serialized text, which is also sent as
			// contenido.
			String s = HttpComm.procesarDatosXML(documento);
			
			Vector <HttpParametro> parametros = new Vector<HttpParametro>();
			
			
			int tipoTicket =this.cmbTipoTicket.getSelectedIndex();
			
			HttpParametro parametroSession 		= new HttpParametro("session", this.formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido 	= new HttpParametro("contenido", s);
			HttpParametro parametroFirma 		= new HttpParametro("firma", this.formaTaquilla.taquilla.calcularFirma(s));
			// Here tipo_ticket travels as a form parameter outside the signed XML.
			HttpParametro parametroTipoTicket = new HttpParametro("tipo_ticket",tipoTicket);
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			parametros.add(parametroTipoTicket);
			
			String respuesta="";
			
			//-----------------------------------------------------------
			//Integra compresion GZip solo si la taquilla cuenta con la misma
			if(Taquilla.Comprimido)
			  respuesta = HttpComm.enviarHttpGzip("tickets.php", HttpComm.procesarDatosURL(parametros));
			else
			  respuesta = HttpComm.enviarHttp("tickets.php", HttpComm.procesarDatosURL(parametros));
			//-----------------------------------------------------------
			
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));	
			
			// A reply without an errno attribute fails parseInt and ends in the generic connection
			// error dialog.
			int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if(errno != 0){
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				if(Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0){
					// A nonzero fatal attribute closes the whole application after the message is
					// shown.
					System.exit(0);
				}
				return;
			}
			
			/*
			 * Error 0.
			 * Parsear ticket
			 */

			NodeList list = documento.getElementsByTagName("ticket");
			
			// getElementsByTagName finds ticket elements at any depth, in document order. Every
			// attribute read below must be present. A missing one throws, the loop stops, and the
			// rows added so far stay in the table.
			for(int i=0;i<list.getLength();i++){
				NamedNodeMap atributos = list.item(i).getAttributes();
				Tickets ticket = new Tickets();
				ticket.ticket_correlativo 			= Integer.parseInt(atributos.getNamedItem("ticket_correlativo").getTextContent().trim());
				ticket.status_descripcion 			= atributos.getNamedItem("status_descripcion").getTextContent().trim();
				ticket.codigo_validacion			= atributos.getNamedItem("codigo_validacion").getTextContent().trim();
				ticket.total_apuesta_aprobada 		= Float.parseFloat(atributos.getNamedItem("total_apuesta_aprobada").getTextContent().trim());
				ticket.total_premio 				= Float.parseFloat(atributos.getNamedItem("total_premio").getTextContent().trim());
			
				s = atributos.getNamedItem("fecha_anulacion").getTextContent().trim();
				// The all-zero timestamp means no cancellation, and fechaAnulacion is then left
				// null.
				if(!s.equals("0000-00-00 00:00:00")){
					Date d = formatoRecibir.parse(s); 
					ticket.fechaAnulacion = formatoPublicar.format(d);
				}

				s = atributos.getNamedItem("fecha").getTextContent().trim();
				if(!s.equals("0000-00-00 00:00:00")){
					// For example, 14:05:09 in the reply is shown as 02:05:09 with the afternoon
					// marker of the default locale.
					Date d = formatoRecibir.parse(s); 
					ticket.fecha = formatoPublicar.format(d);
				}
				this.tickets.add(ticket);
				// The first cell numbers the rows from 1. The other cells follow the Tickets
				// fields in column order.
				Object[]row={
					(i+1), 
					ticket.ticket_correlativo, 
					ticket.fecha, 
					ticket.status_descripcion,
					ticket.fechaAnulacion,
					ticket.total_apuesta_aprobada, 
					ticket.total_premio				
				};

				this.modelTableListadoTicket.addRow(row);
			}			
		
		}
		catch(Exception ex){
			// Any failure in building, sending or parsing, including a malformed reply, shows this
			// same message.
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}
		// Runs after both success and failure, so focus always returns to the table.
		if(this.tableTickets.getRowCount()>0){
			this.tableTickets.setRowSelectionInterval(0,0);
		}
		this.tableTickets.requestFocus();
	}
	
	/**
	 * Fetches the print texts of the selected ticket and opens FormaTicketImprimir with them.
	 * Callers must make sure a row is selected, because the row index is used directly on the
	 * tickets vector.
	 */
	public void detalleTicket(){
		String texto = "No hay Nada que Imprimir";
		String textoIncompleto = "No hay Nada que Imprimir";
		String textoGanador = "No hay Nada que Imprimir";
		// Never changed here, so FormaTicketImprimir always receives 0.
		int cantidad_apuesta_incompleta=0;
		try{
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(this.formaTaquilla.taquilla.recuperarSession());
				
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
				
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(this.formaTaquilla.taquilla.recuperarSerial());
			
			int ano = Integer.parseInt(this.comboAno.getSelectedItem().toString());
			int mes = Integer.parseInt(this.comboMes.getSelectedItem().toString())-1;
			int dia = Integer.parseInt(this.comboDia.getSelectedItem().toString());
			Calendar c = Calendar.getInstance(); c.set(ano, mes, dia);
			
			SimpleDateFormat formatoEnviar = new SimpleDateFormat("yyyy-MM-dd");
				
			Element nodoFecha = documento.createElement("fecha");
			nodoRequest.appendChild(nodoFecha);
			nodoFecha.setTextContent(formatoEnviar.format(c.getTime()));
				
			Element nodoTicketCorrelativo = documento.createElement("ticket_correlativo");
			nodoRequest.appendChild(nodoTicketCorrelativo);
			// The correlativo comes from the tickets vector at the selected row index. This
			// matches the table only because both are filled together.
			nodoTicketCorrelativo.setTextContent(String.valueOf(this.tickets.get(this.tableTickets.getSelectedRow()).ticket_correlativo));
			
			Element nodoTaquillaTipoTicket = documento.createElement("tipo_ticket");
			nodoRequest.appendChild(nodoTaquillaTipoTicket);
			// Sends 1 when the resumido menu item is selected, otherwise 0. Unlike in the list
			// request, this tipo_ticket is inside the signed XML.
			nodoTaquillaTipoTicket.setTextContent(String.valueOf(this.formaTaquilla.menuTicketResumido.isSelected()?1:0));
			
			String s = HttpComm.procesarDatosXML(documento);
			
			Vector <HttpParametro> parametros = new Vector<HttpParametro>();
			
			HttpParametro parametroSession 	 = new HttpParametro("session", this.formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			HttpParametro parametroFirma 	 = new HttpParametro("firma", this.formaTaquilla.taquilla.calcularFirma(s));
			
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);

			String respuesta="";
			
			//-----------------------------------------------------------
			//Integra compresion GZip solo si la taquilla cuenta con la misma
			if(Taquilla.Comprimido)
			  respuesta = HttpComm.enviarHttpGzip("ticket.php", HttpComm.procesarDatosURL(parametros));
			else
			  respuesta = HttpComm.enviarHttp("ticket.php", HttpComm.procesarDatosURL(parametros));
			//-----------------------------------------------------------
			
			documento = builder.parse(new ByteArrayInputStream(respuesta.replaceAll("&nbsp;", " ").getBytes(StandardCharsets.ISO_8859_1)));	
			
			// Before parsing, the reply has &nbsp; replaced by spaces, because XML does not define
			// that entity and the parser would reject it. A missing errno fails parseInt and ends
			// in the generic error dialog.
			int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			// getAttribute returns an empty string when the attribute is absent. The value is
			// stored even when errno reports an error.
			cedula_ticket = documento.getDocumentElement().getAttribute("cedula_ticket");
			
			if(errno != 0){
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				if(Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0){
					System.exit(0);
				}
				return;
			}
			// Only direct children of the root are checked. If a name repeats, the last occurrence
			// wins.
			NodeList list = documento.getDocumentElement().getChildNodes();
			for(int i=0;i<list.getLength();i++){
				// When no child matches, the text stays "No hay Nada que Imprimir".
				if ( "impresion".equals(list.item(i).getNodeName())) {
					texto = list.item(i).getTextContent().trim();
				}
				if("apuesta_incompleta".equals(list.item(i).getNodeName())){
					textoIncompleto = list.item(i).getTextContent().trim();
				}
				if("apuesta_ganadora".equals(list.item(i).getNodeName())){
					textoGanador = list.item(i).getTextContent().trim();
				}
			}			
		
		}
		catch(Exception ex){
			// Returning here means no print dialog opens after a failure.
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
			return;
		}
		boolean tieneMensaje;
		// Prefixing "0" makes an empty cedula_ticket parse as 0, so a missing attribute means no
		// message. A failed request has already returned above.
		if(Integer.parseInt("0" + cedula_ticket)==0) tieneMensaje=false;
		else tieneMensaje=true;
		// Always true when the print dialog is opened from this list.
		boolean copia=true;
		// The selected row is read again after the request.
		new FormaTicketImprimir(this, texto,textoIncompleto, textoGanador,copia, this.formaTaquilla, this.tickets.get(this.tableTickets.getSelectedRow()).ticket_correlativo, this.tickets.get(this.tableTickets.getSelectedRow()).codigo_validacion, cantidad_apuesta_incompleta,tieneMensaje);
		
	}
}
