/*
 * A small dialog collects a bank name and account number and posts them, with the current taquilla
 * id, to agregar_banco_taquilla.php. It reads the server's error_num to decide success. On success
 * it closes itself and opens FormaConfigurarTaquillaRecarga; on any failure it shows a warning and
 * stays open for another try.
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import programa.Taquilla;

public class FormaAgregarNuevoBancoTaquilla extends JDialog implements ActionListener
{
	private MediaTracker media;
	private JTextField txtNuevoBancoNombre;
	private JTextField txtNuevoBancoNumero;
	private JButton botonAgregarBanco;

	/**
	 * Static, so every instance shares it; the constructor overwrites it with
	 * Taquilla.taquilla_id, and agregarBanco sends it as taquilla_id.
	 */
	public static int taquillaID_CON=0;

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==botonAgregarBanco)
		{
			// Both fields are checked after trimming, so input of only spaces counts as empty and
			// nothing is sent.
			if(txtNuevoBancoNombre.getText().trim().equals("") || txtNuevoBancoNumero.getText().trim().equals(""))
			{
				JOptionPane.showMessageDialog(this, "Debe ingresar el nombre del banco y el número de cuenta.", "Agregar Banco", JOptionPane.WARNING_MESSAGE);
				return;
			}
			if(agregarBanco(txtNuevoBancoNombre.getText().trim(), txtNuevoBancoNumero.getText().trim()))
			{
				JOptionPane.showMessageDialog(this, "El banco se ha agregado con éxito", "Agregar Banco", JOptionPane.INFORMATION_MESSAGE);
				// The dialog is disposed before the configuration form is built, so only the new
				// form remains on screen.
				dispose();
				new FormaConfigurarTaquillaRecarga(null);
			}
		}
	}

	public FormaAgregarNuevoBancoTaquilla()
	{
		// Captured at construction, so this dialog's request does not see a later change to
		// Taquilla.taquilla_id.
		taquillaID_CON=Taquilla.taquilla_id;
		int ANCHO=500;
		int ALTO=200;

		media=new MediaTracker(this);
		Dimension dimensionPantalla=Toolkit.getDefaultToolkit().getScreenSize();

				JPanel panelCenter=new JPanel();
				panelCenter.setLayout(null);
				panelCenter.setBorder(BorderFactory.createTitledBorder(" Agregando nuevo banco a la taquilla "));

			JLabel etiquetaNuevoBancoNombre=new JLabel("Nombre del banco:");
			etiquetaNuevoBancoNombre.setBounds(50, 30, 160, 30);
			panelCenter.add(etiquetaNuevoBancoNombre);

			txtNuevoBancoNombre=new JTextField();
			txtNuevoBancoNombre.setBounds(220, 30, 200, 30);
			panelCenter.add(txtNuevoBancoNombre);

			JLabel etiquetaNuevoBancoNumero=new JLabel("Número de cuenta:");
			etiquetaNuevoBancoNumero.setBounds(50, 70, 160, 30);
			panelCenter.add(etiquetaNuevoBancoNumero);

			txtNuevoBancoNumero=new JTextField();
			txtNuevoBancoNumero.setBounds(220, 70, 200, 30);
			panelCenter.add(txtNuevoBancoNumero);

		JPanel panelBotton=new JPanel(new FlowLayout());

			botonAgregarBanco=new JButton("Agregar banco");
			botonAgregarBanco.setMnemonic(KeyEvent.VK_A);
			Image imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/save32x32.png"));
			media.addImage(imagen,24);
			try
			{
				// Blocks until the icon image loads or fails; an interruption is ignored and the
				// button is still built.
				media.waitForID(24);
			}
			catch(Exception e){}
			if(imagen!=null)
				botonAgregarBanco.setIcon(new ImageIcon(imagen));
			panelBotton.add(botonAgregarBanco);
			botonAgregarBanco.addActionListener(this);

		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelBotton, BorderLayout.SOUTH);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(ANCHO, ALTO);
		// On a 1920x1080 screen the 500x200 dialog lands at (710, 440).
		setLocation((dimensionPantalla.width-ANCHO)/2, (dimensionPantalla.height-ALTO)/2); // Centrar la forma en la pantalla
		setTitle("Agregar banco a la taquilla");
		setVisible(true);
	}

		/**
		 * Returns true only when the reply parses and its root has error_num 0. Every other
		 * outcome shows one warning and returns false, so the caller need not report errors
		 * itself.
		 */
		public boolean agregarBanco(String nombre, String numeroCuenta)
		{
			try
			{
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				// External entities are turned off on the factory; the builder made from it is
				// reused below to parse the server reply.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder=factory.newDocumentBuilder();
				DOMImplementation impl=builder.getDOMImplementation();
				// With null namespace and root name the document starts empty, so the request
				// element appended next becomes its root.
				Document documento=impl.createDocument(null, null, null);

				/** Inicio Enviar datos **/
				Element nodoRequest=documento.createElement("request");
					documento.appendChild(nodoRequest);

					Element nodoBancoNombre=documento.createElement("banco_nom");
						nodoRequest.appendChild(nodoBancoNombre);
						nodoBancoNombre.setTextContent(nombre);

					Element nodoBancoCuenta=documento.createElement("banco_num_cuenta");
						nodoRequest.appendChild(nodoBancoCuenta);
						nodoBancoCuenta.setTextContent(numeroCuenta);

					Element nodoTaquillaID=documento.createElement("taquilla_id");
						nodoRequest.appendChild(nodoTaquillaID);
						nodoTaquillaID.setTextContent(String.valueOf(taquillaID_CON));

				String s=HttpComm.procesarDatosXML(documento);
				Vector<HttpParametro> parametros=new Vector<HttpParametro>();
				parametros.add(new HttpParametro("contenido", s));

				String respuesta=HttpComm.enviarHttp("agregar_banco_taquilla.php", HttpComm.procesarDatosURL(parametros));
				/** Fin enviar datos **/

				/** Inicio Recibir Datos **/
				documento=builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				// Reply chars map back to the original bytes through ISO-8859-1. An empty reply
				// from a failed send, or a missing error_num read as an empty string, throws into
				// the catch, which shows the same warning.
				if(Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"))==0)
					return true;
				JOptionPane.showMessageDialog(this, "Ha ocurrido un error al agregar el banco a la taquilla.", "Error", JOptionPane.WARNING_MESSAGE);
			}
			catch(Exception e1)
			{
				JOptionPane.showMessageDialog(this, "Ha ocurrido un error al agregar el banco a la taquilla.", "Error", JOptionPane.WARNING_MESSAGE);
			}
			return false;
		}
}
