/*
 * Lets the user choose the default bank of the current taquilla and save that choice on the
 * server. The constructor copies Taquilla.taquilla_id into taquillaID_CON. It then calls
 * obtenerTaquillaInfoSaldo, which posts that ID as XML, fills modeloComboBanco with one "id-name -
 * account" string per bank and stores the server's default in taquilla_banco_por_defecto.
 * establecerComboBancoDefecto selects that bank, and each combo action event is parsed by
 * actionPerformed into the static bancoTaquillaID and bancoTaquillaNombre. Guardar copies those
 * into the final statics and posts them through establecerTaquillaPredeterminada; the other
 * buttons open the add or delete bank dialogs, or just close this one.
 */
package formas;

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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

public class FormaConfigurarTaquillaRecarga extends JDialog implements ActionListener{
	/**
	 * Bank parsed from the combo's last selected item; being static, it keeps its value across
	 * dialog instances and stays 0 until a first selection is made.
	 */
	public static int bancoTaquillaID;
	public static String bancoTaquillaNombre;
	/**
	 * Copied from the fields above when Guardar is pressed, before the server call, so they hold
	 * the chosen bank even if saving then fails.
	 */
	public static int finalBancoTaquillaID;
	public static String finalBancoTaquillaNombre;
	/**
	 * Default bank ID reported by the server, matched against the leading ID of each combo item.
	 */
	public static int taquilla_banco_por_defecto;
	private MediaTracker media;	
	private FormaTaquilla formaTaquilla = null;	
	private JTextField txtNombreBanco;
	private JTextField txtNumeroCuenta;	
	private JTextField txtNuevoBancoNombre;
	private JTextField txtNuevoBancoNumero;	
	private JLabel etiquetaNombreBanco;
	private JLabel etiquetaNumeroCuenta;
	private JLabel etiquetaNuevoBancoNombre;
	private JLabel etiquetaNuevoBancoNumero;
	private JButton botonGuardar;
	private JButton botonCancelar;	
	private JButton botonNuevoBancoAgregar;
	private JButton botonEliminarBanco;
	private JComboBox<String> comboBancos;
	/**
	 * Taquilla ID sent in both requests; the constructor sets it before the first request reads
	 * it.
	 */
	public static int taquillaID_CON;
	/**
	 * Filled by obtenerTaquillaInfoSaldo before the combo exists, then attached to the combo in
	 * the constructor.
	 */
	private DefaultComboBoxModel<String> modeloComboBanco = new DefaultComboBoxModel<String>();
	private static final long serialVersionUID = 1L;
	@Override
	public void actionPerformed(ActionEvent e) {		
		if(e.getSource() == comboBancos){			
			String bancoSelCombo = (String)(comboBancos.getSelectedItem());
			// Example: "5-Banco Uno - 0102" splits on every hyphen into "5", "Banco Uno " and "
			// 0102", so the ID is 5, the name keeps its trailing space and the account is dropped;
			// a name with its own hyphen is cut at that hyphen.
			String bancoSelExplode[] = bancoSelCombo.split("-");
			int bancoSelID = Integer.parseInt(bancoSelExplode[0]);
			String nomSelBanco = bancoSelExplode[1];						
			bancoTaquillaID = bancoSelID;
			bancoTaquillaNombre = nomSelBanco;		
		}		
		if(e.getSource() == botonGuardar){
			finalBancoTaquillaID = bancoTaquillaID;
			finalBancoTaquillaNombre = bancoTaquillaNombre;
			// On failure the dialog stays open; establecerTaquillaPredeterminada has already shown
			// its warning.
			if(!establecerTaquillaPredeterminada(finalBancoTaquillaID)){
				return;
			}
			JOptionPane.showMessageDialog(this,
					"Cambios guardados con éxito.",
					"Cambios guardados",
					JOptionPane.INFORMATION_MESSAGE);	
			dispose();	
			return;
		}		
		if(e.getSource() == botonNuevoBancoAgregar){
			// The add and delete dialogs take this dialog's place, which is disposed right after
			// opening them.
			new FormaAgregarNuevoBancoTaquilla();
			dispose();		
		}		
		if(e.getSource() == botonEliminarBanco){
			new FormaEliminarBancoTaquilla();
			dispose();		
		}		
		if(e.getSource() == botonCancelar){
			dispose();			
		}
	}
	public FormaConfigurarTaquillaRecarga(FormaVentaSaldo formaVentaSaldo){		
		super(formaVentaSaldo);
		// Must run before obtenerTaquillaInfoSaldo, which sends this ID to the server.
		taquillaID_CON = Taquilla.taquilla_id;
		obtenerTaquillaInfoSaldo();
		final int ANCHO = 500;
		final int ALTO = 240;
		// Used below to block until each button icon has loaded, so the image is ready when the
		// icon is set.
		media = new MediaTracker(this);
		Dimension dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();			
		JPanel panelAgregarBanco = new JPanel();
		panelAgregarBanco.setLayout(new FlowLayout());
		panelAgregarBanco.setBorder(BorderFactory.createTitledBorder(" Opciones "));		
		botonNuevoBancoAgregar = new JButton("Agregar Nuevo Banco");
		botonNuevoBancoAgregar.setLayout(null);
		panelAgregarBanco.add(botonNuevoBancoAgregar);
		botonEliminarBanco = new JButton("Eliminar Banco Existente");
		panelAgregarBanco.add(botonEliminarBanco);
		botonNuevoBancoAgregar.addActionListener(this);
		botonEliminarBanco.addActionListener(this);
		JPanel panelCenter = new JPanel();
		// With a null layout the label and combo are placed only by the absolute bounds set on
		// them.
		panelCenter.setLayout(null);
		panelCenter.setBorder(BorderFactory.createTitledBorder(" Seleccionar Banco por defecto de la taquilla "));		
		etiquetaNombreBanco = new JLabel("Nombre del Banco:");
		etiquetaNombreBanco.setBounds(40, 40, 240, 30);
		panelCenter.add(etiquetaNombreBanco);		
		comboBancos = new JComboBox<String>();
		comboBancos.setBounds(160, 40, 300, 30);
		panelCenter.add(comboBancos);		
		JPanel panelBotton = new JPanel(new FlowLayout());				
		botonGuardar = new JButton("Guardar");
		botonGuardar.setMnemonic(KeyEvent.VK_A);
		Image imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/login32x32.png"));
		media.addImage(imagen,24);
		try{
			media.waitForID(24);			
		}catch(Exception e){

		}
		if(imagen != null){
			botonGuardar.setIcon(new ImageIcon(imagen));			
		}
		botonGuardar.addActionListener(this);		
		botonCancelar = new JButton("Cerrar");		
		imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/logout32x32.png"));		
		media.addImage(imagen,25);
		try{
			media.waitForID(25);
		}catch(Exception e){}
		botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		botonCancelar.addActionListener(this);
		panelBotton.add(botonGuardar);
		panelBotton.add(botonCancelar);
		getContentPane().add(panelCenter,BorderLayout.CENTER);
		getContentPane().add(panelAgregarBanco,BorderLayout.NORTH);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);		
		// The listener is attached before the default is chosen, so the action event fired by
		// setSelectedIndex in establecerComboBancoDefecto fills bancoTaquillaID and
		// bancoTaquillaNombre.
		comboBancos.addActionListener(this);
		comboBancos.setModel(modeloComboBanco);
		establecerComboBancoDefecto();
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(ANCHO,ALTO);
		// Centers the dialog; on a 1920x1080 screen x = (1920-500)/2 = 710 and y = (1080-240)/2 =
		// 420.
		setLocation((dimensionPantalla.width-ANCHO)/2,(dimensionPantalla.height-ALTO)/2);
		setTitle("Configuración de Taquilla de Recarga de Saldo");
		setVisible(true);
	}
	/**
	 * This selects the combo item whose leading ID equals taquilla_banco_por_defecto. If no item
	 * matches, the combo keeps its current selection, selected again so that its bank is the one
	 * Guardar sends.
	 */
	public void establecerComboBancoDefecto(){
		// Each item starts with the numeric bank ID before its first hyphen, as built in
		// obtenerTaquillaInfoSaldo.
		int totalItems = comboBancos.getItemCount();
		for(int i = 0; i < totalItems; i++){
			String itemBanco = comboBancos.getItemAt(i);
			String itemBancoExplode[] = itemBanco.split("-");
			int itemBancoID = Integer.parseInt(itemBancoExplode[0]);
			System.out.println(itemBancoID == taquilla_banco_por_defecto);
			if(itemBancoID == taquilla_banco_por_defecto){				
				comboBancos.setSelectedIndex(i);
				return;
			}
		}
		if(totalItems > 0){
			// DefaultComboBoxModel selects its first element when that element is added, so this
			// normally re-selects index 0 and fires the action event for it.
			comboBancos.setSelectedIndex(comboBancos.getSelectedIndex());
		}
	}
	/**
	 * Posts the taquilla ID to obtener_taquilla_saldo_info.php as the form parameter contenido and
	 * reads banks and default from the XML reply. Returns ctaBanco, or null if an exception occurs
	 * before the arrays are built. Every exception is printed and swallowed, so the dialog still
	 * opens with whatever items were added before it.
	 */
	public String[][] obtenerTaquillaInfoSaldo(){
		String[][] idsBancos = null;
		String[][] nombreBancos = null;
		String[][] ctaBanco = null;		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// La respuesta del servidor no debe resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);		
			String respuesta = "";
			// Request shape: <request><taquilla_id>N</taquilla_id></request>.
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);				
			Element nodoTaquillaID = documento.createElement("taquilla_id");
			nodoRequest.appendChild(nodoTaquillaID);
			nodoTaquillaID.setTextContent(String.valueOf(
					taquillaID_CON));
			String s = HttpComm.procesarDatosXML(documento);
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			parametros.add(parametroContenido);
			respuesta = HttpComm.enviarHttp("obtener_taquilla_saldo_info.php", HttpComm.procesarDatosURL(parametros));			
			// The reply string is turned back into ISO-8859-1 bytes for the parser.
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));			
			int error_num = Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"));			
			// Codes 1 and 2 only warn; processing goes on, so banks and default are still read
			// from the same reply.
			if(error_num == 1){				
				JOptionPane.showMessageDialog(this,
						"No se ha conseguido información de la taquilla.",
						"Error de búsqueda",
						JOptionPane.WARNING_MESSAGE);
			}
			else if(error_num == 2){
				JOptionPane.showMessageDialog(this,
						"No existe banco configurado para esta taquilla. A continuación, por favor, registre al menos uno.",
						"Atención",
						JOptionPane.WARNING_MESSAGE);
			}
			documento.getDocumentElement().getAttribute("banco_id");
			documento.getDocumentElement().getAttribute("banco_nom");
			documento.getDocumentElement().getAttribute("banco_num_cuenta");
			String banco_por_defecto = documento.getDocumentElement().getAttribute("banco_por_defecto_taquilla");
			// A missing attribute gives an empty string, so parseInt throws and the catch ends the
			// method before any bank is added to the combo.
			taquilla_banco_por_defecto = Integer.parseInt(banco_por_defecto);
			NodeList list = documento.getElementsByTagName("banco");			
			idsBancos = new String[list.getLength()][list.getLength()];
			nombreBancos = new String[list.getLength()][list.getLength()];
			ctaBanco = new String[list.getLength()][list.getLength()];
			// j advances with i, so each value lands on the diagonal: bank 0 at [0][0], bank 1 at
			// [1][1], other cells stay null.
			int j=0;
			for(int i=0; i < list.getLength(); i++){				
				NamedNodeMap atributos = list.item(i).getAttributes();				
				// Each banco element needs all three attributes; a missing one makes getNamedItem
				// return null, the NullPointerException is caught, and only the banks before it
				// stay in the combo.
				idsBancos[i][j] = atributos.getNamedItem("banco_id").getTextContent().trim();
				nombreBancos[i][j] = atributos.getNamedItem("banco_nom").getTextContent().trim();
				ctaBanco[i][j] = atributos.getNamedItem("banco_num_cuenta").getTextContent().trim();
				// Example: banco_id 5, banco_nom "Banco Uno", cuenta "0102" gives "5-Banco Uno -
				// 0102", the format later split on hyphens.
				String datos = idsBancos[i][j]+"-"+nombreBancos[i][j]+" - "+ctaBanco[i][j];
				modeloComboBanco.addElement(datos);
				j++;
			}
			return ctaBanco;
		} catch (Exception e1) {
			System.out.println("Error al obtener informacion de la taquilla: "+e1);
			e1.printStackTrace();
		}				
		return ctaBanco;
	}	
	/**
	 * This sends the taquilla ID and the chosen bank ID to the server. A nonzero error_num in the
	 * reply, or a failed request, shows a warning and returns false.
	 */
	public boolean establecerTaquillaPredeterminada(int banco_por_defecto){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// La respuesta del servidor no debe resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);		
			String respuesta = "";
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);				
			Element nodoTaquillaID = documento.createElement("taquilla_id");
			nodoRequest.appendChild(nodoTaquillaID);
			nodoTaquillaID.setTextContent(String.valueOf(
					taquillaID_CON));
			// The request becomes
			// <request><taquilla_id>N</taquilla_id><banco_defecto>B</banco_defecto></request>.
			Element nodoBancoPorDefecto = documento.createElement("banco_defecto");
			nodoRequest.appendChild(nodoBancoPorDefecto);
			nodoBancoPorDefecto.setTextContent(String.valueOf(
					banco_por_defecto));
			String s = HttpComm.procesarDatosXML(documento);
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			parametros.add(parametroContenido);
			respuesta = HttpComm.enviarHttp("establecer_banco_por_defecto_taquilla.php", HttpComm.procesarDatosURL(parametros));			
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));			
			int error_num = Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"));
			// Only 0 counts as success; a reply without error_num makes parseInt throw and takes
			// the catch path instead.
			if(error_num != 0){				
				JOptionPane.showMessageDialog(this,
						"Ha ocurrido un error al establecer el banco por defecto.",
						"Error",
						JOptionPane.WARNING_MESSAGE);
			}		
			return error_num == 0;
		} catch (Exception e1) {
			System.out.println("Error al establecer banco por defecto: "+e1);
			e1.printStackTrace();
			// The user sees the same warning whether the server reported an error or the request
			// or parsing failed.
			JOptionPane.showMessageDialog(this,
					"Ha ocurrido un error al establecer el banco por defecto.",
					"Error",
					JOptionPane.WARNING_MESSAGE);
		}
		return false;
	}
}
