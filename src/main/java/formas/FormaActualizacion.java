/*
 * Shows a fixed-size splash window with an animated progress bar while it exchanges a signed XML
 * request with the server, then loads the reply into the shared Taquilla object and hands over to
 * the main form. The constructor builds and shows the window, and the windowOpened handler starts
 * a SwingWorker that runs actualizar. actualizar sends the session, version and serial, and checks
 * the reply's errno. It then copies the root attributes into Taquilla fields and refills the
 * group, draw, complement and complement-detail lists from child elements. On success it schedules
 * FormaTaquilla on the event thread, writes two local files through the static writers and
 * disposes the splash.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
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

public class FormaActualizacion extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 822112440909917988L;
	/**
	 * Shared state object: actualizar reads the session, serial and transport flag from it, then
	 * writes every parsed setting and list back into it before the same instance is passed to
	 * FormaTaquilla.
	 */
	private Taquilla taquilla;
	private JButton botonCancelar;
	private Timer timerActualizar;
	private JLabel etiquetaVersion;
	private JProgressBar current;
	
	public FormaActualizacion(Taquilla taquilla)
	{
		// Blocks the constructor until each image is fully loaded, so the logo label and the frame
		// icon are built from complete images; an interrupt only ends the wait early and is
		// ignored.
		MediaTracker media = new MediaTracker(this);
		JLabel mensaje;
		JPanel panelCenter;
		Image image;
		JLabel logo;
		this.taquilla = taquilla;
		Dimension dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();
		getContentPane().setLayout(new BorderLayout());
		final int ANCHO = 460;
		final int ALTO = 380;
		// With a null layout, every child below is placed only by its setBounds call, in pixels
		// inside the 460x380 frame.
		panelCenter = new JPanel(null);

		//LOGO
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/logo.png"));
		media.addImage(image,235);
		try { media.waitForID(235); } catch (InterruptedException e1) {}
		logo = new JLabel(new ImageIcon(image));
		logo.setBounds(10, -120, 450, 450);
		panelCenter.add(logo);

		// Versión y copyright
		etiquetaVersion = new JLabel(Taquilla.TituloVersion);
		etiquetaVersion.setFont(new Font("Arial", Font.BOLD, 14));
		etiquetaVersion.setBounds(60, 200, 450, 30);
		panelCenter.add(etiquetaVersion);
		
		// Set to indeterminate at once and never switched back, so the bar only shows that the
		// worker is busy and the 0..2000 range is not displayed.
		current = new JProgressBar(0, 2000);
		current.setBounds(60, 240, 330, 30);
		current.setIndeterminate(true);
		current.setStringPainted(false);
		
		panelCenter.add(current);
		
		
		// ACTUALIZANDO ...
		mensaje = new JLabel(taquilla.Traduce("Actualizando por favor espere..."));
		mensaje.setBounds(60, 280, 330, 30);
		panelCenter.add(mensaje);
		
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/key.png"));
		media.addImage(image,25);
		try { media.waitForID(25); } catch (InterruptedException e1) {}

		
		setIconImage(image);
		setTitle("by Loteria Ejemplo");
		addWindowListener(new WindowAdapter() {public void windowOpened(WindowEvent e)
		{
			// The exchange runs on a SwingWorker once the window is shown, so the indeterminate
			// progress bar keeps animating while the request blocks. Everything actualizar() does
			// after that runs off the event thread, except building the next form.
			SwingWorker sw1=new SwingWorker()
	 	{

			protected Object doInBackground() throws Exception {
				actualizar();
				return null;
			}};
			
	 	sw1.execute();
			
		}});
		
		setResizable(false);
		// Closing the splash ends the whole process, even while the worker is still waiting on the
		// server.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(ANCHO, ALTO);
		// Centers the frame: on a 1920x1080 screen, x = (1920-460)/2 = 730 and y = (1080-380)/2 =
		// 350.
		setLocation((dimensionPantalla.width-ANCHO) / 2, (dimensionPantalla.height-ALTO) / 2);
		// Showing the frame fires windowOpened, and that event is what starts the exchange.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
	}
	
	public void actualizar()
	{
		try
		{
			
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// La respuesta del servidor no necesita DOCTYPE ni entidades externas
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// The same builder creates the outgoing request here and later parses the server's reply.
		DocumentBuilder builder = factory.newDocumentBuilder();
		DOMImplementation impl = builder.getDOMImplementation();
		// With all-null arguments this gives an empty document with no root, so the request
		// element appended next becomes the root.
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
		
		// The serialized request string is used both as the contenido parameter and as the input
		// to calcularFirma, so the signature covers exactly the text that is sent.
		String s = HttpComm.procesarDatosXML(documento);
		Vector<HttpParametro> parametros = new Vector<HttpParametro>();
		HttpParametro parametroSession = new HttpParametro("session", taquilla.recuperarSession());
		HttpParametro parametroContenido = new HttpParametro("contenido", s);
		HttpParametro parametroFirma = new HttpParametro("firma", taquilla.calcularFirma(s));
		parametros.add(parametroSession);
		parametros.add(parametroContenido);
		parametros.add(parametroFirma);
		String respuesta = "";
	    // Comprimido only picks the gzip transport; both branches send the same three parameters
	    // to the same script.
	    if(taquilla.Comprimido)
	    {
	    	respuesta = HttpComm.enviarHttpGzip("actualizacion.php", HttpComm.procesarDatosURL(parametros));
	    }
	    else
	    {
	    	respuesta = HttpComm.enviarHttp("actualizacion.php", HttpComm.procesarDatosURL(parametros));
	    }
			// An empty reply shows a link error and returns without retrying and without
			// disposing, so the splash stays open until the user closes it, which exits.
			if (respuesta.equals(""))
			{
				Dialogo.dlgError(this, "Problemas con el enlace. Verifique su conexión a Internet.");
				return;
			}
			respuesta = respuesta.trim();
		
		// ISO_8859_1 gives back the bytes as they arrived, so the parser reads them in the
		// encoding the reply declares.
		documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
		System.out.println(documento);
		// getAttribute returns an empty string for a missing attribute, so a reply with no errno
		// makes parseInt throw and goes to the retry in the catch; errno 0 continues, and any
		// other value shows the server's mensaje.
		int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
		if (errno != 0)
		{
			// El servidor reportó un error
			Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
			// A nonzero fatal ends the process after the dialog. Zero returns and leaves the
			// splash open, as with an empty reply. A missing or non-numeric fatal throws and is
			// retried.
			if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0)
				System.exit(0);
			return;
		}
		// timestamp and actualizacion must both match this year-month-day, 24-hour time pattern;
		// parse throws otherwise and the whole exchange is retried.
		SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		taquilla.calendario.setTime(spf.parse(documento.getDocumentElement().getAttribute("timestamp")));
		taquilla.actualizacion = spf.parse(documento.getDocumentElement().getAttribute("actualizacion"));
		// Each integer attribute must be present and numeric. The fields are assigned in order, so
		// a bad value partway through leaves the earlier Taquilla fields already overwritten when
		// the catch restarts.
		taquilla.agencia_id = Integer.parseInt(documento.getDocumentElement().getAttribute("agencia_id"));
		taquilla.agencia_descripcion = documento.getDocumentElement().getAttribute("agencia_descripcion");
		taquilla.lineas_abajo = Integer.parseInt(documento.getDocumentElement().getAttribute("lineas_abajo"));
		taquilla.fuente = Integer.parseInt(documento.getDocumentElement().getAttribute("fuente"));
		taquilla.espacios_izquierda = Integer.parseInt(documento.getDocumentElement().getAttribute("espacios_izquierda"));
		// Flags are true only for the exact value 1: "1" gives true, while "0" or "2" give false
		// and a non-number throws.
		taquilla.comprimir_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("comprimir_ticket")) == 1;
		taquilla.comprimir_impresora = Integer.parseInt(documento.getDocumentElement().getAttribute("comprimir_impresora")) == 1;
		taquilla.anular_sin_validacion = Integer.parseInt(documento.getDocumentElement().getAttribute("anular_sin_validacion")) == 1;
		taquilla.impresora_tipo = Integer.parseInt(documento.getDocumentElement().getAttribute("impresora_tipo"));
		taquilla.taquilla_id = Integer.parseInt(documento.getDocumentElement().getAttribute("taquilla_id"));
		taquilla.comercializador_id = Integer.parseInt(documento.getDocumentElement().getAttribute("comercializador_id"));
		taquilla.permiso_capturar_pantalla = Integer.parseInt(documento.getDocumentElement().getAttribute("capturar_pantalla")) == 1;		
		taquilla.comercializador_eslogan = documento.getDocumentElement().getAttribute("comercializador_eslogan");
		taquilla.ticket_correlativo_ultimo = Integer.parseInt(documento.getDocumentElement().getAttribute("ticket_correlativo_ultimo"));
		taquilla.ultimo_mensaje = Integer.parseInt(documento.getDocumentElement().getAttribute("ultimo_mensaje"));
		taquilla.permiso_apuesta = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_apuesta")) == 1;
		taquilla.permiso_anular = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_anular")) == 1;
		taquilla.permiso_anular_ticket_incompleto = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_anular_ticket_incompleto")) == 1;
		taquilla.permiso_pagar = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_pagar")) == 1;
		taquilla.permiso_consultar = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_consultar")) == 1;
		taquilla.permiso_analisis_diario = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_analisis_diario")) == 1;
		taquilla.permiso_analisis_periodo = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_analisis_periodo")) == 1;
		taquilla.permiso_cuadre_casa = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_cuadre_casa")) == 1;
		taquilla.permiso_saldo = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_saldo")) == 1;
		taquilla.permiso_resultado = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_resultado")) == 1;
		taquilla.permiso_cambio_de_clave = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_cambio_de_clave")) == 1;
		taquilla.permiso_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_ticket")) == 1;
		taquilla.permiso_ticket_agencia = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_ticket_agencia")) == 1;
		taquilla.permiso_ticket_ganadores_agencia = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_ticket_ganadores_agencia")) == 1;
		taquilla.permiso_tickets = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_tickets")) == 1;
		taquilla.permiso_verificar_ultimo_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_verificar_ultimo_ticket")) == 1;
		taquilla.permiso_configurar_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_configurar_ticket")) == 1;
		taquilla.permiso_copiar_ticket = Integer.parseInt(documento.getDocumentElement().getAttribute("permiso_copiar_ticket")) == 1;
		taquilla.permiso_mensaje_listado = Integer.parseInt(documento.getDocumentElement().getAttribute(("permiso_mensaje_listado"))) == 1;
		taquilla.permiso_mensaje_detalle = Integer.parseInt(documento.getDocumentElement().getAttribute(("permiso_mensaje_detalle"))) == 1;
		taquilla.permiso_mensaje_sysadmin = Integer.parseInt(documento.getDocumentElement().getAttribute(("permiso_mensaje_sysadmin"))) == 1;
		taquilla.permiso_mensaje_comercializador = Integer.parseInt(documento.getDocumentElement().getAttribute(("permiso_mensaje_comercializador"))) == 1;
		taquilla.permiso_mensaje_banca = Integer.parseInt(documento.getDocumentElement().getAttribute(("permiso_mensaje_banca"))) == 1;
		taquilla.permiso_mensaje_distribuidor = Integer.parseInt(documento.getDocumentElement().getAttribute(("permiso_mensaje_distribuidor"))) == 1;
		
		// getElementsByTagName collects matching elements at any depth in document order; the list
		// is cleared first so a retried exchange does not append duplicates.
		NodeList list = documento.getElementsByTagName("grupo");
		taquilla.grupo.clear();
		for (int i = 0; i < list.getLength(); i++)
		{
			NamedNodeMap atributos = list.item(i).getAttributes();
			Grupo grupo = new Grupo();
			// getNamedItem returns null for a missing attribute, so an element lacking any of the
			// read attributes throws here and restarts the exchange.
			grupo.establecerGrupoId(Integer.parseInt(atributos.getNamedItem("grupo_id").getTextContent().trim()));
			grupo.establecerDescripcion(atributos.getNamedItem("descripcion").getTextContent().trim());
			taquilla.grupo.add(grupo);
		}
		
		// Both draw lists are emptied together, and each new Sorteo object is added to both, so
		// after loading they hold the same objects in the same order.
		taquilla.sorteo.clear();
		taquilla.sorteosTodos.clear();
		list = documento.getElementsByTagName("sorteo");
		for (int i = 0; i < list.getLength(); i++)
		{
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
			// The bet limits are parsed as float, so a decimal value such as 10.5 is accepted
			// where the integer attributes would throw.
			sorteo.establecerApuestaMaxima(Float.parseFloat(atributos.getNamedItem("apuesta_maxima").getTextContent().trim()));
			sorteo.establecerApuestaMinima(Float.parseFloat(atributos.getNamedItem("apuesta_minima").getTextContent().trim()));
			taquilla.sorteo.add(sorteo);
			taquilla.sorteosTodos.add(sorteo);
		}

		taquilla.complemento.clear();
		list = documento.getElementsByTagName("complemento");
		for (int i = 0; i < list.getLength(); i++)
		{
			NamedNodeMap atributos = list.item(i).getAttributes();
			Complemento complemento = new Complemento();
			complemento.establecerComplementoId(Integer.parseInt(atributos.getNamedItem("complemento_id").getTextContent().trim()));
			complemento.establecerComplementoTipoId(Integer.parseInt(atributos.getNamedItem("complemento_tipo_id").getTextContent().trim()));
			complemento.establecerDescripcion(atributos.getNamedItem("descripcion").getTextContent().trim());
			taquilla.complemento.add(complemento);
			System.out.println(complemento.recuperarDescripcion());
		}
		taquilla.complemento_detalle.clear();
		// Details refer to their complement only through complemento_id; nothing here checks that
		// a complemento with that id was read.
		list = documento.getElementsByTagName("complemento_detalle");
		for (int i = 0; i < list.getLength(); i++)
		{
			NamedNodeMap atributos = list.item(i).getAttributes();
			ComplementoDetalle complemento_detalle = new ComplementoDetalle();
			complemento_detalle.establecerComplementoId(Integer.parseInt(atributos.getNamedItem("complemento_id").getTextContent().trim()));
			complemento_detalle.establecerComplementoDetalleId(Integer.parseInt(atributos.getNamedItem("complemento_detalle_id").getTextContent().trim()));
			complemento_detalle.establecerDescripcion(atributos.getNamedItem("descripcion").getTextContent().trim());
			complemento_detalle.establecerDescripcionCorta(atributos.getNamedItem("descripcion_corta").getTextContent().trim());
			complemento_detalle.establecerNumero(atributos.getNamedItem("numero").getTextContent().trim());
			taquilla.complemento_detalle.add(complemento_detalle);
		}
		// The main window is built on the event thread, before the two files are written. A failed
		// write is only printed: the exchange is not run again while that window exists.
		SwingUtilities.invokeLater(() -> new FormaTaquilla(taquilla));
		try
		{
			escribirUsuarioTaquilla();
			escribirTaquillaID();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// dispose closes the splash without going through EXIT_ON_CLOSE, which applies only when
		// the user closes the window.
		dispose();}
		catch(Exception ex)
		{
			Dialogo.dlgError(this, "Error de comunicación... Reintentando");
			// Every exception in the block above, whether from parsing, a missing attribute or a
			// number format, lands here and restarts the whole exchange. It
			// does so by calling itself on the same worker thread, after the user closes the error
			// dialog.
			actualizar();
		}
	}
	
	
	/**
	 * Replaces the credentials file's content with Taquilla.USUARIO_CREDENCIAL, and only if the
	 * file already exists.
	 */
	public static void escribirUsuarioTaquilla() throws IOException
	{
		// Falla si el archivo de credenciales no existe
		new FileReader(Taquilla.RUTA_ARCHIVO_USUARIO_CREDENCIAL).close();
		// FileWriter truncates before writing, so the old content is replaced, not appended to. A
		// missing file has already thrown from the reader above, and actualizar catches that and
		// only prints it.
		BufferedWriter bw = new BufferedWriter(new FileWriter(Taquilla.RUTA_ARCHIVO_USUARIO_CREDENCIAL));
		bw.write("");
		bw.write(Taquilla.USUARIO_CREDENCIAL);
		
		bw.close();
	}
	
	/**
	 * Writes the ticket-office id and the capture flag as one line joined by a semicolon; for
	 * example, id 15 gives "15;" followed by the text of tomar_captura.
	 */
	public static void escribirTaquillaID() throws IOException
	{
	    File fichero = new File(Taquilla.RUTA_ARCHIVO_TAQUILLA_ID);
	    
	    // Opening the FileWriter creates or truncates the file, so after this point the file holds
	    // only the line written below.
	    FileWriter ficheroWriter = new FileWriter(Taquilla.RUTA_ARCHIVO_TAQUILLA_ID);
	    
	    if (!fichero.exists()) {
	        
	        try {
				fichero.createNewFile();
			} catch (IOException e1) {
				System.out.println("No se pudo crear el archivo.");
				e1.printStackTrace();
			}
	    }
		BufferedWriter bw = new BufferedWriter(ficheroWriter);
		bw.write("");
		// taquilla_id is read through the class here, so it is the same static field that
		// actualizar has just set from the reply.
		bw.write(String.valueOf(Taquilla.taquilla_id)+";"+String.valueOf(Taquilla.tomar_captura));
		
		bw.close();
	}
  
}
