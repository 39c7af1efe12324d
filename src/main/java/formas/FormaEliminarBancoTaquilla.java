/*
 * Dialog that lists the banks configured for the current taquilla and deletes the one the user
 * picks. The constructor copies Taquilla.taquilla_id into the static taquillaID_CON, then
 * obtenerTaquillaInfoSaldo posts that id and fills modeloComboBanco with one "id-name - account"
 * string per banco element before the model is attached to the combo. On the button,
 * actionPerformed splits the chosen string to get the id, asks for confirmation, and eliminarBanco
 * posts the bank and taquilla ids; only a zero error_num closes this dialog and opens
 * FormaConfigurarTaquillaRecarga.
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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;

public class FormaEliminarBancoTaquilla extends JDialog implements ActionListener
{
	private MediaTracker media;
	private JLabel etiquetaSeleccioneBanco;
	private JButton botonEliminarBanco;
	private JComboBox<String> comboBancos;

	/**
	 * Static, so every instance shares the id last copied by a constructor; both requests read it.
	 */
	public static int taquillaID_CON=0;
	/**
	 * Created with the object, so it exists when the constructor fills it before attaching it to
	 * comboBancos.
	 */
	private DefaultComboBoxModel<String> modeloComboBanco=new DefaultComboBoxModel<String>();
	

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==botonEliminarBanco)
		{
			System.out.println("Ëliminar");
			String bancoSelCombo=(String)comboBancos.getSelectedItem();
			// A null selection occurs when the reply listed no banks.
			if(bancoSelCombo==null)
			{
				JOptionPane.showMessageDialog(this, "Debe seleccionar un banco.", "Eliminar Banco", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Items have the form id-name - account, so "7-Alpha - 0123" splits into "7", "Alpha "
			// and " 0123"; element 0 is parsed as the id and element 1 keeps the name with its
			// trailing space.
			String bancoSelExplode[]=bancoSelCombo.split("-");
			int bancoSelID=Integer.parseInt(bancoSelExplode[0]);
			String nomSelBanco=bancoSelExplode[1];
			int op=JOptionPane.showConfirmDialog(this, "¿Está seguro de eliminar el banco seleccionado?");
			
			// The && short-circuits: the delete request is sent only after Yes, and the dialog
			// closes only when the server reports success.
			if(op==JOptionPane.YES_OPTION && eliminarBanco(bancoSelID))
			{
				JOptionPane.showMessageDialog(this, "El banco se ha eliminado con éxito", "Eliminar Banco", JOptionPane.INFORMATION_MESSAGE);
				dispose();
				// Opens the configuration form with a null argument once this dialog is disposed.
				new FormaConfigurarTaquillaRecarga(null);
			}
		}
	}

	/**
	 * Has no owner window; the bank list is fetched while the form is built, before the dialog is
	 * shown.
	 */
	public FormaEliminarBancoTaquilla()
	{
		taquillaID_CON=Taquilla.taquilla_id;
		int ANCHO=500;
		int ALTO=180;
		
		media=new MediaTracker(this);
		Dimension dimensionPantalla=Toolkit.getDefaultToolkit().getScreenSize();
		
				JPanel panelCenter=new JPanel();
				// Null layout, so the label and combo appear only where their absolute bounds
				// place them.
				panelCenter.setLayout(null);
				panelCenter.setBorder(BorderFactory.createTitledBorder(" Agregando nuevo banco a la taquilla "));
		
			etiquetaSeleccioneBanco=new JLabel("Seleccione banco a eliminar:");
			etiquetaSeleccioneBanco.setBounds(50, 40, 240, 30);
			panelCenter.add(etiquetaSeleccioneBanco);
			
			comboBancos=new JComboBox<String>();
			comboBancos.setBounds(220, 40, 200, 30);
			panelCenter.add(comboBancos);
			
			// Runs before setModel so the model already holds the list when the combo shows it.
			obtenerTaquillaInfoSaldo();
		
			comboBancos.setModel(modeloComboBanco);
				
		JPanel panelBotton=new JPanel(new FlowLayout());

			botonEliminarBanco=new JButton("Eliminar banco");
			botonEliminarBanco.setMnemonic(KeyEvent.VK_A);
			Image imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/login32x32.png"));
			media.addImage(imagen,24);
			try
			{
				media.waitForID(24);
			}
			catch(Exception e){}
			if(imagen!=null)
				botonEliminarBanco.setIcon(new ImageIcon(imagen));
			panelBotton.add(botonEliminarBanco);
			botonEliminarBanco.addActionListener(this);
		
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelBotton, BorderLayout.SOUTH);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(ANCHO, ALTO);
		setLocation((dimensionPantalla.width-ANCHO)/2, (dimensionPantalla.height-ALTO)/2); // Centrar la forma en la pantalla
		setTitle("Eliminar banco de la taquilla");
		setVisible(true);
	}
	
		/**
		 * Posts the taquilla id to obtener_taquilla_saldo_info.php, adds one combo entry per banco
		 * element in the reply, and returns the account numbers; on an exception it shows a
		 * connection warning and returns what was built so far, null if the failure came before
		 * the arrays were allocated.
		 */
		public String[][] obtenerTaquillaInfoSaldo()
		{
			String[][] idsBancos=null;
			String[][] nombreBancos=null;
			String[][] ctaBanco=null;
			try
			{
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder=factory.newDocumentBuilder();
				DOMImplementation impl=builder.getDOMImplementation();
				Document documento=impl.createDocument(null, null, null);

				/** Inicio Enviar datos **/
				String respuesta="";
				Element nodoRequest=documento.createElement("request");
					documento.appendChild(nodoRequest);
					
					Element nodoTaquillaID=documento.createElement("taquilla_id");
						nodoRequest.appendChild(nodoTaquillaID);
						nodoTaquillaID.setTextContent(String.valueOf(taquillaID_CON));

				String s=HttpComm.procesarDatosXML(documento);
				Vector<HttpParametro> parametros=new Vector<HttpParametro>();
				HttpParametro parametroContenido=new HttpParametro("contenido", s);
				parametros.add(parametroContenido);

				respuesta=HttpComm.enviarHttp("obtener_taquilla_saldo_info.php", HttpComm.procesarDatosURL(parametros));
				/** Fin enviar datos **/

				/** Inicio Recibir Datos **/
				documento=builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				// error_num 1 and 2 only warn and reading goes on, so any banks still in the reply
				// are listed; a missing error_num makes parseInt throw, which ends in the
				// connection warning.
				int error_num=Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"));
				if(error_num==1)
					JOptionPane.showMessageDialog(this, "No se ha conseguido información de la taquilla.", "Error de búsqueda", JOptionPane.WARNING_MESSAGE);
				else if(error_num==2)
					JOptionPane.showMessageDialog(this, "No existe banco configurado para esta taquilla. A continuación, por favor, registre al menos uno.", "Atención", JOptionPane.WARNING_MESSAGE);
					
				String banco_id=documento.getDocumentElement().getAttribute("banco_id");
				String banco_nom=documento.getDocumentElement().getAttribute("banco_nom");
				String banco_num_cuenta=documento.getDocumentElement().getAttribute("banco_num_cuenta");
				String banco_por_defecto_taquilla=documento.getDocumentElement().getAttribute("banco_por_defecto_taquilla");

				// getElementsByTagName searches the whole reply, not only the root's direct
				// children.
				NodeList list=documento.getElementsByTagName("banco");
				// The arrays are n by n, but j advances with i, so bank i is stored at [i][i]; for
				// three banks the values sit at [0][0], [1][1] and [2][2].
				idsBancos=new String[list.getLength()][list.getLength()];
				nombreBancos=new String[list.getLength()][list.getLength()];
				ctaBanco=new String[list.getLength()][list.getLength()];
				
				int j=0;
				for(int i=0;i<list.getLength();i++)
				{
					// Each banco must carry banco_id, banco_nom and banco_num_cuenta; getNamedItem
					// returns null for a missing one, the resulting exception goes to the catch,
					// and banks added before it stay in the combo.
					NamedNodeMap atributos=list.item(i).getAttributes();
					idsBancos[i][j]=atributos.getNamedItem("banco_id").getTextContent().trim();
					nombreBancos[i][j]=atributos.getNamedItem("banco_nom").getTextContent().trim();
					ctaBanco[i][j]=atributos.getNamedItem("banco_num_cuenta").getTextContent().trim();
					
					String datos=idsBancos[i][j]+"-"+nombreBancos[i][j]+" - "+ctaBanco[i][j];
					modeloComboBanco.addElement(datos);
					j++;
				}
			}
			catch(Exception e1)
			{
				System.out.println("Error al obtener informacion de la taquilla: "+e1);
				e1.printStackTrace();
				JOptionPane.showMessageDialog(this, "Imposible conectar al servidor. Verifique la conexión a internet.", "Error de búsqueda", JOptionPane.WARNING_MESSAGE);
			}

			return ctaBanco;
		}
		
		/** Devuelve true solo si el servidor eliminó el banco. */
		public boolean eliminarBanco(int bancoID)
		{
			try
			{
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder=factory.newDocumentBuilder();
				DOMImplementation impl=builder.getDOMImplementation();
				Document documento=impl.createDocument(null, null, null);

				/** Inicio Enviar datos **/
				String respuesta="";
				Element nodoRequest=documento.createElement("request");
					documento.appendChild(nodoRequest);
					
					Element nodoBancoID=documento.createElement("banco_id");
						nodoRequest.appendChild(nodoBancoID);
						nodoBancoID.setTextContent(String.valueOf(bancoID));
						
					Element nodoTaquillaID=documento.createElement("taquilla_id");
						nodoRequest.appendChild(nodoTaquillaID);
						nodoTaquillaID.setTextContent(String.valueOf(taquillaID_CON));

				String s=HttpComm.procesarDatosXML(documento);
				Vector<HttpParametro> parametros=new Vector<HttpParametro>();
				HttpParametro parametroContenido=new HttpParametro("contenido", s);
				parametros.add(parametroContenido);

				respuesta=HttpComm.enviarHttp("eliminar_banco_taquilla.php", HttpComm.procesarDatosURL(parametros));
				/** Fin enviar datos **/

				/** Inicio Recibir Datos **/
				documento=builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				// The error dialog is shown here for any nonzero error_num, so callers only need
				// to act on the boolean.
				int error_num=Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"));
				if(error_num!=0)
					JOptionPane.showMessageDialog(this, "Ha ocurrido un error al eliminar el banco de la taquilla.", "Error", JOptionPane.WARNING_MESSAGE);
				return error_num==0;
			}
			catch(Exception e1)
			{
				// Network or parse failures also show the error and fall through to false.
				System.out.println("Error al eliminar banco por taquilla: "+e1);
				e1.printStackTrace();
				JOptionPane.showMessageDialog(this, "Ha ocurrido un error al eliminar el banco de la taquilla.", "Error", JOptionPane.WARNING_MESSAGE);
			}
			return false;
		}
}
