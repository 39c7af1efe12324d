/*
 * A Swing dialog that lists the winning tickets of a whole agency for one date and type, fetched
 * from the server, and shows the server's printable report beside the list. The constructor builds
 * the filters, the table and a two-card centre panel, then shows the dialog; the first load waits
 * for windowOpened, which starts a one-second timer whose single tick calls generarListado.
 * generarListado sends a signed XML request to tickets_ganadores_agencia.php and fills the tickets
 * vector and the table model row by row, so the two stay in the same order. detalleTicket uses the
 * selected row index to find that row's ticket in the vector, asks ticket.php for its texts and
 * opens FormaTicketImprimir.
 */
package formas;

import comun.Dialogo;
import comun.Fecha;
import comun.HttpComm;
import comun.HttpParametro;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.ModelTableListadoTicketAgenciaGanadores;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

public class FormaTicketsAgenciaGanadores extends JDialog implements ActionListener {
	/**
	 * One entry per ticket element of the listing reply, stored at the same index as its table
	 * row.
	 */
	class Tickets {
		int ticket_correlativo;
		int taquilla_id;
		float total_apuesta_aprobada;
		float total_premio;
		String status_descripcion;
		/**
		 * Holds "Total" for the summary row whose correlativo is 0, a formatted time for other
		 * rows, or stays null when the server sends the all-zero timestamp.
		 */
		String fecha;
		String fechaAnulacion;
		String codigo_validacion;
	}
	
