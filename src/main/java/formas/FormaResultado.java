/*
 * Lets the user pick a game group and a date, asks the server for that day's results, shows them
 * in a table and can print the server's text of them. The constructor fills the group combo only
 * with groups that have a draw and presets the date combos from the taquilla's calendar. On
 * opening it presses Generar. actionPerformed clears the table on each selection change, resolves
 * the chosen name back to grupo_id and calls generarListado. That method posts a signed XML
 * request to resultado.php and turns the reply's ticket elements into rows.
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
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.Complemento;
import modelo.Grupo;
import modelo.ModelTableListadoResultado;
import modelo.Sorteo;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

public class FormaResultado extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 8289286569946122419L;
	private FormaTaquilla formaTaquilla;
	private ModelTableListadoResultado modelTableListadoResultado;
	private JTable tableResultados;
	private JButton botonReporte, botonCancelar, botonImprimir;
	private JComboBox comboDia, comboMes, comboAno;
	/**
	 * Text of the last reply, printed by Imprimir with <br> turned into CRLF; set empty whenever
	 * the group or date changes.
	 */
	private String textoResultado;
	private JComboBox comboGrupo;
	private DefaultComboBoxModel defaultComboBoxModel;
	private Vector<Grupo> grupo,grupos;
	private Vector<Sorteo> sorteos;
	private Vector<Complemento> complementos;
	/**
	 * Id sent as grupo_id; it starts at the first group's id and is set from the combo's selection
	 * before each request.
	 */
	private int grupo_id=0;
	private int complemento_id=0;

	/**
	 * Values read from one ticket element, which generarListado copies into a table row.
	 */
	class Resultado
	{
		int resultado_id;
		String sorteo;
		String resultado;
		String status;
	}

	public FormaResultado(FormaTaquilla formaTaquilla)
	{
		super(formaTaquilla);
		final int ANCHO=630,ALTO=500;
		MediaTracker media = new MediaTracker(this);
		botonReporte = new JButton("Generar");
		Image image =Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/"+"notepad32x32.png"));
		media.addImage(image,23);
		try{media.waitForID(23);} catch(InterruptedException ex){}
		botonReporte.setIcon(new ImageIcon(image));
		botonReporte.setMnemonic(KeyEvent.VK_G);
		botonReporte.addActionListener(this);
		botonCancelar = new JButton("Cerrar");
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		image =Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/"+"cancel32x32.png"));
		media.addImage(image,23);
		try{media.waitForID(23);} catch(InterruptedException ex){}
		botonCancelar.setIcon(new ImageIcon(image));
		botonCancelar.addActionListener(this);
		image =Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/"+"print32x32.png"));
		media.addImage(image,23);
		try{media.waitForID(23);} catch(InterruptedException ex){}
		botonImprimir = new JButton("Imprimir");
		botonImprimir.setIcon(new ImageIcon(image));
		botonImprimir.setMnemonic(KeyEvent.VK_I);
		botonImprimir.addActionListener(this);
		this.formaTaquilla=formaTaquilla;
		modelTableListadoResultado = new ModelTableListadoResultado();
		tableResultados= new JTable(modelTableListadoResultado);
		tableResultados.setBackground(getBackground());
		tableResultados.setRowHeight(30);
		// Fixed widths for the four columns, in the order generarListado fills each row: running
		// number, sorteo, resultado and status.
		tableResultados.getColumnModel().getColumn(0).setWidth(30);
		tableResultados.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableResultados.getColumnModel().getColumn(0).setMaxWidth(30);
		tableResultados.getColumnModel().getColumn(1).setWidth(240);
		tableResultados.getColumnModel().getColumn(1).setPreferredWidth(240);
		tableResultados.getColumnModel().getColumn(1).setMaxWidth(240);
		tableResultados.getColumnModel().getColumn(2).setWidth(200);
		tableResultados.getColumnModel().getColumn(2).setPreferredWidth(200);
		tableResultados.getColumnModel().getColumn(2).setMaxWidth(200);
		tableResultados.getColumnModel().getColumn(3).setWidth(100);
		tableResultados.getColumnModel().getColumn(3).setPreferredWidth(100);
		tableResultados.getColumnModel().getColumn(3).setMaxWidth(100);
		defaultComboBoxModel = new DefaultComboBoxModel<String>();
		comboGrupo = new JComboBox(defaultComboBoxModel);
		// These are the taquilla's own vectors, assigned by reference, so the combo reflects what
		// they hold at construction.
		grupos = this.formaTaquilla.taquilla.grupo;
		complementos = this.formaTaquilla.taquilla.complemento;
		sorteos = this.formaTaquilla.taquilla.sorteo;
		// Distinct group ids among all draws; a group with no draw never appears in the combo.
		Vector<Integer> grupos_consulta = new Vector<Integer>();
		for(int i=0;i<sorteos.size();i++){
		  int grupo = sorteos.get(i).recuperarGrupoId();
		  if(!grupos_consulta.contains(grupo)){
		  grupos_consulta.add(sorteos.get(i).recuperarGrupoId());
		  }
		}
        // Needs at least one group, else get(0) throws and the constructor fails.
        grupo_id=grupos.get(0).recuperarGrupoId();
		for(int i=0;i<grupos.size();i++){
		  String nomb = grupos.get(i).recuperarDescripcion();
		  int id = grupos.get(i).recuperarGrupoId();
		  for(int j=0;j<grupos_consulta.size();j++){
		    if(grupos_consulta.get(j)==id){
		  // Shows the description without its first six characters. actionPerformed makes the same
		  // cut to match the selection back to a group, so the two must stay in step. A
		  // description shorter than six characters makes substring throw.
		  comboGrupo.addItem(nomb.substring(6, nomb.length()));
		    }
		  }
		}
		comboGrupo.addActionListener(this);
		comboDia = new JComboBox();
		for (int i=1;i<=31;i++) comboDia.addItem(i);
		// Days start at 1 and combo indexes at 0, so day 15 selects index 14; Calendar months are
		// already 0-based, so MONTH serves as the index unchanged.
		comboDia.setSelectedIndex(this.formaTaquilla.taquilla.calendario.get(Calendar.DAY_OF_MONTH)-1);
		comboDia.addActionListener(this);
		comboMes = new JComboBox();
		for (int i=1;i<=12;i++) comboMes.addItem(i);
		comboMes.setSelectedIndex(this.formaTaquilla.taquilla.calendario.get(Calendar.MONTH));
		comboMes.addActionListener(this);
		comboAno = new JComboBox();
		// Offers only the previous and the current year, and the current one is selected below.
		for (int i=this.formaTaquilla.taquilla.calendario.get(Calendar.YEAR)-1;i<=this.formaTaquilla.taquilla.calendario.get(Calendar.YEAR);i++) comboAno.addItem(i);
		comboAno.addActionListener(this);
		comboAno.setSelectedIndex(comboAno.getItemCount()-1);
		comboAno.addActionListener(this);
		JPanel panelTop= new JPanel(new FlowLayout());
		panelTop.add(new JLabel("Juego : "));
		panelTop.add(comboGrupo);
		panelTop.add(new JLabel("Fecha : "));
		panelTop.add(comboDia);panelTop.add(comboMes);panelTop.add(comboAno);
		JPanel panelBotton = new JPanel(new FlowLayout());
		panelBotton.add(botonReporte); panelBotton.add(botonImprimir); panelBotton.add(botonCancelar);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelTop,BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tableResultados),BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
		this.setSize(ANCHO,ALTO);
		this.setLocation((screenSize.width-ANCHO)/2,(screenSize.height-ALTO)/2);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("Resultados");
		this.setResizable(true);
		this.setVisible(true);

		this.addWindowListener(new WindowAdapter(){
			// Presses Generar once the window opens, loading results for the preset date and the
			// first listed group.
			public void windowOpened(WindowEvent e){ botonReporte.doClick(); }
		});
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==botonImprimir)
		{
			// Nothing to print until a request has filled textoResultado, since the text is
			// emptied on any group or date change.
			if (textoResultado==null || textoResultado.trim().length()==0)
			{
				Dialogo.dlgInformacion(this,"No hay ningún Resultado Procesado para la Fecha");
			}
			else
			{
        		formaTaquilla.taquilla.imprimir(this,textoResultado.replaceAll("<br>","\r\n"));
			}
		}
		if (e.getSource()==botonCancelar)
		{
			this.dispose();
		}
		// A group change also falls into the report block below, so it reloads at once; a date
		// change only clears and waits for Generar.
		if (e.getSource()==comboGrupo)
		{
			modelTableListadoResultado.getDataVector().clear();
			tableResultados.removeAll();
			tableResultados.repaint();
			textoResultado="";
		}
		if (e.getSource()==comboDia || e.getSource()==comboMes || e.getSource()==comboAno)
		{
			modelTableListadoResultado.getDataVector().clear();
			tableResultados.removeAll();
			tableResultados.repaint();
			textoResultado="";
		}
		if (e.getSource()==botonReporte || e.getSource()==comboGrupo )
		{
			modelTableListadoResultado.getDataVector().clear();
			tableResultados.removeAll();
			tableResultados.repaint();
			// Verificar el id del grupo; without any group there is nothing to ask for
			if (comboGrupo.getSelectedItem()==null) return;
			String grupoSelect=comboGrupo.getSelectedItem().toString();
			// Finds the group whose cut description equals the shown name. With no match grupo_id
			// keeps its last value, and with several matches the last one wins.
			for(int i=0;i<grupos.size();i++)
  			{
     			String nomb=grupos.get(i).recuperarDescripcion();
     			if(nomb.substring(6,nomb.length()).equals(grupoSelect))
    	 		{
					grupo_id=grupos.get(i).recuperarGrupoId();
     			 }
  			}
  			// Fin verificacion del id del grupo
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString());
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			// The request is sent only for a date that Fecha.validarFecha accepts, since the day
			// combo offers 31 for every month.
			if (!Fecha.validarFecha(dia,mes,ano))
			{
				Dialogo.dlgError(this,"La Fecha no es Válida");
			}
			else
			{
				generarListado();
			}
		}
	}

	public void generarListado()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Sin entidades ni DTD externas en la respuesta del servidor
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			DocumentBuilder builder= factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			// A fresh document with no root; the request element added next becomes its root.
			Document documento = impl.createDocument(null,null,null);
			// Etiqueta Root del XML
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			// Etiqueta Session
			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(formaTaquilla.taquilla.recuperarSession());
			// Etiqueta Version
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			// Etiqueta Serial
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(formaTaquilla.taquilla.recuperarSerial());
			int ano=Integer.parseInt(comboAno.getSelectedItem().toString());
			// The combo shows months from 1 but Calendar counts from 0, so 3 becomes 2, which the
			// yyyy-MM-dd format prints back as 03.
			int mes=Integer.parseInt(comboMes.getSelectedItem().toString())-1;
			int dia=Integer.parseInt(comboDia.getSelectedItem().toString());
			// c keeps the current time of day, but only the date part is sent.
			Calendar c = Calendar.getInstance();c.set(ano,mes,dia);
			SimpleDateFormat formatoEnviar = new SimpleDateFormat("yyyy-MM-dd");
			// Etiqueta Fecha
			Element nodoFecha = documento.createElement("fecha");
			nodoRequest.appendChild(nodoFecha);
			nodoFecha.setTextContent(formatoEnviar.format(c.getTime()));

			// The signature is computed over the exact string sent as contenido, and the session
			// goes both inside the XML and as its own parameter.
			String s = HttpComm.procesarDatosXML(documento);
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			HttpParametro parametroSession = new HttpParametro("session",formaTaquilla.taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido",s);
			HttpParametro parametroFirma = new HttpParametro("firma",formaTaquilla.taquilla.calcularFirma(s));
			HttpParametro parametroGrupo = new HttpParametro("grupo_id",grupo_id);
			parametros.add(parametroSession);parametros.add(parametroContenido);parametros.add(parametroFirma);parametros.add(parametroGrupo);
			String respuesta="";
			// The gzip variant is used only when Taquilla.Comprimido is set; either way the same
			// parameters go to resultado.php.
			if (Taquilla.Comprimido)
			{
				respuesta = HttpComm.enviarHttpGzip("resultado.php",HttpComm.procesarDatosURL(parametros));
			}
			else
			{
				respuesta = HttpComm.enviarHttp("resultado.php",HttpComm.procesarDatosURL(parametros));
			}

			// ISO_8859_1 gives back the bytes as they arrived, so the parser reads them in the
			// encoding the reply declares.
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			// errno, mensaje and fatal are attributes of the reply's root. A missing errno reads
			// as an empty string, which parseInt rejects, so control lands in the catch below.
			int errno=Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if (errno!=0)
			{
				Dialogo.dlgError(this,documento.getDocumentElement().getAttribute("mensaje"));
				if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"))!=0)
				{
					// A fatal error ends the whole program once the message has been shown.
					System.exit(0);
				}
				return;
			}
			NodeList list = documento.getElementsByTagName("texto");
			// Takes the first texto element; a reply without one throws and ends in the catch's
			// connection message.
			textoResultado = list.item(0).getTextContent().trim();
			list = documento.getElementsByTagName("ticket");
			for (int i=0;i<list.getLength();i++)
			{
				NamedNodeMap atributos = list.item(i).getAttributes();
				Resultado resultado = new Resultado();
				resultado.sorteo=atributos.getNamedItem("sorteo").getTextContent().trim();
				resultado.resultado=atributos.getNamedItem("resultado").getTextContent().trim();
				resultado.status=atributos.getNamedItem("status").getTextContent().trim();
				// Rows are numbered from 1 in reply order.
				Object [] row = {(i+1),resultado.sorteo,resultado.resultado,resultado.status};
				modelTableListadoResultado.addRow(row);
			}
			tableResultados.requestFocus();
		}
		catch (Exception ex)
		{
			// Every failure in this method gives this same message, whether in building the
			// request, in sending it or in a reply missing an expected element or attribute.
			Dialogo.dlgError(this,"Imposible conectar al servidor. Verifique la conexión a internet.");
		}
	}
}
