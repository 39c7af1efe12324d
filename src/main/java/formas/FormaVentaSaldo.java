/*
 * A Swing dialog for topping up a user's balance at a taquilla: the operator finds a user, checks
 * their data, picks cash or debit and an amount, and confirms. Every button, Enter key, menu item
 * and combo change goes to actionPerformed, which dispatches by event source to getUser,
 * verificarBancosPorTaquilla or doRechargeBalance. Each of those three builds a small XML request,
 * posts it through HttpComm as the single form parameter contenido to a PHP endpoint, and parses
 * the XML reply, where a root attribute error_num of 0 means success. getUser fills the read-only
 * fields and the static usuarioNombre and usuarioCorreo, which doRechargeBalance later sends, so a
 * search has to come before a recharge.
 */
package formas;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import programa.Taquilla;

/**
 * The dialog is its own ActionListener for every control; the constructor builds the layout, wires
 * the listeners and shows the dialog.
 */
public class FormaVentaSaldo extends JDialog implements ActionListener, InterfaceCallBack
	{
	private static final long serialVersionUID = 1L;
	/**
	 * Owning window, set by the constructor; doRechargeBalance reads its taquilla for the agency
	 * ID and description, so it must be non-null when a recharge runs.
	 */
	private FormaTaquilla formaTaquilla = null;
	
	/**
	 * The cédula, ID, name and balance fields are read-only and are filled only from getUser's
	 * reply; textNumDocumento is editable only while Débito is selected.
	 */
	private JTextField	 	textCantidadSaldo,
							textCedula,
							textBusqueda,
							textMontoRecarga, 
							textNombreText,
							textIDUsuarioText,
							textNumDocumento;
	
	private JLabel	etiquetaIDUsuario,
					etiquetaIDUsuarioText,
					etiquetaCantidadSaldo,
					etiquetaCedula,
					etiquetaNombre,
					etiquetaNombreText,
					etiquetaMonto,
					etiquetaBuscando,
					etiquetaFormaPago,
					etiquetaNumDocumento;

	private JButton botonEnviar,
					botonCancelar,
					botonBuscar;
	
	/**
	 * comboBusqueda indices (0 Cédula, 1 ID Usuario, 2 Correo) are sent as the search filter;
	 * comboFormaPago indices (0 Efectivo, 1 Débito) are sent as the payment method.
	 */
	private JComboBox<String> comboBusqueda, comboFormaPago;
	private JSeparator separador;
	
	/**
	 * Used only by the constructor, to block until each button icon has loaded.
	 */
	private MediaTracker 	media;
	
	//Menu de tipos de recarga
	private JMenuBar menuRecarga;
	private JMenu menuConfiguracion;
	private JMenuItem subMenuConfigTaquilla;
	
	//Variables de manejo del usuario
	public static String usuarioNombre, usuarioCorreo, agenciaDesc;
	/**
	 * Copied once, when the class is initialised; later changes to Taquilla.taquilla_id are not
	 * seen here, though doRechargeBalance reads that field directly.
	 */
	public static int taquillaID = Taquilla.taquilla_id;
	
	/*
	 * Métodos y objetos Interface CallBack 
	 */
	@Override
	public void ejecutar(JComponent component)
		{
		
		}

	/**
	 * Each branch is a separate if that tests the event source, so an event runs only the branch
	 * for its own control.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
		{
		// After dispose the remaining source checks don't match, so nothing else runs for this
		// event.
		if(e.getSource()==botonCancelar)
			dispose();

		// Pressing Enter in the search field and clicking Buscar share this path.
		if((e.getSource()==textBusqueda) || (e.getSource()==botonBuscar))
			{
			String criterio = textBusqueda.getText();
			
			// Only a completely empty string is refused; blanks are passed on to the server.
			if ((criterio.isEmpty()))
				{
				JOptionPane.showMessageDialog(this,
											"Debe ingresar un criterio de búsqueda.",
											"Error de búsqueda",
											JOptionPane.ERROR_MESSAGE);	
				return;
				}
			
			// The combo index is sent as is, so its item order must match the filter codes the
			// server expects.
			int searchBy = comboBusqueda.getSelectedIndex();
			
			String userData[] = null;
			
			userData = getUser(criterio,searchBy);
			
			String userCed,userID,userNombre,userSaldo;
			
			userCed 		= userData[0];
			userID 			= userData[1];
			userNombre 		= userData[2];
			userSaldo 		= userData[3];
			
			// A failed request leaves four nulls, and setText(null) clears a field; a not-found
			// reply gives empty strings. In both cases the user fields end up blank.
			textCedula.setText(userCed);
			textIDUsuarioText.setText(userID);
			textNombreText.setText(userNombre);
			textCantidadSaldo.setText(userSaldo);
			}
		if(e.getSource()==comboBusqueda)
			{
			comboBusqueda.getSelectedIndex();
			
			new KeyAdapter() 
				{
				@Override
				public void keyTyped(KeyEvent ke) 
					{
					char c = ke.getKeyChar();
					
					if (Character.isLetter(c)) 
						{
						getToolkit().beep();
						ke.consume();
						}
					}
				};
			}
		// Pressing Enter in the amount field triggers the same recharge path as the Recargar
		// button.
		if((e.getSource()==textMontoRecarga) || (e.getSource()==botonEnviar))
			{
			String montoRecarga = textMontoRecarga.getText();
			String usuarioRecarga = textIDUsuarioText.getText();
			// This local hides the static usuarioNombre; only the confirmation text uses it, while
			// doRechargeBalance sends the static value that getUser set.
			String usuarioNombre = textNombreText.getText();
			String usuarioCedula = textCedula.getText();
			String usuarioID = textIDUsuarioText.getText();
			String usuarioMontoDisp = textCantidadSaldo.getText();
			
			// These fields can only be filled by a search, and a search that finds nobody leaves
			// them empty, so this blocks a recharge until a user has been found.
			if (usuarioCedula.isEmpty() || usuarioID.isEmpty())
				{
				JOptionPane.showMessageDialog(this,
											"Debe seleccionar el usuario.",
											"Error de Recarga",
											JOptionPane.WARNING_MESSAGE);	
				return;
				}
			
			if (montoRecarga.isEmpty())
				{
				JOptionPane.showMessageDialog(this,
											"Debe ingresar el monto de la recarga.",
											"Error de Recarga",
											JOptionPane.WARNING_MESSAGE);	
				return;
				}
			// The key filter only blocks letters, so text such as "1,5" is refused here.
			try
				{
				Double.parseDouble(montoRecarga);
				}
			catch (NumberFormatException ex)
				{
				JOptionPane.showMessageDialog(this,
											"El monto no es válido.",
											"Error de Recarga",
											JOptionPane.ERROR_MESSAGE);	
				return;
				}
			// Amounts below 1 are rejected, so 0.5 fails as well as negatives.
			if (Double.parseDouble(montoRecarga) < 1)
				{
				JOptionPane.showMessageDialog(this,
											"El monto no puede ser negativo.",
											"Error de Recarga",
											JOptionPane.ERROR_MESSAGE);	
				return;
				}
			
			int op;
			// For ID 42 and amount 50 the dialog reads "ID: 42 (name)" and then "Cantidad: Bs.
			// 50".
			String mensaje = "¿Está seguro de recargar saldo a la cuenta?\n\n"
							+ "ID: " 			+ usuarioRecarga + " " + "("+ usuarioNombre + ")"+"\n"
							+ "Cantidad: Bs. " 	+ montoRecarga+"\n\n";

			op = JOptionPane.showConfirmDialog(this,
												mensaje,
												"Confirmación de recarga: ",
											    JOptionPane.OK_CANCEL_OPTION,
											    JOptionPane.PLAIN_MESSAGE);
			// Cancel and closing the dialog both return something other than OK_OPTION, so nothing
			// is sent.
			if(op==JOptionPane.OK_OPTION)
				{
				// The balance shown on screen is passed along and sent as monto_disponible
				// together with the new amount.
				doRechargeBalance(usuarioID, montoRecarga, usuarioMontoDisp);
				}
			}
		if(e.getSource()==subMenuConfigTaquilla)
			{
			// Opens the debit configuration dialog with this form as its owner.
			FormaConfigurarTaquillaRecarga formConfigRecargas = new FormaConfigurarTaquillaRecarga(this);
			}
		// Débito is allowed only when the server reports banks for this taquilla; otherwise the
		// combo goes back to Efectivo.
		if(e.getSource()==comboFormaPago)
			{
			if(comboFormaPago.getSelectedIndex()==1) //1 es la opcion de debito
				{
				// Each call to verificarBancosPorTaquilla sends its own request, so this line and
				// the test below make two round trips.
				System.out.println(verificarBancosPorTaquilla());
				if(verificarBancosPorTaquilla())
					{
					textNumDocumento.setEditable(true);
					}
				else
					{
					JOptionPane.showMessageDialog(this,
							"No se permite realizar la recarga por este método. No existen bancos configurados para la taquilla.",
							"Error",
							JOptionPane.WARNING_MESSAGE
							);
					// setSelectedIndex(0) fires this listener again with index 0, and the else
					// branch then clears and locks the document field.
					comboFormaPago.setSelectedIndex(0);
					return;
					}
				}
			else
				{
				// Leaving Débito wipes any document number already typed, so cash recharges send
				// an empty numero_documento.
				textNumDocumento.setText("");
				textNumDocumento.setEditable(false);	
				}
			}
		} //Final del metodo actionPerformed
	
	/**
	 * Asks the server whether the taquilla has banks configured. It returns true only when the
	 * reply parses and its error_num is 0; any exception along the way leaves the result false.
	 */
	public Boolean verificarBancosPorTaquilla()
		{
		Boolean returnStatus = false;
		
		try
			{
			// Obtenemos una factoria de constructores de DOM.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature on, a reply that contains a DOCTYPE declaration fails to parse and
			// ends in the catch, which gives false.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			// Obtenemos un constructor de DOM.
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Obtenemos una implementación de DOM.
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Creamos un nuevo documento.
			Document documento = impl.createDocument(null, null, null);
			
			String respuesta = "";
			
			// Creamos el elemento raiz del documento.
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoTaquillaID = documento.createElement("taquilla_id");
			nodoRequest.appendChild(nodoTaquillaID);
			// Uses the static copy taquillaID, not the live Taquilla.taquilla_id.
			nodoTaquillaID.setTextContent(String.valueOf(taquillaID));
			
			String s = HttpComm.procesarDatosXML(documento);
			Vector <HttpParametro> parametros = new Vector <HttpParametro>();
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			parametros.add(parametroContenido);
			// The request body is the serialised XML, carried in the form parameter contenido.
			respuesta = HttpComm.enviarHttp("obtener_cantidad_bancos_taquilla.php", HttpComm.procesarDatosURL(parametros));
			
			// ISO_8859_1 gives back the bytes as they arrived, so the parser reads them in the
			// encoding the reply declares.
			documento 	= builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			
			// Obtenemos el codigo de error de la respuesta recibida.
			int error_num = Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"));
			if(error_num!=0)
				returnStatus = false;
			else
				returnStatus = true;
			
			}
			catch(Exception e1)
			{
			System.out.println("Error verificar bancos de la taquilla: " + e1);
			e1.printStackTrace();
			}
		
		return returnStatus;
		
		}
	
	/**
	 * Looks up one user by criterio and filter code, and returns {cédula, ID, name, balance}. It
	 * also stores the name and e-mail in the statics as a side effect.
	 */
	public String [] getUser(String criterio, int searchBy)
		{
		// Stays as four nulls if anything throws before the assignments at the end.
		String datos[] = new String[4];
		
		try
			{
			// Obtenemos una factoria de constructores de DOM.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			// Obtenemos un constructor de DOM.
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Obtenemos una implementación de DOM.
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Creamos un nuevo documento.
			Document documento = impl.createDocument(null, null, null);
			
			String respuesta = "";
			
			// Creamos el elemento raiz del documento.
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoCriterio = documento.createElement("criterio");
			nodoRequest.appendChild(nodoCriterio);
			// setTextContent escapes the criterio when serialised, so characters such as "<" or
			// "&" reach the server as text.
			nodoCriterio.setTextContent(criterio);
			
			Element nodoFiltro = documento.createElement("filtro");
			nodoRequest.appendChild(nodoFiltro);
			// For example, choosing Correo sends filtro 2.
			nodoFiltro.setTextContent(String.valueOf(searchBy));
			
			String s = HttpComm.procesarDatosXML(documento);
			Vector <HttpParametro> parametros = new Vector <HttpParametro>();
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			parametros.add(parametroContenido);
			respuesta = HttpComm.enviarHttp("obtener_usuario_saldo.php", HttpComm.procesarDatosURL(parametros));
			
			documento 	= builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			
			//Vemos que no haya un error en los datos que enviamos
			int error_num = Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"));
			// A not-found reply still falls through: the attributes below are read anyway, and
			// absent DOM attributes come back as empty strings.
			if(error_num!=0)
				{
				JOptionPane.showMessageDialog(this,
												"El criterio de búsqueda no coincide con ningún registro.",
												"Error de búsqueda",
												JOptionPane.WARNING_MESSAGE
												);	
				}
			
			// Obtenemos los datos del usuario.
			String usu_ced,usu_id,usu_nom,usu_saldo,usu_correo;
			
			usu_ced 	= documento.getDocumentElement().getAttribute("usu_ced");
			usu_id 		= documento.getDocumentElement().getAttribute("usu_id");
			usu_nom 	= documento.getDocumentElement().getAttribute("usu_nom");
			usu_saldo 	= documento.getDocumentElement().getAttribute("usu_saldo");
			usu_correo 	= documento.getDocumentElement().getAttribute("usu_correo");
			
			// Overwritten on every successful parse, including not-found replies, where both
			// become empty strings.
			usuarioNombre = usu_nom;
			usuarioCorreo = usu_correo;
			
			// Each value is already a non-null String from getAttribute, so String.valueOf returns
			// it unchanged.
			datos[0] = String.valueOf(usu_ced);
			datos[1] = String.valueOf(usu_id);
			datos[2] = String.valueOf(usu_nom);
			datos[3] = String.valueOf(usu_saldo);
			}
			catch(Exception e1)
			{
			// The error is only logged; the caller gets the null-filled array and no dialog is
			// shown.
			System.out.println("Error al verificar usuarios: " + e1);
			e1.printStackTrace();
			}
		return datos;
		}
	
	/**
	 * Sends the recharge with user, amount, agency, taquilla, payment method, document number and
	 * bank, then tells the operator the outcome. On success it clears the form for the next
	 * search.
	 */
	public void doRechargeBalance(String identificadorUser, String monto, String montoDisp)
		{
		Boolean check = false;
		
		// These parses run before the try, so a non-numeric ID or balance throws out of the method
		// before any request is sent.
		int identiUser = Integer.parseInt(identificadorUser);
		double 	montoRecharge = Double.parseDouble(monto);
		double montoDisponible = Double.parseDouble(montoDisp);
		int taquilla_id_saldo, agencia_id_saldo, forma_de_pago;
		Taquilla taquilla = formaTaquilla.taquilla;
		// Read directly from Taquilla rather than from the static taquillaID copy.
		taquilla_id_saldo = Taquilla.taquilla_id;
		agencia_id_saldo = formaTaquilla.taquilla.agencia_id;
		String agencia_desc_saldo = formaTaquilla.taquilla.agencia_descripcion;
		
		//Capturamos la forma de pago, el numero del documento y el banco seleccionado
		int bancoSeleccionado = 0;
		// Index 0 for cash or 1 for debit is sent as forma_de_pago.
		forma_de_pago = comboFormaPago.getSelectedIndex();
		String numDocumento = textNumDocumento.getText();
		// Taken from a static field of the configuration dialog opened from the menu, whatever
		// value it holds at this moment.
		bancoSeleccionado = FormaConfigurarTaquillaRecarga.finalBancoTaquillaID;
		
		try
			{
			// Obtenemos una factoria de constructores de DOM.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Obtenemos un constructor de DOM.
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Obtenemos una implementación de DOM.
			DOMImplementation impl = builder.getDOMImplementation();
			
			// Creamos un nuevo documento.
			Document documento = impl.createDocument(null, null, null);
			
			String respuesta = "";
			
			// Creamos el elemento raiz del documento.
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoUsuarioID = documento.createElement("usuario_id");
			nodoRequest.appendChild(nodoUsuarioID);
			nodoUsuarioID.setTextContent(String.valueOf(identiUser));

			Element nodoUsuarioNombre = documento.createElement("usuario_nombre");
			nodoRequest.appendChild(nodoUsuarioNombre);
			nodoUsuarioNombre.setTextContent(String.valueOf(usuarioNombre));

			Element nodoUsuarioCorreo = documento.createElement("usuario_correo");
			nodoRequest.appendChild(nodoUsuarioCorreo);
			nodoUsuarioCorreo.setTextContent(String.valueOf(usuarioCorreo));
			
			Element nodoMontoRecarga = documento.createElement("monto_recarga");
			nodoRequest.appendChild(nodoMontoRecarga);
			// String.valueOf(double) adds a decimal part, so an entered "50" is sent as "50.0".
			nodoMontoRecarga.setTextContent(String.valueOf(montoRecharge));
			
			Element nodoMontoDisponible = documento.createElement("monto_disponible");
			nodoRequest.appendChild(nodoMontoDisponible);
			nodoMontoDisponible.setTextContent(String.valueOf(montoDisponible));
			
			Element nodoAgenciaID = documento.createElement("agencia_id");
			nodoRequest.appendChild(nodoAgenciaID);
			nodoAgenciaID.setTextContent(String.valueOf(agencia_id_saldo));
			
			Element nodoAgenciaDesc = documento.createElement("agencia_descripcion");
			nodoRequest.appendChild(nodoAgenciaDesc);
			nodoAgenciaDesc.setTextContent(String.valueOf(agencia_desc_saldo));
			
			Element nodoTaquillaID = documento.createElement("taquilla_id");
			nodoRequest.appendChild(nodoTaquillaID);
			nodoTaquillaID.setTextContent(String.valueOf(taquilla_id_saldo));
			
			Element nodoFormaPago = documento.createElement("forma_de_pago");
			nodoRequest.appendChild(nodoFormaPago);
			nodoFormaPago.setTextContent(String.valueOf(forma_de_pago));

			Element nodoNumDocumento = documento.createElement("numero_documento");
			nodoRequest.appendChild(nodoNumDocumento);
			// Empty for cash payments, because that field is cleared when the method leaves
			// Débito.
			nodoNumDocumento.setTextContent(String.valueOf(numDocumento));
			
			Element nodoBancoSeleccionado = documento.createElement("banco_id");
			nodoRequest.appendChild(nodoBancoSeleccionado);
			nodoBancoSeleccionado.setTextContent(String.valueOf(bancoSeleccionado));
			
			String s = HttpComm.procesarDatosXML(documento);
			Vector <HttpParametro> parametros = new Vector <HttpParametro>();
			HttpParametro parametroContenido = new HttpParametro("contenido", s);
			parametros.add(parametroContenido);
			// The outcome depends only on error_num; the user attributes read afterwards are not
			// shown.
			respuesta = HttpComm.enviarHttp("realizar_recarga_saldo.php", HttpComm.procesarDatosURL(parametros));
			
			documento 	= builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
		
			int error_num = Integer.parseInt(documento.getDocumentElement().getAttribute("error_num"));
			
			// check stays false on a non-zero code and on any exception, and both cases lead to
			// the error dialog.
			if(error_num==0)
				{
				check = true;
				}
			
			String usu_ced,usu_id,usu_nom,usu_saldo;
			
			usu_ced 	= documento.getDocumentElement().getAttribute("usu_ced");
			usu_id 		= documento.getDocumentElement().getAttribute("usu_id");
			usu_nom 	= documento.getDocumentElement().getAttribute("usu_nom");
			usu_saldo 	= documento.getDocumentElement().getAttribute("usu_saldo");
			}
			catch(Exception e1)
			{
			System.out.println("Error al realizar la recarga: " + e1);
			e1.printStackTrace();
			}
		if (check==false)
			{
			JOptionPane.showMessageDialog(this,
					"Ha ocurrido un error al realizar la recarga.",
					"Error de Recarga",
					JOptionPane.ERROR_MESSAGE
				);	
			}
		else
			{
			JOptionPane.showMessageDialog(this,
					"La recarga se ha realizado con éxito.",
					"Recarga de Saldo",
					JOptionPane.INFORMATION_MESSAGE
				);
			// Only the user and amount fields are cleared; the payment method and document number
			// stay as they were, and focus returns to the search box.
			textCedula.setText("");
			textIDUsuarioText.setText("");
			textNombreText.setText("");
			textCantidadSaldo.setText("");
			textMontoRecarga.setText("");
			textBusqueda.grabFocus();
			}
		}
	
	/**
	 * Sends texto as an HTML e-mail to correo over SMTP with STARTTLS on port 587 and
	 * authentication. Messaging errors are caught and printed, not thrown.
	 */
	public void SendMail(String texto, String correo) throws NoSuchProviderException
        {
		Properties props = new Properties();

		props.setProperty("mail.smtp.host", "smtp.gmail.com");
		props.setProperty("mail.smtp.starttls.enable", "true");
		props.setProperty("mail.smtp.port","587");
		props.setProperty("mail.smtp.user", "recargas@correo.example");
		props.setProperty("mail.smtp.auth", "true");

		// getDefaultInstance returns the process-wide default session, so the properties from the
		// first call are the ones used afterwards.
		Session session = Session.getDefaultInstance(props);
		// Debug mode prints the SMTP conversation to standard output.
		session.setDebug(true);
		
		try
            {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress("recargas@correo.example"));
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(correo));
            message.setSubject("StarLOTTERY - Recarga de Saldo");
            // Sets the body as text/html in UTF-8, so texto can contain markup.
            message.setText(texto,"UTF-8","html"); 

            Transport t = session.getTransport("smtp");

            // The login user is read back from the same property that configured the session.
            t.connect((String)props.get("mail.smtp.user"), "SMTP_PASSWORD_PLACEHOLDER");
            t.sendMessage(message,message.getAllRecipients());
            t.close();
            }
            catch (MessagingException me)
            {
        	// Only messaging failures are caught; the error is printed and the method returns
        	// normally.
        	System.out.println("Error de envio de correo: " + me);
            }
        }
	
	/**
	 * Builds the form, wires every control to actionPerformed and shows the dialog before
	 * returning.
	 */
	public FormaVentaSaldo(FormaTaquilla formaTaquilla)
		{
		// The owner-only JDialog constructors create a modeless dialog, so the owning window stays
		// usable while this one is open.
		super(formaTaquilla);
		
		// Width and height in pixels, used both for the size and for centering on screen.
		final int ANCHO = 500, ALTO = 370;
		
		this.formaTaquilla = formaTaquilla;
		media = new MediaTracker(this);
		
		Dimension dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();
		
		JPanel 	panelCenter = new JPanel(),
				panelInfo = new JPanel();
				
		// A null layout means each component in this panel is placed by its setBounds call.
		panelCenter.setLayout (null);
		
		panelCenter.setBorder(BorderFactory.createTitledBorder(" Recarga de Saldo "));
		panelInfo.setBorder(BorderFactory.createTitledBorder(" Buscar Usuario "));
		
		//Menú
		menuRecarga = new JMenuBar();

		subMenuConfigTaquilla = new JMenuItem();
		subMenuConfigTaquilla.setText("Opciones de recarga por débito");

		menuConfiguracion = new JMenu();
		menuConfiguracion.setText("Configuracion");

		menuRecarga.add(menuConfiguracion);

		menuConfiguracion.add(subMenuConfigTaquilla);

		// The menu holds a single item, which opens the debit configuration.
		setJMenuBar(menuRecarga);
		
		comboBusqueda = new JComboBox <String> ();		
		comboBusqueda.addItem("Cédula");	
		comboBusqueda.addItem("ID Usuario");
		comboBusqueda.addItem("Correo");
		
		comboFormaPago = new JComboBox <String> ();		
		comboFormaPago.addItem("Efectivo");	
		comboFormaPago.addItem("Débito");
		
		textBusqueda 		= new JTextField ("",20);
		
		panelInfo.add(comboBusqueda);
		panelInfo.add(textBusqueda);
		
		botonBuscar = new JButton ("Buscar");
		panelInfo.add(botonBuscar);
		
		etiquetaBuscando = new JLabel ("");
		panelInfo.add	(etiquetaBuscando);
		
		//Cedula
		etiquetaCedula =  new JLabel ("Cédula: ");
		etiquetaCedula.setBounds(25, 20, 100, 20);
		panelCenter.add (etiquetaCedula);
		
		textCedula = new JTextField ("",10);
		textCedula.setBounds(80, 20, 140, 20);
		// Not editable, so the only way to fill the user fields is a search.
		textCedula.setEditable(false);
		panelCenter.add(textCedula);
		//Fin de cedula
		
		//Usuario ID 
		etiquetaIDUsuario =  new JLabel ("Usuario ID: ");
		etiquetaIDUsuario.setBounds(324, 20, 70, 20);
		panelCenter.add (etiquetaIDUsuario);
				
		textIDUsuarioText 		= new JTextField ();
		textIDUsuarioText.setBounds(390, 20, 80, 20);
		textIDUsuarioText.setEditable(false);
		panelCenter.add(textIDUsuarioText);	

		//Nombre 
		etiquetaNombre =  new JLabel ("Nombre: ");
		etiquetaNombre.setBounds(20, 50, 80, 20);
		panelCenter.add (etiquetaNombre);
		
		textNombreText = new JTextField ();
		textNombreText.setBounds(80, 50, 140, 20);
		textNombreText.setEditable(false);
		panelCenter.add(textNombreText);
		//fin Nombre
		
		//Saldo Disponible
		etiquetaCantidadSaldo =  new JLabel ("Saldo disponible (Bs.): ");
		etiquetaCantidadSaldo.setBounds(260, 50, 140, 20);
		panelCenter.add (etiquetaCantidadSaldo);
		
		textCantidadSaldo = new JTextField ("",10);
		textCantidadSaldo.setBounds(390, 50, 80, 20);
		textCantidadSaldo.setEditable(false);
		panelCenter.add(textCantidadSaldo);
		//Fin Saldo disponible
		
		
		//Fuente de letra
		Font myFont = new Font("Tahoma",Font.BOLD, 14);
		
		//Separador
		separador = new JSeparator();
		// Spans the central panel to divide the user data from the payment fields.
		separador.setBounds(10, 85, 470, 20);
		separador.setBackground(Color.BLUE);
		panelCenter.add(separador);
		
		//Forma de Pago
		etiquetaFormaPago = new JLabel ("Forma de Pago: ");
		etiquetaFormaPago.setBounds(100, 95, 220, 30);
		etiquetaFormaPago.setFont(myFont);
		panelCenter.add (etiquetaFormaPago);
		comboFormaPago.setBounds(280, 95, 120, 30);
		panelCenter.add (comboFormaPago);
		//Fin forma de pago
		
		//Numero de documento
		etiquetaNumDocumento = new JLabel ("Número de Documento:");
		etiquetaNumDocumento.setBounds(80, 130, 200, 30);
		etiquetaNumDocumento.setFont(myFont);
		panelCenter.add (etiquetaNumDocumento);
		textNumDocumento = new JTextField();
		textNumDocumento.setBounds(280, 130, 120, 30);
		textNumDocumento.setEditable(false);
		panelCenter.add (textNumDocumento);
		//Fin Numero de documento
		
		//Monto a Recargar
		etiquetaMonto = new JLabel ("Monto a Recargar (Bs): ");
		etiquetaMonto.setBounds(80, 165, 220, 30);
		etiquetaMonto.setFont(myFont);
		panelCenter.add (etiquetaMonto);
		textMontoRecarga = new JTextField ("",10);
		textMontoRecarga.setBounds(280, 165, 120, 30);
		panelCenter.add(textMontoRecarga);
		//Fin Monto a Recargar (Bs)
		
		//Impide escribir letras en el monto
		KeyAdapter filtroLetras = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent ke) {
				char c = ke.getKeyChar();
				
				if (Character.isLetter(c)) {
					getToolkit().beep();
					ke.consume();
				}
			}
		};
		
		// Pressing Enter in a text field raises an ActionEvent, which is why textBusqueda and
		// textMontoRecarga are registered here.
		textBusqueda.addActionListener(this);
		comboBusqueda.addActionListener(this);
		textMontoRecarga.addActionListener(this);
		botonBuscar.addActionListener(this);
		subMenuConfigTaquilla.addActionListener(this);
		comboFormaPago.addActionListener(this);
		
		JPanel panelBotton = new JPanel(new FlowLayout());
		botonEnviar = new JButton ("Recargar");
		// The mnemonic lets Alt-A trigger the button like a click.
		botonEnviar.setMnemonic(KeyEvent.VK_A); //Alt-A

		Image imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/login32x32.png"));
		// waitForID blocks until this image has loaded so the icon has its real size; a separate
		// ID per image keeps the two waits independent.
		media.addImage(imagen, 24);
		try { media.waitForID(24); }
		catch (Exception e) {}
		// getImage returns an Image object without loading it, so this test passes even if the
		// resource can't be loaded.
		if (imagen!=null)
			botonEnviar.setIcon(new ImageIcon(imagen));
		botonEnviar.addActionListener(this);
		
		botonCancelar = new JButton ("Cerrar");
		imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource ("imgs/logout32x32.png"));
		media.addImage(imagen, 25);
		try { media.waitForID(25); }
		catch (Exception e) {}
		botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.setMnemonic(KeyEvent.VK_C); // Alt-C
		botonCancelar.addActionListener(this);
		
		panelBotton.add(botonEnviar);
		panelBotton.add(botonCancelar);
		
		getContentPane().add(panelInfo, BorderLayout.NORTH);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelBotton, BorderLayout.SOUTH);
		
		// Only the amount field gets the letter filter; the search field accepts any text.
		textMontoRecarga.addKeyListener(filtroLetras);
		
		setResizable(false);
		// Closing the window releases the dialog instead of just hiding it.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(ANCHO, ALTO);
		
		// On a 1366×768 screen this places the dialog at ((1366−500)/2, (768−370)/2) = (433, 199).
		setLocation((dimensionPantalla.width-ANCHO)/2,(dimensionPantalla.height-ALTO)/2);
		
		setTitle("Recarga de Saldo");
		// Made visible last so it appears with all its components and listeners already in place.
		setVisible(true);
		}
	}
