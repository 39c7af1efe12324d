/*
 * Runs the login window of the Taquilla client and the server exchanges that follow it. The
 * constructor builds the form and pre-fills the identity from a local file. Pressing the enter
 * button runs actionPerformed, then index(), which fetches session values and builds the AES key,
 * then login(), which sends the credentials and opens FormaActualizacion. actualizar() later loads
 * the ticket office settings and catalogs into the shared Taquilla object and saves the user and
 * ticket office id to disk. Every request is an XML document posted as the "contenido" parameter,
 * compressed or plain depending on Taquilla.Comprimido, and every reply is checked through its
 * root errno attribute.
 */
package formas;

import comun.AES;
import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;
import comun.LimitarLongitudString;
import comun.MD5;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import modelo.Complemento;
import modelo.ComplementoDetalle;
import modelo.Grupo;
import modelo.Sorteo;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import programa.Taquilla;
import programa.VerificarConexionServidor;

public class FormaLogin extends JFrame implements ActionListener, InterfaceCallBack{

	private static final long serialVersionUID = -4358297169460770334L;
	/**
	 * Shared application state: it receives the session values, the AES key, permissions and
	 * catalogs, and is passed on to FormaActualizacion.
	 */
	private Taquilla taquilla					=null;
	
	private JTextField	textIdentidad;
	private JTextField  textTaquilla;
	private JPasswordField	textCredencial;
	private JLabel		etiquetaIdentidad;
	private JLabel		etiquetaCredencial;
	private JLabel		etiquetaTaquilla;
	private JLabel		etiquetaVersion;
	private JButton		botonIngresar;
	private JButton		botonSalir;
	/**
	 * Check icon that is added to the avance panel as each stage of actualizar() completes.
	 */
	private Image imagenAvance = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/check32x32.png"));
	private JPanel avance = new JPanel(); 
	/**
	 * Called back with the component a LimitarLongitudString listener is attached to. An identity
	 * field moves focus to the credential field, and a non-empty credential clicks botonIngresar,
	 * so the login runs from the keyboard. For the ticket office field, non-numeric text makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	@Override
	public void ejecutar (JComponent component) {
		if(component.equals(textIdentidad)) {
			textIdentidad.getText().equals("");
			textCredencial.requestFocus();
		}
		if(component.equals(textCredencial)) {
			if(textCredencial.getPassword().length == 0) {
				Dialogo.dlgInformacion(this, "Debe ingresar la credencial de acceso.");
				textCredencial.requestFocus();
				return;
			} else if(true) {
				botonIngresar.doClick();
			} else {
				textTaquilla.requestFocus();
			}						
		}
		if(component.equals(textTaquilla)) {
			if(textTaquilla.getText().equals("")) {
				Dialogo.dlgInformacion(this, "Debe ingresar el número de taquilla.");
				textTaquilla.requestFocus();
				return;
			} else if(Integer.parseInt(textTaquilla.getText().trim())==0) {
				Dialogo.dlgInformacion(this, "El número de taquilla debe ser mayor a cero.");
				textTaquilla.requestFocus();
				return;
			} else {
				botonIngresar.doClick();				
			}
		}
	}	

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==botonSalir) {
			System.exit(0);
		}
		
		if(e.getSource()==botonIngresar) {
			
			int digitos = textIdentidad.getText().trim().length();

			if(new String(textCredencial.getPassword()).trim().length()<5) {
				Dialogo.dlgInformacion(this, "La credencial debe tener al menos 5 caracteres");
				textCredencial.setText("");
				textCredencial.requestFocus();
				return;
			}

			//Cantidad de digitos
			digitos = 0;
			for(char c : textIdentidad.getText().trim().toCharArray()){
				if(!Character.isDigit(c)){
					break;
				}
				digitos++;
			}

			
			index();
		}
	}
	
	/**
	 * Performs the first exchange: it sends only the client version to parametros.php and fills
	 * the session values into taquilla, then derives the AES key that login() relies on. An empty
	 * reply shows a connection error. A non-zero errno shows the server message, and the process
	 * exits if the fatal attribute is also non-zero. Any exception, including a reply that fails
	 * to parse, ends in the generic connection dialog.
	 */
	private void index() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature set, parsing a reply that contains a DOCTYPE declaration throws,
			// and the exception goes to the catch at the end.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);

			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);

			String contenidoXml = HttpComm.procesarDatosXML(documento);

			Vector<HttpParametro> parametros = new Vector<HttpParametro>();			
			HttpParametro parametroContenido = new HttpParametro("contenido", contenidoXml);

			parametros.add(parametroContenido);
			String respuesta = "";
			if(Taquilla.Comprimido) {
				respuesta = HttpComm.enviarHttpGzip("parametros.php", HttpComm.procesarDatosURL(parametros));
			}else {
				respuesta = HttpComm.enviarHttp("parametros.php", HttpComm.procesarDatosURL(parametros));
			}
			// Re-creates the document so that the reply can be parsed into it. The parse below
			// replaces it anyway.
			documento = impl.createDocument(null, null, null);
			if(respuesta.equals("")) {
				Dialogo.dlgError(this, "Falló la conexión.");
			}else {
				// The reply string is turned back into ISO-8859-1 bytes before parsing, so
				// characters outside that charset do not survive.
				documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
				int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
				if(errno!=0) {
					Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
	
					int fatal = Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"));
					if(fatal!=0) {
						System.exit(0);
					}
					return;
				}
				NodeList list = documento.getDocumentElement().getChildNodes();
				
				// Scans only the direct children of the root element. Each known element name is
				// passed, trimmed, to its setter, and unknown names are ignored; a repeated
				// element overwrites the earlier value.
				for (int i = 0; i < list.getLength(); i++) {
					//session
					if("x0".equals(list.item(i).getNodeName())) {
						taquilla.establecerSession(list.item(i).getTextContent().trim());	
					}
					//E1
					if("x1".equals(list.item(i).getNodeName())) {
						taquilla.establecerE1(list.item(i).getTextContent().trim());
					}
					//D1
					if("x2".equals(list.item(i).getNodeName())) {
						taquilla.establecerD1(list.item(i).getTextContent().trim());	
					}
					//N1
					if("x3".equals(list.item(i).getNodeName())) {
						taquilla.establecerN1(list.item(i).getTextContent().trim());	
					}
					//E2
					if("x4".equals(list.item(i).getNodeName())) {
						taquilla.establecerE2(list.item(i).getTextContent().trim());	
					}
					//D2
					if("x5".equals(list.item(i).getNodeName())) {
						taquilla.establecerD2(list.item(i).getTextContent().trim());	
					}				
					//N2
					if("x6".equals(list.item(i).getNodeName())) {
						taquilla.establecerN2(list.item(i).getTextContent().trim());	
					}				
				}

				// Every value it uses must already be set, which is why it follows the loop. It
				// concatenates the stored values in a fixed order, with the session value
				// appearing twice, hashes the result, and keeps the 16 characters from index 7 up
				// to 23 as the AES key.
				String key = MD5.generar(taquilla.recuperarN2()+taquilla.recuperarD2()+taquilla.recuperarSession()+taquilla.recuperarE1()+taquilla.recuperarN1()+taquilla.recuperarSession()+taquilla.recuperarE2()+taquilla.recuperarD1()).substring(7,23);
				taquilla.aes = new AES(key);
				
				// login() runs only once taquilla.aes has been assigned.
				login();
			}
			
		} catch (Exception ex) {
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}		
		
	}	
	
	
	/**
	 * Sends the user, hashed credential, ticket office number and serial to login.php, together
	 * with a signature of the XML, a random value and the client's OS properties. On success it
	 * loads or downloads the language file, records the user, opens FormaActualizacion and closes
	 * this window. On an errno it clears the credential so the user can retry.
	 */
	private void login() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);

			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			String identidad = textIdentidad.getText().trim();
			String usuario = ""; 
			String ntaquilla = "";
			
			// Splits the identity into leading digits, which form the ticket office number, and
			// the rest, which is the user. "12JPEREZ" gives ntaquilla "12" and usuario "JPEREZ",
			// while "JPEREZ" gives an empty ntaquilla and the whole text as the user.
			for (char c : identidad.toCharArray()){
				if(!Character.isDigit(c)){
					break;
				}
				ntaquilla+=c;
			}
			usuario = identidad.substring(ntaquilla.length());
			
			Element nodoIdentidad = documento.createElement("identidad");
			nodoRequest.appendChild(nodoIdentidad);
			nodoIdentidad.setTextContent(usuario);

			Element nodoCredencial = documento.createElement("credencial");
			nodoRequest.appendChild(nodoCredencial);
			// Only the MD5 of the trimmed password is placed in the request.
			nodoCredencial.setTextContent(MD5.generar(new String(textCredencial.getPassword()).trim()));

			Element nodoTaquilla = documento.createElement("taquilla");
			nodoRequest.appendChild(nodoTaquilla);
			nodoTaquilla.setTextContent(ntaquilla);			

			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(taquilla.recuperarSerial());
			
			String contenidoXml = HttpComm.procesarDatosXML(documento);	
			String osName = System.getProperty("os.name");
			String osArch = System.getProperty("os.arch");
			String osVersion = System.getProperty("os.version");
			
			
			
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();			
			HttpParametro parametroSession = new HttpParametro("session", taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", contenidoXml);
			// The signature is computed over the exact XML string sent as contenido, so it has to
			// be built from the same contenidoXml.
			HttpParametro parametroFirma = new HttpParametro("firma", taquilla.calcularFirma(contenidoXml));
			// A new random number on each request, sent as "noche".
			HttpParametro noche = new HttpParametro("noche", Math.random()+"");
			HttpParametro parametroSistemaOperativo = new HttpParametro("so_nombre", osName);
			HttpParametro parametroSistemaArq = new HttpParametro("so_arq", osArch);
			HttpParametro parametroSistemaVersion = new HttpParametro("so_version", osVersion);
			HttpParametro parametroComercializadora= new HttpParametro("taq_comer", taquilla.recuperarComercializadoraId());
		
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);
			parametros.add(noche);
			parametros.add(parametroSistemaOperativo);
			parametros.add(parametroSistemaArq);
			parametros.add(parametroSistemaVersion);
			parametros.add(parametroComercializadora);
			
			
			
			String respuesta = "";
			if(Taquilla.Comprimido) {
				respuesta = HttpComm.enviarHttpGzip("login.php", HttpComm.procesarDatosURL(parametros));
			}else {
				respuesta = HttpComm.enviarHttp("login.php", HttpComm.procesarDatosURL(parametros));
			}
			
			// A separate connection check runs after login.php has already replied. If it returns
			// an empty string, the login reply is discarded and the method stops.
			VerificarConexionServidor ObjVerificador = new VerificarConexionServidor();
			String verificador = ObjVerificador.verificarConexion();
			/* Verifica que haya conexión disponible */
			if(verificador.equals("")) {
				Dialogo.dlgError(this, "Imposible conectarse al servidor. Revise su conexión a internet.");
				return;
			}
			
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			if(errno!=0) {				
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				textCredencial.setText("");
				textCredencial.requestFocus();
				// The fatal value is parsed here but does not stop the process. The window stays
				// open for another attempt.
				int fatal = Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"));
			} else {
				
				
				
				//Descarga de archivo
				Taquilla.idioma = documento.getDocumentElement().getAttribute("idioma");
				
				System.out.println("IDIOMA: "+Taquilla.idioma);
				
				if(!"".equals(Taquilla.idioma) && !"es_ES".equals(Taquilla.idioma)) {
					
					System.out.println("Otro Idioma. Descarga");

					File ficheroIdioma = new File(Taquilla.RUTA_INSTALACION_TAQUILLA+"/"+Taquilla.idioma+".txt");
					File carpetaIdioma = new File(Taquilla.RUTA_INSTALACION_TAQUILLA+"/");
					// Only a file placed directly in the installation folder is accepted. For
					// example, "en_US" resolves to <install>/en_US.txt, whose parent equals the
					// folder, while a value containing "../" normalizes to another parent and is
					// rejected.
					if(!archivoDentroDeCarpeta(carpetaIdioma, ficheroIdioma)) {
						System.out.println("Idioma no válido: "+Taquilla.idioma);
					} else if(!ficheroIdioma.exists()){
						URLConnection conn = null;
						try {
							conn = new URL("https://portal.example/juegos/taquilla/idioma/"+Taquilla.idioma+".txt").openConnection();
							conn.connect();

							System.out.println(Taquilla.RUTA_INSTALACION_TAQUILLA+"/"+Taquilla.idioma+".txt");
							InputStream entrada = conn.getInputStream();
							OutputStream salida = new FileOutputStream(Taquilla.RUTA_INSTALACION_TAQUILLA+"/"+Taquilla.idioma+".txt");
							int valor = 0;

							while (valor != -1) {
								valor = entrada.read();

								if (valor != -1) {
									salida.write(valor);
								}
							}

							salida.close();
							entrada.close();
						} catch (MalformedURLException e) {
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Each line is "search|#|replacement" and fills buscar and sustituye at
						// the same index. "Hola|#|Hello" as the first line sets buscar[0]="Hola"
						// and sustituye[0]="Hello". A line without the separator throws
						// ArrayIndexOutOfBoundsException, which is not an IOException, so it
						// reaches the outer catch and shows the connection error.
						try {
							FileReader lector = new FileReader(Taquilla.RUTA_INSTALACION_TAQUILLA+"/"+Taquilla.idioma+".txt");
							BufferedReader br = new BufferedReader(lector);
							String linea = br.readLine();
							int contador = 0;
							while(linea != null){
								String[] values = linea.split("\\|#\\|");
								taquilla.buscar[contador] = values[0];
								taquilla.sustituye[contador] = values[1];
								contador++;
								linea = br.readLine();
							}
							br.close();
							
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				}
				
				
				// Stores the untrimmed identity in upper case. escribirUsuarioTaquilla() later
				// writes this value to disk.
				Taquilla.USUARIO_CREDENCIAL = textIdentidad.getText().toUpperCase();
				
				new FormaActualizacion(taquilla);
				this.dispose();
			}
			
		} catch (Exception ex) {
			Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
		}		
		
		
	}
		
	/**
	 * Requests the ticket office configuration from actualizacion.php with the session, version,
	 * serial and signature. It copies the root attributes and the grupo, sorteo, complemento and
	 * complemento_detalle elements into taquilla, writes the local files and closes the window.
	 * Any exception shows a message and calls actualizar() again, so it keeps retrying until a
	 * reply is processed without error.
	 */
	public void actualizar() {
		avance.add(new JLabel(new ImageIcon(imagenAvance)));
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();
			Document documento = impl.createDocument(null, null, null);
			
			Element nodoRequest = documento.createElement("request");
			documento.appendChild(nodoRequest);

			Element nodoSession = documento.createElement("session");
			nodoRequest.appendChild(nodoSession);
			nodoSession.setTextContent(taquilla.recuperarSession());
			
			Element nodoVersion = documento.createElement("version");
			nodoRequest.appendChild(nodoVersion);
			nodoVersion.setTextContent(Taquilla.Version);
			
			Element nodoSerial = documento.createElement("serial");
			nodoRequest.appendChild(nodoSerial);
			nodoSerial.setTextContent(taquilla.recuperarSerial());
			
			String contenidoXml = HttpComm.procesarDatosXML(documento);
			Vector<HttpParametro> parametros = new Vector<HttpParametro>();			
			HttpParametro parametroSession = new HttpParametro("session", taquilla.recuperarSession());
			HttpParametro parametroContenido = new HttpParametro("contenido", contenidoXml);
			HttpParametro parametroFirma = new HttpParametro("firma", taquilla.calcularFirma(contenidoXml));
			parametros.add(parametroSession);
			parametros.add(parametroContenido);
			parametros.add(parametroFirma);

			String respuesta = "";
			
			System.out.println(parametros);
			
			if(Taquilla.Comprimido) {
				respuesta = HttpComm.enviarHttpGzip("actualizacion.php", HttpComm.procesarDatosURL(parametros));
			}else {
				respuesta = HttpComm.enviarHttp("actualizacion.php", HttpComm.procesarDatosURL(parametros));
			}
			
			if(respuesta.equals("")) {
				Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a Internet.");
				return;
			}
			// The reply is trimmed before parsing, because text before the XML declaration makes
			// the parse fail.
			respuesta=respuesta.trim();
			documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
			System.out.println(documento);
			int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
			
			if(errno!=0) {					
				Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
				
				int fatal = Integer.parseInt(documento.getDocumentElement().getAttribute("fatal"));
				if(fatal!=0) {
					System.exit(0);
				}
			} else {
                avance.add(new JLabel(new ImageIcon(imagenAvance)));
				
				SimpleDateFormat spf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Both timestamps must match "yyyy-MM-dd HH:mm:ss", for example "2024-01-31
				// 18:05:00". Any other form throws ParseException, which leads to the retry.
				taquilla.calendario.setTime(spf.parse(documento.getDocumentElement().getAttribute("timestamp")));	
				taquilla.actualizacion = spf.parse(documento.getDocumentElement().getAttribute("actualizacion"));
				
				// getAttribute returns "" for a missing attribute, and Integer.parseInt("")
				// throws, so each of these numeric attributes must be present or the whole update
				// retries.
				taquilla.agencia_id = Integer.parseInt(documento.getDocumentElement().getAttribute("agencia_id"));
				taquilla.agencia_descripcion = documento.getDocumentElement().getAttribute("agencia_descripcion");
				taquilla.lineas_abajo = Integer.parseInt(documento.getDocumentElement().getAttribute("lineas_abajo"));
				taquilla.fuente = Integer.parseInt(documento.getDocumentElement().getAttribute("fuente"));	
				taquilla.espacios_izquierda = Integer.parseInt(documento.getDocumentElement().getAttribute("espacios_izquierda"));
				
				// The flags are true only for the value 1. Any other number, such as 0 or 2, gives
				// false.
				taquilla.comprimir_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("comprimir_ticket"))==1;		
				taquilla.comprimir_impresora = Integer.parseInt(documento.getDocumentElement().getAttribute("comprimir_impresora"))==1;
				taquilla.anular_sin_validacion = Integer.parseInt(documento.getDocumentElement().getAttribute("anular_sin_validacion"))==1;
				taquilla.impresora_tipo = Integer.parseInt(documento.getDocumentElement().getAttribute("impresora_tipo"));
				taquilla.taquilla_id = Integer.parseInt(documento.getDocumentElement().getAttribute("taquilla_id"));
				taquilla.comercializador_id = Integer.parseInt(documento.getDocumentElement().getAttribute("comercializador_id"));		
				taquilla.permiso_capturar_pantalla = Integer.parseInt(documento.getDocumentElement().getAttribute("capturar_pantalla"))==1;				
				
				taquilla.comercializador_eslogan = documento.getDocumentElement().getAttribute("comercializador_eslogan");
				taquilla.ticket_correlativo_ultimo = Integer.parseInt(documento.getDocumentElement().getAttribute("ticket_correlativo_ultimo"));
				taquilla.ultimo_mensaje  = Integer.parseInt(documento.getDocumentElement().getAttribute("ultimo_mensaje"));
				
				taquilla.permiso_apuesta = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_apuesta"))==1;
				taquilla.permiso_anular = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_anular"))==1;
				taquilla.permiso_anular_ticket_incompleto = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_anular_ticket_incompleto"))==1;
				taquilla.permiso_pagar = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_pagar"))==1;
				taquilla.permiso_consultar = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_consultar"))==1;
				taquilla.permiso_analisis_diario = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_analisis_diario"))==1;
				taquilla.permiso_analisis_periodo = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_analisis_periodo"))==1;
				taquilla.permiso_cuadre_casa = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_cuadre_casa"))==1;
				taquilla.permiso_saldo = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_saldo"))==1;
				taquilla.permiso_resultado = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_resultado"))==1;
				taquilla.permiso_cambio_de_clave = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_cambio_de_clave"))==1;
				taquilla.permiso_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_ticket"))==1;
				taquilla.permiso_ticket_agencia = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_ticket_agencia"))==1;
				taquilla.permiso_ticket_ganadores_agencia = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_ticket_ganadores_agencia"))==1;
				taquilla.permiso_tickets = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_tickets"))==1;
				taquilla.permiso_verificar_ultimo_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_verificar_ultimo_ticket"))==1;
				taquilla.permiso_configurar_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_configurar_ticket"))==1;
				taquilla.permiso_copiar_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_copiar_ticket"))==1;
				taquilla.permiso_mensaje_listado = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_mensaje_listado"))==1;
				taquilla.permiso_mensaje_detalle = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_mensaje_detalle"))==1;
				
				taquilla.permiso_mensaje_sysadmin = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_mensaje_sysadmin"))==1;
				taquilla.permiso_mensaje_comercializador = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_mensaje_comercializador"))==1;
				taquilla.permiso_mensaje_banca = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_mensaje_banca"))==1;
				taquilla.permiso_mensaje_distribuidor = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_mensaje_distribuidor"))==1;
				

				
				
				// getElementsByTagName searches the whole document in document order, not just the
				// root's children. Each list is cleared first, so repeated calls replace the
				// catalogs instead of appending to them.
				NodeList list = documento.getElementsByTagName("grupo");
				
				taquilla.grupo.clear();
				avance.add(new JLabel(new ImageIcon(imagenAvance)));
				for (int i = 0; i < list.getLength(); i++) {
					NamedNodeMap atributos = list.item(i).getAttributes();
					Grupo grupo = new Grupo();
					// getNamedItem returns null for a missing attribute, so the getTextContent
					// call throws NullPointerException and the update retries.
					grupo.establecerGrupoId(Integer.parseInt(atributos.getNamedItem("grupo_id").getTextContent().trim()));
					grupo.establecerDescripcion(atributos.getNamedItem("descripcion").getTextContent().trim());
					taquilla.grupo.add(grupo);
				}
				
				taquilla.sorteo.clear();
				taquilla.sorteosTodos.clear();
				list = documento.getElementsByTagName("sorteo");			
				for (int i = 0; i < list.getLength(); i++) {
					NamedNodeMap atributos = list.item(i).getAttributes();
					Sorteo sorteo = new Sorteo();
					sorteo.establecerGrupoId(Integer.parseInt(atributos.getNamedItem("grupo_id").getTextContent().trim()));
					sorteo.establecerSorteoId(Integer.parseInt(atributos.getNamedItem("sorteo_id").getTextContent().trim()));
					sorteo.establecerHorario(Integer.parseInt(atributos.getNamedItem("horario").getTextContent().trim()));
					sorteo.establecerSorteoTipoId(Integer.parseInt(atributos.getNamedItem("sorteo_tipo_id").getTextContent().trim()));
					sorteo.establecerComplementoId(Integer.parseInt(atributos.getNamedItem("complemento_id").getTextContent().trim()));
					sorteo.establecerDescripcion(atributos.getNamedItem("descripcion").getTextContent().trim());
					sorteo.establecerAccesoRapido(atributos.getNamedItem("acceso_rapido").getTextContent().trim());
					sorteo.establecerHoraCierre(atributos.getNamedItem("hora_cierre").getTextContent().trim());
					sorteo.establecerApuestaMaxima(Float.parseFloat(atributos.getNamedItem("apuesta_maxima").getTextContent().trim()));
					sorteo.establecerApuestaMinima(Float.parseFloat(atributos.getNamedItem("apuesta_minima").getTextContent().trim()));
					taquilla.sorteo.add(sorteo);
					// The same Sorteo instance is added to both lists, so changing it through one
					// list is visible in the other.
					taquilla.sorteosTodos.add(sorteo);
				}
				
				taquilla.complemento.clear();
				list = documento.getElementsByTagName("complemento");
				for (int i = 0; i < list.getLength(); i++) {
					NamedNodeMap atributos = list.item(i).getAttributes();
					Complemento complemento = new Complemento();
					complemento.establecerComplementoId(Integer.parseInt(atributos.getNamedItem("complemento_id").getTextContent().trim()));
					complemento.establecerComplementoTipoId(Integer.parseInt(atributos.getNamedItem("complemento_tipo_id").getTextContent().trim()));
					complemento.establecerDescripcion(atributos.getNamedItem("descripcion").getTextContent().trim());
					taquilla.complemento.add(complemento);
				}
				
				taquilla.complemento_detalle.clear();
				list = documento.getElementsByTagName("complemento_detalle");
				for (int i = 0; i < list.getLength(); i++) {
					NamedNodeMap atributos = list.item(i).getAttributes();
					ComplementoDetalle complemento_detalle = new ComplementoDetalle();
					complemento_detalle.establecerComplementoId(Integer.parseInt(atributos.getNamedItem("complemento_id").getTextContent().trim()));
					complemento_detalle.establecerComplementoDetalleId(Integer.parseInt(atributos.getNamedItem("complemento_detalle_id").getTextContent().trim()));
					complemento_detalle.establecerDescripcion(atributos.getNamedItem("descripcion").getTextContent().trim());
					complemento_detalle.establecerDescripcionCorta(atributos.getNamedItem("descripcion_corta").getTextContent().trim());
					complemento_detalle.establecerNumero(atributos.getNamedItem("numero").getTextContent().trim());					
					taquilla.complemento_detalle.add(complemento_detalle);
				}			

				avance.add(new JLabel(new ImageIcon(imagenAvance)));
				// Both files are written only after every attribute and element has been parsed.
				// An IOException here also leads to the retry.
				escribirUsuarioTaquilla();
				escribirTaquillaID();
				this.dispose();
			}
			
		} catch (Exception ex) {
			Dialogo.dlgError(this, "Error de comunicación... Reintentando");

			actualizar();
		}		
		
		
	}
	
	/**
	 * Returns true only when the normalized absolute parent of archivo is exactly the normalized
	 * carpeta. A file in a subfolder or outside the folder gives false, and so does a path the
	 * platform cannot represent.
	 */
	private static boolean archivoDentroDeCarpeta(File carpeta, File archivo) {
		try {
			Path base = carpeta.toPath().toAbsolutePath().normalize();
			Path padre = archivo.toPath().toAbsolutePath().normalize().getParent();
			return padre != null && padre.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
	
	/**
	 * Opening a FileReader first makes a missing file raise FileNotFoundException before anything
	 * is written. When the file exists, it is then overwritten with USUARIO_CREDENCIAL alone,
	 * which the constructor reads back on the next start.
	 */
	public static void escribirUsuarioTaquilla() throws IOException {
		FileReader archivo = new FileReader(Taquilla.RUTA_ARCHIVO_USUARIO_CREDENCIAL);
		archivo.close();
		BufferedWriter escritor = new BufferedWriter(new FileWriter(Taquilla.RUTA_ARCHIVO_USUARIO_CREDENCIAL));
		escritor.write("");
		escritor.write(Taquilla.USUARIO_CREDENCIAL);
		escritor.close();
	}
	
	/**
	 * Overwrites the file with the id and tomar_captura joined by ";". An id of 45 gives "45;"
	 * followed by the tomar_captura value.
	 */
	public static void escribirTaquillaID() throws IOException {
		File fichero = new File(Taquilla.RUTA_ARCHIVO_TAQUILLA_ID);
		// Constructing the FileWriter already creates or truncates the file, so the exists() check
		// that follows normally finds it present.
		FileWriter fwriter = new FileWriter(Taquilla.RUTA_ARCHIVO_TAQUILLA_ID);
		if(!fichero.exists()){
			try {
				fichero.createNewFile();
			} catch (IOException e1) {
				System.out.println("No se pudo crear el archivo.");
				e1.printStackTrace();				
			}
		}
		
		BufferedWriter escritor = new BufferedWriter(fwriter);
		escritor.write("");
		escritor.write(Taquilla.taquilla_id+";"+Taquilla.tomar_captura);
		escritor.close();		
	}
	
	   /**
	    * Panel that waits for the logo to load through MediaTracker, so that the first paint can
	    * draw it.
	    */
	   public class PanelConLogo extends JPanel{

		    MediaTracker media= new MediaTracker(this);
			private static final long serialVersionUID = -6992510827516693875L;

			private Image logo = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/logo.png"));

			public PanelConLogo() {
			    media.addImage(logo, 23);
			    try {
				   media.waitForID(23);				    
			    }catch (InterruptedException e) {}
		   }
	
		   @Override
			public void paint(Graphics g) {
				if(logo!=null) {
					g.drawImage(logo, 90, 10, null);
					paintComponents(g);
				}
			}
		}
	   
	   
		
	
		/**
		 * Posts to verificador.php with the parameters held in parametros and returns the raw
		 * reply. If an exception occurs before a reply is assigned, it shows an error dialog and
		 * returns null.
		 */
		public String  verificarConexion2() {
			String  respuesta = null;
			
			
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				DOMImplementation impl = builder.getDOMImplementation();
				Document documento = impl.createDocument(null, null, null);
				
				Element nodoRequest = documento.createElement("request");
				documento.appendChild(nodoRequest);

				Element nodoSession = documento.createElement("session");
				nodoRequest.appendChild(nodoSession);
				nodoSession.setTextContent(taquilla.recuperarSession());
				
				Element nodoVersion = documento.createElement("version");
				nodoRequest.appendChild(nodoVersion);
				nodoVersion.setTextContent(Taquilla.Version);
				
				Element nodoSerial = documento.createElement("serial");
				nodoRequest.appendChild(nodoSerial);
				nodoSerial.setTextContent(taquilla.recuperarSerial());
				
				String contenidoXml = HttpComm.procesarDatosXML(documento);			
				Vector<HttpParametro> parametros = new Vector<HttpParametro>();			
				
				if(Taquilla.Comprimido) {
					respuesta = HttpComm.enviarHttpGzip("verificador.php", HttpComm.procesarDatosURL(parametros));
				}else {
					respuesta = HttpComm.enviarHttp("verificador.php", HttpComm.procesarDatosURL(parametros));
				}

			} catch (Exception ex) {
				Dialogo.dlgError(this, "Ocurrio un error al verificar la conexión al servidor.");
			}		
			
			return respuesta;
		}
	   
	   
	   
	   
	   private void establecerInformacionTaquilla () {}

	/**
	 * Lays out the form with absolute positions inside a 440x380 window. ANCHO/2-400/2 puts the
	 * version label at x=20, ALTO-140 puts the identity row at y=240, and ANCHO/2+184/2 puts the
	 * button at x=312. Each image is loaded through the MediaTracker before it is used.
	 */
	public FormaLogin(Taquilla taquilla) {
		this.taquilla 						= taquilla;

		Dimension dimensionPantalla 		= Toolkit.getDefaultToolkit().getScreenSize();
		MediaTracker media					= new MediaTracker(this);

		setTitle(Taquilla.TituloAplicacion);
		
		int ANCHO = 440;
		int ALTO = 380;
		
			getContentPane().setLayout(new BorderLayout());
			
			PanelConLogo panelCenter = new PanelConLogo();
			panelCenter.setLayout(null);

			etiquetaVersion = new JLabel(Taquilla.TituloVersion);
			etiquetaVersion.setBounds(ANCHO/2-400/2, ALTO-180, 450, 20);
			etiquetaVersion.setFont(new Font("Arial",Font.BOLD,14));
			panelCenter.add(etiquetaVersion);
	
			Image imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/user.png"));
			media.addImage(imagen, 240);
			try {
				media.waitForID(240);				    
			} catch (Exception ex) {}
			if(imagen!=null) {
				etiquetaIdentidad = new JLabel(new ImageIcon(imagen));
			}
			etiquetaIdentidad.setBounds(ANCHO/2-380/2, ALTO-140, 35, 35);
			panelCenter.add(etiquetaIdentidad);	
			
			imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/key.png"));
			media.addImage(imagen, 240);
			try {
				media.waitForID(240);				    
			} catch (Exception ex) {}
			if(imagen!=null) {
				etiquetaCredencial = new JLabel(new ImageIcon(imagen));
			}
			etiquetaCredencial.setBounds(ANCHO/2-380/2, ALTO-100, 35, 35);
			panelCenter.add(etiquetaCredencial);
			
				
			textIdentidad = new JTextField("",25);
			textIdentidad.setBounds(ANCHO/2-300/2, ALTO-140, 240, 32);
			textIdentidad.setFont(new Font("Arial",Font.BOLD,14));
			textIdentidad.setHorizontalAlignment(JTextField.CENTER);
			// Limits the identity to 25 characters and registers this form as the callback that
			// ejecutar() serves.
			textIdentidad.addKeyListener(new LimitarLongitudString(textIdentidad, 25, this));
			panelCenter.add(textIdentidad);
			
			textCredencial = new JPasswordField("",25);
			textCredencial.setBounds(ANCHO/2-300/2, ALTO-100, 240, 32);
			textCredencial.setFont(new Font("Arial",Font.BOLD,14));
			textCredencial.setHorizontalAlignment(JTextField.CENTER);
			textCredencial.addKeyListener(new LimitarLongitudString(textCredencial, 25, this));
			panelCenter.add(textCredencial);

			
			botonIngresar = new JButton();
			imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/acceso.png"));
			media.addImage(imagen, 24);
			try {
				media.waitForID(24);				    
			} catch (Exception ex) {}
			if(imagen!=null) {
				botonIngresar.setIcon(new ImageIcon(imagen));
			}			
			botonIngresar.setMnemonic(KeyEvent.VK_I);
			botonIngresar.addActionListener(this);
			botonIngresar.setBounds(ANCHO/2+184/2, ALTO-140, 74, 74);
			panelCenter.add(botonIngresar);			

			getContentPane().add(panelCenter,BorderLayout.CENTER);

			imagen = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/key.png"));
			media.addImage(imagen, 26);
			try {
				media.waitForID(26);				    
			} catch (Exception ex) {}	
			setIconImage(imagen);
			
			// Pre-fills the identity from the saved user file. A missing file is created empty, so
			// later runs and escribirUsuarioTaquilla() can find it.
			try {
				leerUsuarioTaquilla(Taquilla.RUTA_ARCHIVO_USUARIO_CREDENCIAL);
			} catch (FileNotFoundException e) {
				File fichero = new File(Taquilla.RUTA_ARCHIVO_USUARIO_CREDENCIAL);
				try {
					fichero.createNewFile();
				} catch (IOException e1) {
					System.out.println("No se pudo crear el archivo.");
					e1.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Puts focus on the identity field when it is empty, or on the credential field when
			// the identity was pre-filled. The same logic runs again after setVisible, because a
			// focus request on a frame that is not yet shown may not take effect.
			if(textIdentidad.getText().equals("")) {
				textIdentidad.requestFocus();
				textIdentidad.setCaretPosition(textIdentidad.getText().length());
			}else {
				textCredencial.requestFocus();
				textCredencial.setCaretPosition(textCredencial.getText().length());
			}
		
			setResizable(false);
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			setSize(ANCHO, ALTO);
			setLocation((dimensionPantalla.width - ANCHO) / 2, (dimensionPantalla.height - ALTO) / 2);
			setVisible(true);
	
			if(textIdentidad.getText().equals("")) {
				textIdentidad.requestFocus();
				textIdentidad.setCaretPosition(textIdentidad.getText().length());
			}else {
				textCredencial.requestFocus();
				textCredencial.setCaretPosition(textCredencial.getText().length());
			}
	}
	
	/**
	 * Each line replaces the identity text, so the last line of the file wins. For example, a file
	 * holding "12JPEREZ" fills the field and sets USUARIO_CREDENCIAL to "12JPEREZ". An empty file
	 * leaves both unchanged.
	 */
	void leerUsuarioTaquilla(String archivo) throws FileNotFoundException, IOException {
	    String usuario_credencial;
	    FileReader lectorArchivo = new FileReader(archivo);
	    BufferedReader lectorLineas = new BufferedReader(lectorArchivo);
	     
	    while((usuario_credencial = lectorLineas.readLine()) != null){
			textIdentidad.setText(usuario_credencial);
			Taquilla.USUARIO_CREDENCIAL = usuario_credencial.toUpperCase();
		}
		lectorLineas.close();
	}	
}
