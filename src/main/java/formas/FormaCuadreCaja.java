/*
 * Dialog that asks the server for a report text over a from/to date range and shows it in a
 * read-only monospaced area that can be printed. The constructor builds the date combos preset to
 * the taquilla calendar's current date, then starts a two-second timer whose single tick runs
 * Consultar, so a report for today loads without a click. Consultar checks and orders the dates,
 * posts a signed XML request through HttpComm, and writes the returned impresion text to textArea.
 * Changing any date clears the text, and Imprimir passes whatever textArea currently holds to the
 * taquilla's print routine.
 */
package formas;

import comun.Dialogo;
import comun.Fecha;
import comun.HttpComm;
import comun.HttpParametro;

import java.awt.BorderLayout;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import programa.Taquilla;

public class FormaCuadreCaja extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -2413300516327365950L;
	/**
	 * Owner window; its taquilla supplies the session, serial, signature, font size, calendar and
	 * printing, so it must not be null.
	 */
	private FormaTaquilla formaTaquilla=null;
	private JButton  botonConsultar, botonCancelar, botonImprimir;
	/**
	 * Used to wait for each button icon before it is set; all three icons use the same id 24 and
	 * are awaited one at a time.
	 */
	private MediaTracker media;
	private JComboBox comboDiaDesde, comboMesDesde, comboAnoDesde;
	private JComboBox comboDiaHasta, comboMesHasta, comboAnoHasta;
	private JTextArea textArea;
	private JScrollPane panelTexto;
	/**
	 * One-shot timer, started at the end of the constructor and stopped on its first tick.
	 */
	private Timer timerReporte;
	
	/**
	 * Dispatches by event source with independent if blocks; only the print branch returns early,
	 * and a source matching none of them does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==timerReporte)
		{
			// Stopping the timer before querying makes the automatic report load happen only once,
			// two seconds after the dialog appears.
			timerReporte.stop();
			Consultar();
		}
		if(e.getSource()==botonImprimir)
		{
			formaTaquilla.taquilla.imprimir(this,textArea.getText());
			return;
		}
		// Any date change clears the shown report so text for an old range cannot be printed after
		// a new range is selected.
		if(e.getSource()==comboDiaHasta || e.getSource()==comboMesHasta  || e.getSource()==comboAnoHasta)
		{
			textArea.setText("");
		}
		if(e.getSource()==comboDiaDesde || e.getSource()==comboMesDesde  || e.getSource()==comboAnoDesde)
		{
			textArea.setText("");
		}
		if(e.getSource()==botonCancelar)
		{
			dispose();
		}
		if(e.getSource()==botonConsultar)
		{
			Consultar();
		}
	}
	
	/**
	 * Reads the six combos, rejects invalid dates or a reversed range, then sends the request and
	 * fills textArea from the reply; every failure ends in a dialog and leaves textArea empty
	 * because it is cleared first.
	 */
	private void Consultar()
	{
		textArea.setText("");
		// Combo items are Integers, so toString followed by parseInt yields the plain number.
		int anoDesde=Integer.parseInt(comboAnoDesde.getSelectedItem().toString());
		int mesDesde=Integer.parseInt(comboMesDesde.getSelectedItem().toString());
		int diaDesde=Integer.parseInt(comboDiaDesde.getSelectedItem().toString());
		System.out.println("Desde ano = "+anoDesde+" mes = "+mesDesde+" dia = "+diaDesde);
 		int anoHasta=Integer.parseInt(comboAnoHasta.getSelectedItem().toString());
 		int mesHasta=Integer.parseInt(comboMesHasta.getSelectedItem().toString());
 		int diaHasta=Integer.parseInt(comboDiaHasta.getSelectedItem().toString());
 		if(Fecha.validarFecha(diaDesde,mesDesde,anoDesde)==false) // fecha no válida
 		{
 			Dialogo.dlgError(this,"La Fecha Desde no es Válida");
 			return;
 		}
 		if(Fecha.validarFecha(diaHasta,mesHasta,anoHasta)==false) // fecha no válida
 		{
 			Dialogo.dlgError(this,"La Fecha Hasta no es Válida");
 			return;
 		}
 		// Both ends are formatted as zero-padded yyyy-MM-dd, so comparing the strings orders them
 		// like the dates: from day 15 month 3 gives yyyy-03-15, which sorts after yyyy-03-02 for
 		// to day 2 month 3 in the same year, and the range is refused. Combo months are 1-based,
 		// hence the -1 for Calendar.
 		SimpleDateFormat formatoEnviar=new SimpleDateFormat("yyyy-MM-dd");
 		Calendar c=Calendar.getInstance();
 		c.set(anoDesde,mesDesde-1,diaDesde);
 		String desde=formatoEnviar.format(c.getTime()); // yyyy-MM-dd
 		c.set(anoHasta,mesHasta-1,diaHasta);
 		String hasta=formatoEnviar.format(c.getTime()); // yyyy-MM-dd
 		// Equal dates give compareTo 0 and pass, so a single-day range is allowed.
 		if(desde.compareTo(hasta)>0) 
 		{
 			Dialogo.dlgInformacion(this,"El Rango de Fecha no es Valido");
 			return;
 		}
		try
		{
			/** Inicio Obtener Datos **/
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// External entities are turned off on the factory, which also governs the builder
			// later used to parse the server reply.
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			DocumentBuilder builder=factory.newDocumentBuilder();
			DOMImplementation impl=builder.getDOMImplementation();
			// createDocument with all-null arguments yields an empty document, so the request root
			// is appended by hand.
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
			
			Element nodoDesde=documento.createElement("desde");
			nodoRequest.appendChild(nodoDesde);
			nodoDesde.setTextContent(desde);

			Element nodoHasta=documento.createElement("hasta");
			nodoRequest.appendChild(nodoHasta);
			nodoHasta.setTextContent(hasta);
			
			// s is the serialized request; the same string is sent as contenido and passed to
			// calcularFirma, so the signature matches only if nothing changes the XML after this
			// point.
			String s=HttpComm.procesarDatosXML(documento);
			Vector<HttpParametro> parametros=new Vector<HttpParametro>();
			HttpParametro parametroSession=new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido=new HttpParametro("contenido",s);
			HttpParametro parametroFirma=new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));
		  parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			String respuesta="";
			// Taquilla.Comprimido picks the gzip transport; both calls post the same form-encoded
			// parameters to cuadre_caja.php.
			if(Taquilla.Comprimido)
				respuesta=HttpComm.enviarHttpGzip("cuadre_caja.php",HttpComm.procesarDatosURL(parametros));
			else
				respuesta=HttpComm.enviarHttp("cuadre_caja.php",HttpComm.procesarDatosURL(parametros));
			// An empty reply is treated as a lost connection.
			if(respuesta.equals(""))
			{
				Dialogo.dlgError(this,"Se perdio la conexón intente más tarde");
				return;
			}

			/** Inicio Recibir Datos **/
			documento=builder.parse(new ByteArrayInputStream(respuesta.replaceAll("&nbsp;"," ").getBytes(StandardCharsets.ISO_8859_1)));
			// The root must carry a numeric errno; getAttribute gives an empty string when it is
			// missing, parseInt then throws, and the catch shows the connection error instead.
			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if(errno!=0)
			{
				Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
				// A nonzero fatal attribute ends the whole program once the error dialog call
				// returns.
				if(Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0)
					System.exit(0);
				return;
			}
			// Default text when the root has no impresion child; if several exist, the last one
			// wins.
			String texto="No hay nada que imprimir";
			NodeList list=documento.getDocumentElement().getChildNodes();
			for(int i=0;i<list.getLength();i++)
			{
				if("impresion".equals(list.item(i).getNodeName()))
					texto=list.item(i).getTextContent().trim();
			}
			
			// The report's <br> and &nbsp; markers become CRLF line breaks for display in the text
			// area.
			texto=texto.replaceAll("<br>","\r\n");
			texto=texto.replaceAll("&nbsp;","\r\n");
			
			textArea.setText(texto);
			// Moves the view back to the first line of the report.
			textArea.setCaretPosition(0);
		}
		catch (Exception ex)
		{
			// Any exception in the request or reply handling, including parse errors or a
			// malformed errno, ends on this message.
			Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexión a internet.");
			return;
		}
	}

  /**
   * Builds the form around the owner's taquilla; the timer started last triggers the first query.
   */
  public FormaCuadreCaja(FormaTaquilla formaTaquilla) 
  {
		super(formaTaquilla);
		int ANCHO=400;
		int ALTO=400;
		
		this.formaTaquilla=formaTaquilla;
		// A monospaced font keeps columns of the server's text report aligned; its size comes from
		// the taquilla setting.
		Font f= new Font ("Courier New",Font.PLAIN ,formaTaquilla.taquilla.fuente);
		textArea=new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(f);
		panelTexto=new JScrollPane(textArea);
		
		media=new MediaTracker(this);
    Dimension dimensionPantalla=Toolkit.getDefaultToolkit().getScreenSize();	
		getContentPane().setLayout(new BorderLayout());
		
		comboDiaDesde=new JComboBox();
		comboDiaHasta=new JComboBox();
		// Day choices do not depend on the month, so day and month combinations are checked later
		// by Fecha.validarFecha in Consultar.
		for(int i=1;i<=31;i++)
		{
			comboDiaDesde.addItem(Integer.valueOf(i));
			comboDiaHasta.addItem(Integer.valueOf(i));
		}
		// Items start at 1, so index DAY_OF_MONTH-1 selects today; day 9 is index 8.
		comboDiaDesde.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.DAY_OF_MONTH)-1);
		comboDiaDesde.addActionListener(this);
		comboDiaHasta.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.DAY_OF_MONTH)-1);
		comboDiaHasta.addActionListener(this);

		comboMesDesde=new JComboBox();
		comboMesHasta=new JComboBox();
		for(int i=1;i<=12;i++)
		{
			comboMesDesde.addItem(Integer.valueOf(i));
			comboMesHasta.addItem(Integer.valueOf(i));
		}
		// Calendar.MONTH is already 0-based, so it is directly the index of the matching 1-based
		// item.
		comboMesDesde.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.MONTH));
		comboMesDesde.addActionListener(this);
		comboMesHasta.setSelectedIndex(formaTaquilla.taquilla.calendario.get(Calendar.MONTH));
		comboMesHasta.addActionListener(this);

		comboAnoDesde=new JComboBox();
		comboAnoHasta=new JComboBox();
		// Only the previous and the current year of the taquilla calendar are offered.
		for(int i=formaTaquilla.taquilla.calendario.get(Calendar.YEAR)-1;i<=formaTaquilla.taquilla.calendario.get(Calendar.YEAR);i++)
		{
			comboAnoDesde.addItem(Integer.valueOf(i));
			comboAnoHasta.addItem(Integer.valueOf(i));
		}
		// The from-year listener is registered both before and after selecting the current year,
		// so each change of that combo calls actionPerformed twice; both calls only clear
		// textArea.
		comboAnoDesde.addActionListener(this);
		// Selecting the last item, the current year, fires an action event through the listener
		// already attached, which clears the still-empty text.
		comboAnoDesde.setSelectedIndex(comboAnoDesde.getItemCount()-1);
		comboAnoDesde.addActionListener(this);
		comboAnoHasta.addActionListener(this);
		comboAnoHasta.setSelectedIndex(comboAnoHasta.getItemCount()-1);
		comboAnoHasta.addActionListener(this);

		// Two rows of four cells: label, day, month and year for each end of the range.
		JPanel panelTop=new JPanel(new GridLayout(2,4));
		panelTop.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		panelTop.add(new JLabel("Desde : "));
		panelTop.add(comboDiaDesde);
		panelTop.add(comboMesDesde);
		panelTop.add(comboAnoDesde);
		panelTop.add(new JLabel("Hasta : "));
		panelTop.add(comboDiaHasta);
		panelTop.add(comboMesHasta);
		panelTop.add(comboAnoHasta);
		
	// Botón Consultar
		botonConsultar=new JButton("Consultar"); 
		botonConsultar.setMnemonic(KeyEvent.VK_A);
		Image imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/check32x32.png"));
		media.addImage(imagen,24);
		try
		{
			// Blocks until the icon for id 24 has loaded or failed; any interruption is ignored.
			media.waitForID(24);
		}
		catch(Exception e){}
		if(imagen!=null)
			botonConsultar.setIcon(new ImageIcon(imagen));
		botonConsultar.addActionListener(this);

		botonImprimir=new JButton("Imprimir"); 
		botonImprimir.setMnemonic(KeyEvent.VK_I);
		imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/print32x32.png"));
		media.addImage(imagen,24);
		try
		{
			media.waitForID(24);
		}
		catch(Exception e){}
		if(imagen!=null)
			botonImprimir.setIcon(new ImageIcon(imagen));
		botonImprimir.addActionListener(this);

	// Botón Cancelar
		botonCancelar=new JButton("Cerrar");
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
		media.addImage(imagen,24);
		try
		{
			media.waitForID(24);
		}
		catch(Exception e){}
		if(imagen!=null)
			botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.addActionListener(this);

	// Se añaden los botones al panel inferior
		JPanel panelBotton=new JPanel(new FlowLayout());
		panelBotton.add(botonConsultar);
		panelBotton.add(botonImprimir);
		panelBotton.add(botonCancelar);

	// Se añade los paneles al panel de contenido
		getContentPane().add(panelTop,BorderLayout.NORTH);
		getContentPane().add(panelTexto,BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);

		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(ANCHO,ALTO);
		// On a 1366-pixel-wide screen the 400-pixel dialog is placed at x=(1366-400)/2=483.
		setLocation((dimensionPantalla.width-ANCHO)/2,(dimensionPantalla.height-ALTO)/2); // Centrar la forma en la pantalla
		setTitle("Cuadre de Caja");
		setVisible(true);
		// Started after the dialog is shown, so the window appears before Consultar's network
		// request runs on the Swing event thread.
		timerReporte=new Timer(2000,this);
		timerReporte.start();
  }
}