	private static final long serialVersionUID = -9072282770895895267L;
	private FormaTaquilla formaTaquilla;
	private ModelTableListadoTicketAgenciaGanadores modelTableListadoTicketAgencia;
	/**
	 * Must stay aligned with the table model rows, because detalleTicket reads it with the table's
	 * selected row index; every path that clears one also clears the other.
	 */
	private Vector<Tickets> tickets;
	private JTable tableTickets;
	private JButton botonReporte;
	private JButton botonCancelar;
	private JButton botonImprimir;
	private JButton botonDetalle;
	private JComboBox comboDia;
	private JComboBox comboMes;
	private JComboBox comboAno;
	private Timer timerGenerarListado;
	/**
	 * Shown on the IMPRESION card and handed as-is to the printer by Imprimir; generarListado
	 * replaces its text on each successful load.
	 */
	private JTextArea textArea;
	private JPanel panelCenter;
	private JRadioButton radioBotonListado;
	private JRadioButton radioBotonImpresion;
	/**
	 * Its selected index, not its label, is sent as tipo, so the order of the three entries
	 * matters to the server.
	 */
	private JComboBox comboTipo;
	public FormaTicketsAgenciaGanadores(FormaTaquilla formaTaquilla) {
		super(formaTaquilla);
		final int ANCHO = 540;
		final int ALTO = 400;
		JPanel panelBotton;
		JPanel panelTop;
		Image image;
		MediaTracker media;
		Toolkit toolkit;
		Dimension screenSize;
		// A monospaced face keeps the columns of the server's plain-text report lined up; the size
		// comes from the taquilla settings.
		Font f=new Font("Courier New", Font.PLAIN, formaTaquilla.taquilla.fuente); //<---- Font
		
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(f); //<---- Font

		// The tracker blocks until each icon has loaded so the ImageIcon is built from a complete
		// image; an interrupt is swallowed and the button still gets the image as it stands.
		media=new MediaTracker(this);

		botonReporte=new JButton("Generar");
		image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/notepad32x32.png"));
		media.addImage(image,23);
		
		try {
			media.waitForID(23);
		}catch (InterruptedException ie) {}

		botonReporte.setIcon(new ImageIcon(image));
		botonReporte.setMnemonic(KeyEvent.VK_G);
		botonReporte.addActionListener(this);
		
		botonImprimir=new JButton("Imprimir");
		image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/print32x32.png"));
		media.addImage(image,23);
		
		try {
			media.waitForID(23);
		}catch (InterruptedException ie) {}

		botonImprimir.setIcon(new ImageIcon(image));
		botonImprimir.setMnemonic(KeyEvent.VK_I);
		botonImprimir.addActionListener(this);
		
		botonCancelar=new JButton("Cerrar");
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
		media.addImage(image,23);
		
		try {
			media.waitForID(23);
		}catch (InterruptedException ie) {}

		botonCancelar.setIcon(new ImageIcon(image));
		botonCancelar.addActionListener(this);
	
		botonDetalle=new JButton("Detalle");
		botonDetalle.setMnemonic(KeyEvent.VK_D);
		// Detalle is enabled only when the taquilla has the ticket permission; the double-click
		// shortcut goes through doClick, and a disabled button does not fire on doClick.
		botonDetalle.setEnabled(formaTaquilla.taquilla.permiso_ticket);
		image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/zoom-in32x32.png"));
		media.addImage(image,24);
		
		try {
			media.waitForID(24);
		}catch (InterruptedException ie) {}

		botonDetalle.setIcon(new ImageIcon(image));
		botonDetalle.addActionListener(this);

		panelBotton=new JPanel(new FlowLayout());
		panelBotton.add(botonReporte);
		panelBotton.add(botonDetalle);
		panelBotton.add(botonImprimir);
		panelBotton.add(botonCancelar);
		
		this.formaTaquilla=formaTaquilla;
		tickets=new Vector<Tickets>();
		modelTableListadoTicketAgencia=new ModelTableListadoTicketAgenciaGanadores();
		tableTickets=new JTable(modelTableListadoTicketAgencia);
		// Selects the first row when the table gains focus with nothing selected, so a keyboard
		// user can press Detalle without clicking a row first.
		tableTickets.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (tableTickets.getSelectedRow()==-1 && tableTickets.getRowCount()>0) {
					tableTickets.getSelectionModel().setSelectionInterval(0,0);
				}
			}
		});
		tableTickets.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					if (tableTickets.getSelectedRow()!=-1) {
						botonDetalle.doClick();
					}
				}

			}
		});
		
		// Columns 0 to 5 get fixed maximum widths; any later column the model has takes the
		// remaining width.
		tableTickets.setBackground(getBackground());
		tableTickets.setRowHeight(30);
		//Tamaño 0
		tableTickets.getColumnModel().getColumn(0).setWidth(30);
		tableTickets.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableTickets.getColumnModel().getColumn(0).setMaxWidth(30);
		//Tamaño 1
		tableTickets.getColumnModel().getColumn(1).setWidth(60);
		tableTickets.getColumnModel().getColumn(1).setPreferredWidth(60);
		tableTickets.getColumnModel().getColumn(1).setMaxWidth(60);
		//Tamaño 2
		tableTickets.getColumnModel().getColumn(2).setWidth(80);
		tableTickets.getColumnModel().getColumn(2).setPreferredWidth(80);
		tableTickets.getColumnModel().getColumn(2).setMaxWidth(80);
		//Tamaño 3
		tableTickets.getColumnModel().getColumn(3).setWidth(100);
		tableTickets.getColumnModel().getColumn(3).setPreferredWidth(100);
		tableTickets.getColumnModel().getColumn(3).setMaxWidth(100);
		//Tamaño 4
		tableTickets.getColumnModel().getColumn(4).setWidth(100);
		tableTickets.getColumnModel().getColumn(4).setPreferredWidth(100);
		tableTickets.getColumnModel().getColumn(4).setMaxWidth(100);
		//Tamaño 5
		tableTickets.getColumnModel().getColumn(5).setWidth(80);
		tableTickets.getColumnModel().getColumn(5).setPreferredWidth(80);
		tableTickets.getColumnModel().getColumn(5).setMaxWidth(80);
		
		comboDia=new JComboBox();
		for (int i=1;i<=31;i++) comboDia.addItem(i);
		// Days are items 1 to 31, so the index is the day minus one: day 15 selects index 14. This
		// runs before the listener is added, so no clearing happens here.
		comboDia.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.DAY_OF_MONTH)-1);
		comboDia.addActionListener(this);

		comboMes=new JComboBox();
		for (int i=1;i<=12;i++) comboMes.addItem(i);
		// Calendar.MONTH is already zero-based, so it is the index directly: month value 2 selects
		// the item showing 3.
		comboMes.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.MONTH));
		comboMes.addActionListener(this);
		
		comboAno=new JComboBox();
		// Only the previous and the current year are offered, in that order.
		for (int i=formaTaquilla.taquilla.calendario.get(Calendar.YEAR)-1;i<=formaTaquilla.taquilla.calendario.get(Calendar.YEAR);i++) comboAno.addItem(i);
		comboAno.addActionListener(this);
		// The current year is the last item; this selection fires the listener added just above,
		// which only clears the still empty lists. With the second registration below, each later
		// year change runs the clearing branch twice, which leaves the same empty result.
		comboAno.setSelectedIndex(comboAno.getItemCount()-1);
		comboAno.addActionListener(this);

		panelTop=new JPanel(new FlowLayout());
		panelTop.add(new JLabel("Fecha : "));
		panelTop.add(comboDia);
		panelTop.add(comboMes);
		panelTop.add(comboAno);
		// The card names LISTADO and IMPRESION are the keys the radio buttons use to switch
		// between the table and the report text.
		panelCenter=new JPanel(new CardLayout());
		panelCenter.add("LISTADO",new JScrollPane(tableTickets));
		panelCenter.add("IMPRESION",new JScrollPane(textArea));
		radioBotonListado=new JRadioButton("Listado");
		radioBotonListado.setMnemonic(KeyEvent.VK_L);
		radioBotonListado.addActionListener(this);
		radioBotonListado.setSelected(true);
		radioBotonImpresion=new JRadioButton("Reporte");
		radioBotonImpresion.setMnemonic(KeyEvent.VK_R);
		radioBotonImpresion.addActionListener(this);
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		ButtonGroup group = new ButtonGroup();
		group.add(radioBotonListado);
		group.add(radioBotonImpresion);
		
		DefaultComboBoxModel modelComboTipo=new DefaultComboBoxModel();
		modelComboTipo.addElement("Todos");
		modelComboTipo.addElement("Pagados");
		modelComboTipo.addElement("Pendientes");

		comboTipo=new JComboBox(modelComboTipo); 
		comboTipo.addActionListener(this);
		
		panelTop.add(sep);
		panelTop.add(new JLabel("Tipo :"));
		panelTop.add(comboTipo);
		panelTop.add(radioBotonListado);
		panelTop.add(radioBotonImpresion);
	
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelTop,BorderLayout.NORTH);
		getContentPane().add(panelCenter,BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);
		toolkit=Toolkit.getDefaultToolkit();
		screenSize=toolkit.getScreenSize();
		setSize(ANCHO,ALTO);
		// Centres the dialog: on a 1920x1080 screen the corner goes to ((1920-540)/2,
		// (1080-400)/2) = (690, 340).
		setLocation((screenSize.width-ANCHO)/2,(screenSize.height-ALTO)/2);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Listado de Ticket Ganadores de Toda la Agencia");
		setResizable(true);
		setVisible(true);
		// The timer is not repeating in practice, because its first tick stops it before loading;
		// the delay lets the dialog paint before the blocking request, since Swing timers fire on
		// the event thread.
		timerGenerarListado=new Timer(1000,this);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				timerGenerarListado.start();
			}
		});
	}

	/**
	 * One handler serves every control, dispatched on the event source; the checks are separate
	 * ifs, and only the Detalle branch returns early.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==radioBotonListado) {
			CardLayout cl = (CardLayout)(panelCenter.getLayout());
			cl.show(panelCenter, "LISTADO");
		}
		if(e.getSource()==radioBotonImpresion) {
			CardLayout cl = (CardLayout)(panelCenter.getLayout());
			cl.show(panelCenter, "IMPRESION");
		}
		if (e.getSource()==botonImprimir) {
			formaTaquilla.taquilla.imprimir(this, textArea.getText());
		}
		if (e.getSource()==timerGenerarListado) {
			timerGenerarListado.stop();
			generarListado();
		}

		
		if (e.getSource()==botonDetalle) {
			// With no row selected, Detalle sends nothing.
			if (tableTickets.getSelectedRow()==-1)
				return;
			detalleTicket();
			return;
		}
		if (e.getSource()==botonCancelar) {
			dispose();
		}
		// Changing any filter only empties the table, the tickets vector and the selection without
		// fetching; the user must press Generar, which also checks the date, before new data
		// appears.
		if (e.getSource()==comboDia || e.getSource()==comboMes || e.getSource()==comboAno || e.getSource()==comboTipo) {
			tickets.removeAllElements();
			modelTableListadoTicketAgencia.getDataVector().clear();
			modelTableListadoTicketAgencia.fireTableDataChanged();
			tableTickets.removeAll();
			tableTickets.repaint();
		}
		if (e.getSource()==botonReporte) {
			modelTableListadoTicketAgencia.getDataVector().clear();
			modelTableListadoTicketAgencia.fireTableDataChanged();
			tableTickets.removeAll();
			tableTickets.repaint();
			tickets.removeAllElements();
			// The combo items are Integers, read back through toString; the combos allow any day
			// with any month, such as 31 with 4, so the date is checked before any request.
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString());
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			
			if(!Fecha.validarFecha(dia,mes,ano)) {
				Dialogo.dlgError(this, "La Fecha no es V\u00e1lida");
				return;
			}
			
			// The timer path skips this check because its date comes straight from the taquilla
			// calendar.
			generarListado();
		}
	}
	
	/**
	 * Loads the listing for the chosen date and type; the same builder first creates the request
	 * document and later parses the reply.
	 */
	public void generarListado() {
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
			// no external entities or DTDs from the server response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder=factory.newDocumentBuilder();  
			
			DOMImplementation impl=builder.getDOMImplementation();  
			Document documento=impl.createDocument(null,null,null);
			Element nodoRequest=documento.createElement("request");
			documento.appendChild(nodoRequest);
			Element nodoSession=documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			// The session goes both inside the signed XML and as a separate form parameter.
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			Element nodoVersion=documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			Element nodoSerial=documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			// Calendar months are zero-based, so the combo value 3 becomes 2 here and formats back
			// as 03 through yyyy-MM-dd.
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString())-1;
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			
			Calendar c=Calendar.getInstance();
			// Only year, month and day are set; the time of day left from getInstance is dropped
			// by the yyyy-MM-dd format.
			c.set(ano,mes,dia);
			
			SimpleDateFormat formatoEnviar=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat formatoRecibir=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formatoPublicar=new SimpleDateFormat("hh:mm:ss a");
			
			Element nodoFecha=documento.createElement("fecha");
			nodoRequest.appendChild(nodoFecha);
			nodoFecha.setTextContent(formatoEnviar.format(c.getTime()));
			
			Element nodoTipo=documento.createElement("tipo");
			nodoRequest.appendChild(nodoTipo);
			nodoTipo.setTextContent(String.valueOf(comboTipo.getSelectedIndex()));
			
			// The serialized request is signed with calcularFirma, and the request text and its
			// signature travel together as contenido and firma.
			String s=HttpComm.procesarDatosXML(documento);
			Vector<HttpParametro> parametros=new Vector<HttpParametro>();
			HttpParametro parametroSession=new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido=new HttpParametro("contenido",s);
			HttpParametro parametroFirma=new HttpParametro("firma", formaTaquilla.taquilla.calcularFirma(s));
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			String respuesta="";
			
			// Taquilla.Comprimido only selects the gzip transport; both calls return the reply as
			// a string parsed the same way.
			if (Taquilla.Comprimido) {
				respuesta=HttpComm.enviarHttpGzip("tickets_ganadores_agencia.php",HttpComm.procesarDatosURL(parametros));
			} else {
				respuesta=HttpComm.enviarHttp("tickets_ganadores_agencia.php",HttpComm.procesarDatosURL(parametros));
				
			}
			// ISO_8859_1 gives back the bytes as they arrived, so the parser reads them in the
			// encoding the reply declares.
			documento=builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			// A non-zero errno shows the server's mensaje, and a non-zero fatal attribute ends the
			// whole application; in both cases no rows are added.
			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			
			if(errno!=0) {
				Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0)
					System.exit(0);
				return;
			}

			// getElementsByTagName finds ticket elements at any depth, in document order, which
			// becomes the row order.
			NodeList list=documento.getElementsByTagName("ticket");
			for(int i=0;i<list.getLength();i++) {
				NamedNodeMap atributos=list.item(i).getAttributes();
				Tickets ticket = new Tickets();
				ticket.taquilla_id=Integer.parseInt(atributos.getNamedItem("taquilla_id").getTextContent().trim());
				ticket.ticket_correlativo=Integer.parseInt(atributos.getNamedItem("ticket_correlativo").getTextContent().trim());
				ticket.total_apuesta_aprobada=Float.parseFloat(atributos.getNamedItem("total_apuesta_aprobada").getTextContent().trim());
				ticket.total_premio = Float.parseFloat(atributos.getNamedItem("total_premio").getTextContent().trim());
				ticket.status_descripcion = atributos.getNamedItem("status").getTextContent().trim();
				ticket.codigo_validacion = atributos.getNamedItem("codigo_validacion").getTextContent().trim();
				// Correlativo 0 marks the totals row; detalleTicket refuses to open it.
				if (ticket.ticket_correlativo==0)
					ticket.fecha="Total";
				else {
					s=atributos.getNamedItem("fecha").getTextContent().trim();
					// A reply value such as 14:05:09 on the time part is shown as 02:05:09 with
					// the locale's AM/PM marker, here PM.
					if(!s.equals("0000-00-00 00:00:00")) {
						Date d=formatoRecibir.parse(s);
						ticket.fecha=formatoPublicar.format(d);
					}
				}
				tickets.add(ticket);
				
				// The first cell is the 1-based position in the reply; the validation code is kept
				// in the vector for the detail view but not shown.
				Object[] row = { i+1, ticket.taquilla_id, ticket.ticket_correlativo,  ticket.fecha, ticket.status_descripcion,  ticket.total_apuesta_aprobada, ticket.total_premio};
				modelTableListadoTicketAgencia.addRow(row);
			}
			String texto="No hay nada que imprimir";
			// Unlike the ticket search, only direct children of the root are checked for the
			// report text.
			list=documento.getDocumentElement().getChildNodes();
			// Without an "impresion" child the default message stays.
			for(int i=0;i<list.getLength();i++)
				if("impresion".equals(list.item(i).getNodeName()))
					texto=list.item(i).getTextContent().trim();

			// The printable report comes back as HTML-like text; both <br> and &nbsp; become line
			// breaks for the text area.
			texto=texto.replaceAll("<br>","\r\n");
			texto=texto.replaceAll("&nbsp;","\r\n");
			textArea.setText(texto);
			// Moves the caret to the start so the report opens scrolled to the top.
			textArea.setCaretPosition(0);
			
		} catch(Exception ex) {
			// Any failure, whether network, parsing, a missing attribute or a bad number, shows
			// the same connection message; rows added before the failure stay in the table.
			Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexi\u00f3n a internet.");
		}
		if(tableTickets.getRowCount()>0) {
			// Selecting the first row after each load lets Detalle work at once; with the server's
			// totals row there, that first row may be the totals row.
			tableTickets.setRowSelectionInterval(0,0);
		}
	}

	/**
	 * Asks the server for the selected ticket's print texts and opens them in FormaTicketImprimir.
	 */
	public void detalleTicket() {
		if (tableTickets.getSelectedRow()==-1)
			return;

		// The totals row has no ticket behind it, so no request is made for it.
		if (tickets.get(tableTickets.getSelectedRow()).ticket_correlativo==0)
			return;
		
		// These defaults are what the print dialog shows when a reply lacks the matching child or
		// the request fails.
		String texto="No hay Nada que Imprimir";
		String textoIncompleto="No hay Nada que Imprimir";
		String textoGanador="No hay Nada que Imprimir";
		// Stays 0 in this method and is passed through unchanged to the print dialog.
		int cantidad_apuesta_incompleta=0;
		
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
			// no external entities or DTDs from the server response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder=factory.newDocumentBuilder();  
			DOMImplementation impl=builder.getDOMImplementation();  
			Document documento=impl.createDocument(null,null,null);  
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
			
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString())-1;
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			
			Calendar c=Calendar.getInstance();
			c.set(ano,mes,dia);
			
			SimpleDateFormat formatoEnviar=new SimpleDateFormat("yyyy-MM-dd");
			Element nodoFecha=documento.createElement("fecha");
			nodoRequest.appendChild(nodoFecha);
			nodoFecha.setTextContent(formatoEnviar.format(c.getTime()));
			
			Element nodoTicketCorrelativo=documento.createElement("ticket_correlativo");
			nodoRequest.appendChild(nodoTicketCorrelativo);
			// The ticket is identified by date and correlativo, taken from the vector at the
			// selected row index.
			nodoTicketCorrelativo.setTextContent(String.valueOf(tickets.get(tableTickets.getSelectedRow()).ticket_correlativo));
			
			Element nodoTaquillaTipoTicket=documento.createElement("tipo_ticket"); 
			nodoRequest.appendChild(nodoTaquillaTipoTicket); 
			// Sends 1 when the summarised-ticket menu option is selected and 0 otherwise.
			nodoTaquillaTipoTicket.setTextContent(String.valueOf(formaTaquilla.menuTicketResumido.isSelected()?1:0)); 

			String s=HttpComm.procesarDatosXML(documento);
			Vector<HttpParametro> parametros=new Vector<HttpParametro>();
			HttpParametro parametroSession=new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido=new HttpParametro("contenido",s);
			HttpParametro parametroFirma=new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);

			String respuesta="";
			
			if (Taquilla.Comprimido) {
				// Uses the same gzip choice and the same signed parameter set as the listing.
				respuesta=HttpComm.enviarHttpGzip("ticket.php",HttpComm.procesarDatosURL(parametros));
			} else {
				respuesta=HttpComm.enviarHttp("ticket.php",HttpComm.procesarDatosURL(parametros));
			}

			// &nbsp; is not a predefined XML entity, so it is replaced with a space before
			// parsing; left in, the parser would reject the response.
			documento=builder.parse(new ByteArrayInputStream(respuesta.replaceAll("&nbsp;"," ").getBytes(StandardCharsets.ISO_8859_1)));

			// A server error returns before the print dialog opens; a fatal one ends the
			// application.
			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if(errno!=0) {
				Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0)
					System.exit(0);
				return;
			}
			// Only direct children of the root are read; each of the three texts is optional.
			NodeList list=documento.getDocumentElement().getChildNodes();
			for(int i=0;i<list.getLength();i++) {
				// A child that appears more than once keeps only the last text read.
				if("impresion".equals(list.item(i).getNodeName()))
					texto=list.item(i).getTextContent().trim();
				if("apuesta_incompleta".equals(list.item(i).getNodeName()))
					textoIncompleto=list.item(i).getTextContent().trim();
				if("apuesta_ganadora".equals(list.item(i).getNodeName()))
					textoGanador=list.item(i).getTextContent().trim();
	
			}
		} catch(Exception ex) {
			Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexi\u00f3n a internet.");
		}
		// The print dialog always opens as a copy; after a caught exception it still opens, with
		// the default texts.
		boolean copia=true;
		new FormaTicketImprimir(this, texto, textoIncompleto,textoGanador,  copia, formaTaquilla, tickets.get(tableTickets.getSelectedRow()).ticket_correlativo,tickets.get(tableTickets.getSelectedRow()).codigo_validacion, cantidad_apuesta_incompleta);
	}

}
