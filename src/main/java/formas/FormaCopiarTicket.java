/*
 * Copies the bets of an existing ticket onto other draws of the current sale. The user enters a
 * ticket correlative, and buscar sends a signed XML request to the server and loads the returned
 * bets into apuestas. It also lists each local draw (sorteo) that has at least one of those bets
 * as a source. Selecting a source makes cambioSorteoOrigen show a checkbox table of still-open
 * draws with the same complement and type. verificarCopiar keeps the ticked source/destination
 * pairs in copiar across source changes. The Copiar button then feeds each matching bet, with an
 * optional overriding amount, into the parent FormaTaquilla through procesarApuesta.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;
import comun.LimitarLongitudFloat;
import comun.LimitarLongitudInteger;

import java.awt.BorderLayout;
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
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.Apuesta;
import modelo.ModelTableCopiarSorteo;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

/**
 * Modal-style child dialog of FormaTaquilla that reads the parent's taquilla draw list and writes
 * new bets back through the parent. As the InterfaceCallBack for its key-limited text fields, it
 * receives those fields through ejecutar.
 */
public class FormaCopiarTicket extends JDialog
							   implements ActionListener,
								   		  InterfaceCallBack  {
	private static final long serialVersionUID = -1919169509295342383L;
	private FormaTaquilla formaTaquilla;
	private JScrollPane scrollPaneOrigen;
	private JScrollPane scrollPaneDestino;
	private JList listOrigen;
	private JTable tableDestino;
	private JPanel panelBotton;
	private JPanel panelCenter;
	private JPanel panelTop;
	private JTextField textTicketCorrelativoId;
	private JButton botonCopiar;
	private JButton botonCancelar;
	private JButton botonConsultar;
	/**
	 * Accumulated source/destination pairs to copy. It outlives a change of source selection, so
	 * ticks made for several sources are all kept until buscar clears it.
	 */
	private Vector<Copiar> copiar;
	/**
	 * Draw id for each row of modelOrigen, in the same index order, so the list's selected index
	 * maps straight to a draw id.
	 */
	private Vector<Integer> sorteos_origen;
	/**
	 * Draw id for each row of the destination table, in row order; verificarCopiar relies on row i
	 * matching entry i.
	 */
	private Vector<Integer> sorteos_destino;
	/**
	 * Bets returned by the last successful buscar call; each is a source bet that may be copied.
	 */
	private Vector<Apuesta> apuestas;
	private DefaultListModel modelOrigen;
	private ModelTableCopiarSorteo modelTableCopiarSorteo;
	private JLabel labelTriple;
	private JLabel labelTerminal;
	private JLabel labelNota;
	private JTextField textMontoTriple;
	private JTextField textMontoTerminal;
	/**
	 * Source draw whose destinations are currently shown in the table. It stays -1 until the first
	 * selection, which makes verificarCopiar a no-op before any table has been filled.
	 */
	private int sorteo_origen_id_viejo=-1;
	
	/**
	 * One pending copy from a source draw to a destination draw, identified by draw ids.
	 */
	private class Copiar {
		int origen_sorteo_id=0;
		int destino_sorteo_id=0;
		
		public Copiar() {
			this.origen_sorteo_id=0;
			this.destino_sorteo_id=0;
		}
	}
	
	/**
	 * Syncs the checkbox column of the destination table into copiar for the source shown
	 * (sorteo_origen_id_viejo). An unticked row removes every matching pair, and a ticked row adds
	 * the pair only if it is absent, so no duplicates build up. Example: with source 5 shown,
	 * destination 7 ticked and 9 unticked, (5,7) is added once and any (5,9) is dropped.
	 */
	private void verificarCopiar() {
		if ( sorteo_origen_id_viejo!=-1 ) {
			int i, j, sorteo_origen_id, sorteo_destino_id;
			boolean seleccionado, existe;
			
			sorteo_origen_id = sorteo_origen_id_viejo;
			
			for ( i=0; i<modelTableCopiarSorteo.getRowCount(); i++ ) {
				sorteo_destino_id = sorteos_destino.get(i);
				seleccionado = (Boolean) modelTableCopiarSorteo.getValueAt(i,0);
				if ( !seleccionado ) {
					// Walks backwards so removing an entry does not shift the indexes still to be
					// checked.
					for ( j=copiar.size()-1; j>=0; j-- ) {
						if ( copiar.get(j).origen_sorteo_id==sorteo_origen_id && 
								copiar.get(j).destino_sorteo_id==sorteo_destino_id ) {
							copiar.remove(j);
						}
					}
				} else {
					existe = false;
					for ( j=0; j<copiar.size(); j++ ) {
						if ( copiar.get(j).origen_sorteo_id==sorteo_origen_id && 
								copiar.get(j).destino_sorteo_id==sorteo_destino_id ) {
							existe = true;
						}
					}
					if ( !existe ) {
						Copiar c = new Copiar();
						
						c.origen_sorteo_id = sorteo_origen_id;
						c.destino_sorteo_id = sorteo_destino_id;
						copiar.add(c);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the destination table for the newly selected source. It first saves the old table's
	 * ticks via verificarCopiar, because the rows are cleared right after. Each draw sharing the
	 * source's complement and type that has not yet closed is listed, and its checkbox is
	 * pre-ticked when copiar already holds that pair.
	 */
	private void cambioSorteoOrigen() {
		int i, j, sorteo_origen_id, sorteo_destino_id;
		int complemento_id, sorteo_tipo_id;
		SimpleDateFormat sdf;
		boolean existe;
		
		sorteo_origen_id = 0;
		sorteo_destino_id = 0;
		complemento_id = 0;
		sorteo_tipo_id = 0;
		
		// Must run before the data vector is cleared, or the ticks of the previously shown source
		// would be lost.
		verificarCopiar();		
		modelTableCopiarSorteo.getDataVector().clear();
		tableDestino.removeAll();
		sorteos_destino.clear();
		if ( listOrigen.getSelectedIndex()!=-1 ) {
			// The selected list index maps to a draw id through the parallel sorteos_origen
			// vector.
			sorteo_origen_id = sorteos_origen.get(listOrigen.getSelectedIndex());
			
			sorteo_origen_id_viejo = sorteo_origen_id;
			
			// Finds the source's complement and type; if several entries share the id, the last
			// one wins.
			for ( i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ ) {
				if ( sorteo_origen_id==formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId() ) {
					complemento_id = formaTaquilla.taquilla.sorteo.get(i).recuperarComplementoId();
					sorteo_tipo_id = formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoTipoId();
				}
			}
			
			sdf = new SimpleDateFormat("HH:mm");
			for ( i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ ) {
				if ( complemento_id==formaTaquilla.taquilla.sorteo.get(i).recuperarComplementoId() && 
						 sorteo_tipo_id==formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoTipoId() ) {
					// The closing time is compared as text with the current time formatted as
					// HH:mm. This only matches time order when the closing time uses the same
					// zero-padded form, and a draw closing at exactly the current minute still
					// counts as open. The source draw itself qualifies too if it is still open.
					if ( formaTaquilla.taquilla.sorteo.get(i).recuperarHoraCierre().compareTo(sdf.format(formaTaquilla.taquilla.calendario.getTime()))>=0 ) {
						sorteo_destino_id = formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId();
						
						existe = false;
						for ( j=0; j<copiar.size(); j++ ) {
							if ( copiar.get(j).origen_sorteo_id==sorteo_origen_id && 
									copiar.get(j).destino_sorteo_id==sorteo_destino_id ) existe=true;
						}
						
						// Added in the same order as the table row so verificarCopiar can pair row
						// i with this id.
						sorteos_destino.add(sorteo_destino_id);						
	
						Object[] row = {existe,formaTaquilla.taquilla.sorteo.get(i).recuperarDescripcion()};
						modelTableCopiarSorteo.addRow(row);
					}
				}
			}
		}
		// Preselects the first row so keyboard use starts on a valid row.
		if ( tableDestino.getRowCount()>0 ) tableDestino.setRowSelectionInterval(0,0);
		tableDestino.repaint();
		// Reattaches the table to the scroll pane so the cleared and refilled rows are shown.
		scrollPaneDestino.setViewportView(tableDestino);
	}
	
	public FormaCopiarTicket(FormaTaquilla formaTaquilla) {
		super(formaTaquilla);
		
		MediaTracker media;
		Image image;
		Dimension dimension;
		
		int ANCHO = 480;
		int ALTO = 420;
		
		apuestas = new Vector<Apuesta>();
		copiar = new Vector<Copiar>();
		sorteos_origen = new Vector<Integer>();
		sorteos_destino = new Vector<Integer>();
		
		this.formaTaquilla = formaTaquilla;
		
		botonCopiar = new JButton("Copiar");
		botonCopiar.setMnemonic(KeyEvent.VK_O);
		botonCopiar.addActionListener(this);
		media = new MediaTracker(this);
		// MediaTracker.waitForID blocks until each icon is loaded, so the button gets a fully
		// loaded image; an interruption is ignored and the icon is set anyway.
		image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/check32x32.png"));
		media.addImage(image, 24);
		try { media.waitForID(24); } catch(InterruptedException e) {}
		botonCopiar.setIcon(new ImageIcon(image));
		
		botonCancelar = new JButton("Cerrar");
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		botonCancelar.addActionListener(this);
		image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
		media.addImage(image, 25);
		try { media.waitForID(25); } catch(InterruptedException e) {}
		botonCancelar.setIcon(new ImageIcon(image));
		
		panelBotton = new JPanel(new FlowLayout());
		panelBotton.add(botonCopiar);
		panelBotton.add(botonCancelar);
		
		botonConsultar = new JButton("Buscar");
		botonConsultar.setMnemonic(KeyEvent.VK_B);
		botonConsultar.addActionListener(this);
		image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/find32x32.png"));
		media.addImage(image, 25);
		try { media.waitForID(25); } catch(InterruptedException e) {}
		botonConsultar.setIcon(new ImageIcon(image));
		
		textTicketCorrelativoId = new JTextField("",10);
		// Limits the field to 10 integer digits. ejecutar runs buscar when the callback reports
		// this field.
		textTicketCorrelativoId.addKeyListener(new LimitarLongitudInteger(textTicketCorrelativoId,10,this));		
		panelTop = new JPanel(new FlowLayout());
		panelTop.add(new JLabel("Ticket Correlativo : "));
		panelTop.add(textTicketCorrelativoId);
		panelTop.add(botonConsultar);
		
		modelOrigen = new DefaultListModel();
		listOrigen = new JList(modelOrigen);
		// Selecting the first source on focus also fires the selection listener below, which fills
		// the destination table.
		listOrigen.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if ( modelOrigen.size()>0 && listOrigen.getSelectedIndex()==-1 ) 
					listOrigen.setSelectedIndex(0);
			}
		});
		listOrigen.setBackground(panelBotton.getBackground());
		
		for ( int i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ ) {
			int sorteo_id = formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId();
			String descripcion = formaTaquilla.taquilla.sorteo.get(i).recuperarDescripcion();
			boolean existe=false;
			for ( int j=0; j<apuestas.size(); j++ ) {
				if ( sorteo_id==apuestas.get(j).recuperarSorteoId() ) {
					existe=true;
					break;
				}
			}
			if ( existe ) {
				existe=false;
				for ( int j=0; j<sorteos_origen.size(); j++ ) {
					if ( sorteo_id==sorteos_origen.get(j) ) {
						existe=true;
						break;
					}
				}
				if ( !existe ) {
					System.out.println(""+descripcion+" = "+String.valueOf(sorteo_id));
					sorteos_origen.add(sorteo_id);
					modelOrigen.addElement(descripcion);
				}
			}
		}
		
		modelTableCopiarSorteo = new ModelTableCopiarSorteo();
		tableDestino = new JTable(modelTableCopiarSorteo);
		tableDestino.setBackground(this.getBackground());
		tableDestino.setRowHeight(25);
		tableDestino.setFont(new Font("Arial",Font.BOLD,12));
		tableDestino.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e){
				if ( tableDestino.getSelectedRow()==-1 && modelTableCopiarSorteo.getDataVector().size()>0 ) {
					tableDestino.getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
		// Column 0 holds the checkbox and column 1 the draw description; the maximum widths keep
		// the columns from stretching.
		tableDestino.getColumnModel().getColumn(0).setWidth(30);
		tableDestino.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableDestino.getColumnModel().getColumn(0).setMaxWidth(30);
		tableDestino.getColumnModel().getColumn(1).setWidth(180);
		tableDestino.getColumnModel().getColumn(1).setPreferredWidth(180);
		tableDestino.getColumnModel().getColumn(1).setMaxWidth(180);
		
		scrollPaneOrigen = new JScrollPane(listOrigen);
		scrollPaneOrigen.setBorder(BorderFactory.createTitledBorder("Origen"));
		scrollPaneOrigen.setBounds(10, 10, 200, 200);
		
		scrollPaneDestino = new JScrollPane(tableDestino);
		scrollPaneDestino.setBorder(BorderFactory.createTitledBorder("Destino"));
		scrollPaneDestino.setBounds(220, 10, 240, 200);
		
		labelTriple = new JLabel("Triple : ");
		labelTriple.setBounds(10, 220, 100, 20);
		
		labelTerminal = new JLabel("Terminal :");
		labelTerminal.setBounds(220, 220, 100, 20);
		
		textMontoTriple = new JTextField("0",10);
		textMontoTriple.setBounds(70, 220, 100, 20);
		// Amount fields accept numbers in a 4-digit, 2-decimal limit. A value of 0 means each bet
		// keeps its own amount when copied.
		textMontoTriple.addKeyListener(new LimitarLongitudFloat(textMontoTriple, 4, 2, this));
		
		textMontoTerminal = new JTextField("0",10);
		textMontoTerminal.setBounds(300, 220, 100, 20);
		textMontoTerminal.addKeyListener(new LimitarLongitudFloat(textMontoTerminal, 4, 2, this));
		
		labelNota = new JLabel("**** Utilice el monto triple para los sorteos no TRIPLE/TERMINAL ****");
		labelNota.setBounds(20, 260, 480, 20);
		
		panelCenter = new JPanel();
		// A null layout is used so the setBounds coordinates above place each component directly.
		panelCenter.setLayout(null);
		panelCenter.add(scrollPaneOrigen);
		panelCenter.add(scrollPaneDestino);
		panelCenter.add(labelTriple);
		panelCenter.add(labelTerminal);
		panelCenter.add(textMontoTriple);
		panelCenter.add(textMontoTerminal);
		panelCenter.add(labelNota);
		
		// Registered after the model and table exist, because cambioSorteoOrigen reads both as
		// soon as a selection happens.
		listOrigen.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				cambioSorteoOrigen();
			}
		});
		
		JLabel labelTriple = new JLabel("Triple");
		labelTriple.setBounds(10, 300, 100, 20);
		
		JLabel labelTerminal = new JLabel("Terminal");
		labelTerminal.setBounds(220, 260, 100, 20);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelTop,BorderLayout.NORTH);
		getContentPane().add(panelCenter,BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);
		
		dimension = Toolkit.getDefaultToolkit().getScreenSize();	
		// Centers the dialog on the screen using the fixed ANCHO by ALTO size.
		this.setLocation((dimension.width-ANCHO)/2,(dimension.height-ALTO)/2);
		this.setSize(ANCHO,ALTO);
		this.setTitle("Copiar Ticket");
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setAlwaysOnTop(true);
		this.setVisible(true);
		
		// Requested after setVisible, once the dialog is displayable, so the cursor starts in the
		// correlative field.
		textTicketCorrelativoId.requestFocus();
	}
	
	/**
	 * Queries the server for a ticket's bets and rebuilds the source list. Every earlier
	 * selection, pending pair and bet is discarded first, so pairs from a previous ticket are
	 * never copied. A blank correlative only shows a notice and changes nothing.
	 */
	private void buscar() {
		if ( textTicketCorrelativoId.getText().trim().length()==0 ) {
			Dialogo.dlgInformacion(this, "El Ticket no puede estar en Blanco");
		} else {
			modelTableCopiarSorteo.getDataVector().removeAllElements();
			modelOrigen.removeAllElements();
			sorteos_origen.clear();
			sorteos_destino.clear();
			listOrigen.removeAll();
			tableDestino.removeAll();
			copiar.clear();
			apuestas.clear();
			try {
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				// la respuesta del servidor no debe traer DOCTYPE ni entidades externas
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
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
				Element nodoTicketCorrelativo=documento.createElement("ticket_correlativo");
				nodoRequest.appendChild(nodoTicketCorrelativo);
				nodoTicketCorrelativo.setTextContent(textTicketCorrelativoId.getText().trim());
				// The serialized request is sent as the contenido parameter together with the
				// session and a signature computed by calcularFirma over that exact string. The
				// call goes to copiar_ticket.php, using the gzip variant when Taquilla.Comprimido
				// is set.
				String s=HttpComm.procesarDatosXML(documento);
				Vector<HttpParametro> parametros=new Vector<HttpParametro>();
				HttpParametro parametroSession=new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
				HttpParametro parametroContenido=new HttpParametro("contenido",s);
				HttpParametro parametroFirma=new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));
				parametros.add(parametroSession);
				parametros.add(parametroContenido);
				parametros.add(parametroFirma);
				String respuesta="";
				if(Taquilla.Comprimido)
					respuesta=HttpComm.enviarHttpGzip("copiar_ticket.php",HttpComm.procesarDatosURL(parametros));
				else
					respuesta=HttpComm.enviarHttp("copiar_ticket.php",HttpComm.procesarDatosURL(parametros));
				// The response text is turned back into bytes as ISO-8859-1 before parsing.
				documento=builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				// A nonzero errno on the root element shows its mensaje. If fatal is also nonzero,
				// the whole application exits. The bet list then stays empty.
				int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
				if(errno!=0) {
					Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
					if(Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0) {
						System.exit(0);
					}
				} else {
					int i, j, sorteo_id;
					NodeList list;
					boolean existe;
					String descripcion;
					
					// Each apuesta element must carry grupo_id, sorteo_id, numero and monto
					// attributes. A missing or non-numeric one throws, and the catch below reports
					// it as a connection failure.
					list=documento.getElementsByTagName("apuesta");
					for(i=0;i<list.getLength();i++) {
						NamedNodeMap atributos=list.item(i).getAttributes();
						Apuesta apuesta=new Apuesta();
						apuesta.establecerGrupoId(Integer.parseInt(atributos.getNamedItem("grupo_id").getTextContent().trim()));
						apuesta.establecerSorteoId(Integer.parseInt(atributos.getNamedItem("sorteo_id").getTextContent().trim()));
						apuesta.establecerNumero(atributos.getNamedItem("numero").getTextContent().trim());
						apuesta.establecerMonto(Float.parseFloat(atributos.getNamedItem("monto").getTextContent().trim()));
						apuestas.add(apuesta);
					}
					
					// Lists each taquilla draw that has at least one returned bet, once, in the
					// taquilla's order. Bets for draws absent from the taquilla are never offered
					// as a source.
					for ( i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ ) {
						sorteo_id = formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId();
						descripcion = formaTaquilla.taquilla.sorteo.get(i).recuperarDescripcion();
						existe=false;
						for ( j=0; j<apuestas.size(); j++ ) {
							if ( sorteo_id==apuestas.get(j).recuperarSorteoId() ) {
								existe=true;
								break;
							}
						}
						if ( existe ) {
							existe=false;
							for ( j=0; j<sorteos_origen.size(); j++ ) {
								if ( sorteo_id==sorteos_origen.get(j) ) {
									existe=true;
									break;
								}
							}
							if ( !existe ) {
								sorteos_origen.add(sorteo_id);
								modelOrigen.addElement(descripcion);
							}
						}
					}
				}
			} catch(Exception ex) {
				// Any failure, including XML parsing and number parsing, ends here with the same
				// connection message.
				Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
			}
		}
	}
	
	/**
	 * Callback from the limited text fields. The ticket field runs a search, and the triple amount
	 * moves focus to the terminal amount. The terminal amount clicks Copiar, so Enter chains
	 * through the form.
	 */
	public void ejecutar(JComponent x) {
		if ( x==textTicketCorrelativoId ) buscar();
		
		if ( x==textMontoTriple ) {
			textMontoTerminal.requestFocus();
		} else if ( x==textMontoTerminal ) {
			botonCopiar.doClick();
		}
	}
	
	/**
	 * Dispatches the three buttons. Copiar turns every pending pair into new bets on the parent
	 * ticket and closes the dialog. If there is nothing to copy, it only shows a notice.
	 */
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource()==botonConsultar ) buscar();
		if ( e.getSource()==botonCancelar ) dispose();		
		if ( e.getSource()==botonCopiar ) {
			int i, j, origen_sorteo_id, destino_sorteo_id, origen_grupo_id, destino_grupo_id, sorteo_tipo_id;
			int complemento_detalle_id;
			String numero;
			float monto, montoTriple, montoTerminal;
			
			i=0;
			j=0;
			origen_sorteo_id = 0;
			destino_sorteo_id = 0;
			origen_grupo_id = 0;
			destino_grupo_id = 0;
			sorteo_tipo_id = 0;
			complemento_detalle_id = 0;
			// Both amount fields are parsed before anything is copied.
			try {
				montoTriple = Float.parseFloat(textMontoTriple.getText());
				montoTerminal = Float.parseFloat(textMontoTerminal.getText());
			} catch(NumberFormatException ex) {
				Dialogo.dlgError(this, "El monto no es válido.");
				return;
			}
						
			// Captures the ticks of the source still on screen, which no selection change has
			// saved yet.
			verificarCopiar();
			
			if ( copiar.size()==0 ) {
				Dialogo.dlgInformacion(this, "No hay nada que copiar");
			} else {
				for ( i=0; i<copiar.size(); i++ ) {
					origen_sorteo_id = copiar.get(i).origen_sorteo_id;
					destino_sorteo_id = copiar.get(i).destino_sorteo_id;

					// Looks up the source's group and the destination's group and type in the
					// taquilla draw list. The loop stops early once both group ids are known,
					// which is safe because the type is set together with the destination group.
					if ( destino_sorteo_id!=0 ) {
						origen_grupo_id = 0;
						destino_grupo_id = 0;
						sorteo_tipo_id = 0;
						for ( j=0; j<formaTaquilla.taquilla.sorteo.size(); j++ ) {
							if ( origen_sorteo_id==formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoId() )
								origen_grupo_id = formaTaquilla.taquilla.sorteo.get(j).recuperarGrupoId();
							if ( destino_sorteo_id==formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoId() ) {
								destino_grupo_id = formaTaquilla.taquilla.sorteo.get(j).recuperarGrupoId();
								sorteo_tipo_id = formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoTipoId();
							}
							if ( origen_grupo_id!=0 && destino_grupo_id!=0 ) break;
						}
					
						// A pair is skipped when any of the three values was not found, which also
						// covers draws no longer in the taquilla.
						if ( origen_grupo_id!=0 && destino_grupo_id!=0 && sorteo_tipo_id!=0 ) {
							for ( j=0; j<apuestas.size(); j++ ) {
								if ( origen_grupo_id==apuestas.get(j).recuperarGrupoId() &&
										origen_sorteo_id==apuestas.get(j).recuperarSorteoId() ) {
		
									// The first four characters of the stored number are turned
									// into the complement detail id by Numero2Int, and the rest is
									// the bet number. Example: a seven-character stored number
									// gives a four-character prefix and a three-character number,
									// treated as TRIPLE.
									numero = apuestas.get(j).recuperarNumero().substring(4);
									complemento_detalle_id = formaTaquilla.taquilla.Numero2Int(apuestas.get(j).recuperarNumero().substring(0,4));
		
									// For draw type 1, number length picks the override: 3 digits
									// use montoTriple and 2 digits use montoTerminal, each only
									// when nonzero. Other lengths keep the original amount.
									// Example: with the triple amount at 0 and the terminal amount
									// at 5, a triple of 10 stays 10 and a terminal of 10 becomes
									// 5.
									if ( sorteo_tipo_id==1 ) {
										if ( numero.trim().length()==3 ) { // TRIPLE
											monto = montoTriple==0 ? apuestas.get(j).recuperarMonto() : montoTriple;
										} else if ( numero.trim().length()==2 ) { // TERMINAL
											monto = montoTerminal==0 ? apuestas.get(j).recuperarMonto() : montoTerminal;
										} else {
											monto = apuestas.get(j).recuperarMonto();
										}
									} else { // OTRO TIPO DE SORTEO NO TRIPLE/TERMINAL
										// Draws of any other type always take montoTriple when it
										// is nonzero, as the note label on the form tells the
										// user.
										monto = montoTriple==0 ? apuestas.get(j).recuperarMonto() : montoTriple;
									}
						
									// Places the bet on the destination group and draw in the
									// parent's ticket, keeping the original number and complement
									// detail.
									formaTaquilla.procesarApuesta(destino_grupo_id, destino_sorteo_id, numero, complemento_detalle_id, monto,false);
								}
							} // for apuestas.size
						} // if existe origen,destino y tipo sorteo
					} // if destino_sorteo_id
				} // for copiar.size
			
				// Totals and bet ids are recomputed once, after all pairs have been added, before
				// the dialog closes.
				formaTaquilla.calcularTotalTicket();
				formaTaquilla.generarApuestaID();
				dispose();			
			}
		}
		
	}
}
