/*
 * Shows a non-modal dialog where the user types a title and a text and sends them as a message to
 * one of four recipients chosen by enviarTipo. The send button runs actionPerformed, which checks
 * both fields and then calls enviarMensaje. That method builds an XML request from the session and
 * serial of the owning FormaTaquilla plus the typed text, signs it, and posts it to the script
 * that matches enviarTipo before reading the reply. The dialog closes itself only on cancel or on
 * a successful reply, so a failed send leaves the typed message in place for another try.
 */
package formas;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;
import comun.InterfaceCallBack;
import comun.LimitarLongitudString;
import comun.LimitarLongitudStringTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import programa.Taquilla;

public class FormaEnviarMensaje extends JDialog 
                                implements ActionListener, InterfaceCallBack
{
  /**
   * Values for enviarTipo: the constructor switches on them to pick the window title, and
   * enviarMensaje switches on them to pick the server script.
   */
  public static final int MENSAJE_AL_SYSADMIN = 1;
  public static final int MENSAJE_AL_COMERCIALIZADOR = 2;
  public static final int MENSAJE_A_LA_BANCA = 3;
  public static final int MENSAJE_AL_DISTRIBUIDOR = 4;

  private static final long serialVersionUID = 820050626529439418L;
  /**
   * Owner window; enviarMensaje reads the session, serial and signature through its taquilla
   * field, so that field must be set before sending.
   */
  private FormaTaquilla formaTaquilla = null;  

  private JTextArea textAreaTexto;
  private JTextField textTitulo;
  private JLabel etiquetaTitulo;
  private JLabel etiquetaTexto;
  private JButton botonEnviar;
  private JButton botonCancelar;
  private MediaTracker media;

  /**
   * Recipient chosen at construction and fixed for the life of the dialog.
   */
  private int enviarTipo;

  public void actionPerformed(ActionEvent e)
  {
    if ( e.getSource() == this.botonCancelar )
    {
      this.dispose();
    }
    if ( e.getSource() == this.botonEnviar )
    {
      //Verificando el Titulo
      if ( this.textTitulo.getText().trim().length() == 0 )
      {
        Dialogo.dlgInformacion(this, "El Titulo no puede estar en Blanco");
        // Clearing the field drops whitespace-only input, which the trimmed check counted as
        // empty, so the user starts again from a blank field.
        this.textTitulo.setText("");
        this.textTitulo.requestFocus();
        
        // Returning keeps the dialog open and skips the text check and the send.
        return;
      }
      
      //Verificando Texto
      if ( this.textAreaTexto.getText().trim().length() == 0 )
      {
        Dialogo.dlgInformacion(this, "El Texto no puede estar en blanco");
        this.textAreaTexto.setText("");
        this.textAreaTexto.requestFocus();
        
        return;
      }
             
      this.enviarMensaje();
    }
  }
  

  private void enviarMensaje()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // La respuesta del servidor no debe resolver entidades externas
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      DOMImplementation impl = builder.getDOMImplementation();

      // A document with no root yet; the request element appended next becomes its root.
      Document documento = impl.createDocument(null, null, null);      
      
      Element nodoRequest = documento.createElement("request");
      documento.appendChild(nodoRequest);      
            
      Element nodoSession = documento.createElement("session");
      nodoRequest.appendChild(nodoSession);
      nodoSession.setTextContent(this.formaTaquilla.taquilla.recuperarSession());
      
      Element nodoVersion = documento.createElement("version");
      nodoRequest.appendChild(nodoVersion);
      nodoVersion.setTextContent(Taquilla.Version);
      
      Element nodoSerial = documento.createElement("serial");
      nodoRequest.appendChild(nodoSerial);
      nodoSerial.setTextContent(this.formaTaquilla.taquilla.recuperarSerial());
      
      Element nodoTitulo = documento.createElement("titulo");
      nodoRequest.appendChild(nodoTitulo);
      // Title and text are sent trimmed, the same values the blank checks in actionPerformed
      // looked at.
      nodoTitulo.setTextContent(this.textTitulo.getText().trim());
      
      Element nodoTexto = documento.createElement("texto");
      nodoRequest.appendChild(nodoTexto);
      nodoTexto.setTextContent(this.textAreaTexto.getText().trim());
            
      //Procesamos los datos en XML
      String s = HttpComm.procesarDatosXML(documento);      
      
      //Inicializando el Vector
      Vector<HttpParametro> parametros = new Vector<HttpParametro>();
      
      HttpParametro parametroSession = new HttpParametro("session", this.formaTaquilla.taquilla.recuperarSession() );
      HttpParametro parametroContenido = new HttpParametro("contenido", s);
      // The signature is computed from the exact string s that goes out as contenido, so both must
      // come from this one serialization of documento.
      HttpParametro parametroFirma = new HttpParametro("firma", this.formaTaquilla.taquilla.calcularFirma(s));
      
      parametros.add(parametroSession);
      parametros.add(parametroContenido);
      parametros.add(parametroFirma);
      
      //Enviando por WEB
      String respuesta = "";
      String script = "";
      
      // Picks the server script from the recipient type; for example, MENSAJE_A_LA_BANCA (3) posts
      // to mensaje_banca.php.
      switch ( this.enviarTipo )
      {
        case MENSAJE_AL_SYSADMIN:
             script = "mensaje_sysadmin.php";
             break;
        case MENSAJE_AL_COMERCIALIZADOR:
           script = "mensaje_comercializador.php";
             break;
        case MENSAJE_A_LA_BANCA:
             script = "mensaje_banca.php"; 
             break;
        case MENSAJE_AL_DISTRIBUIDOR:
           script = "mensaje_distribuidor.php"; 
             break;             
      }
            
      // Taquilla.Comprimido picks the gzip or the plain sender; both get the same URL-encoded
      // parameters.
      if ( Taquilla.Comprimido )
      {
        respuesta = HttpComm.enviarHttpGzip(script, HttpComm.procesarDatosURL(parametros));
      }else
      {
        respuesta = HttpComm.enviarHttp(script, HttpComm.procesarDatosURL(parametros));
      }    
           
      //Interpretando la respuesta 
      documento = builder.parse(new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1)));
      
      //Se verifica que no haya ocurrido un error
      int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
              
      // The reply's root element carries errno, mensaje and fatal, and errno 0 means success. If
      // errno is missing, getAttribute gives an empty string, parseInt throws, and the catch below
      // reports it as a connection failure.
      if ( errno != 0 )
      {
        Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
      
        // A non-zero fatal ends the whole application through System.exit after the user has seen
        // the server's message.
        if ( Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0 )
        {
          System.exit(0);
        }
        
        // A non-fatal error leaves the dialog open with the typed message intact.
        return;
      }
      
      // Only a success reply reaches this point and closes the dialog.
      Dialogo.dlgInformacion(this, "El Mensaje se envió con Exito");
      this.dispose();
    }catch( Exception e )
    {
      // Any exception in the method, whether from building the XML, the HTTP call, parsing the
      // reply or reading its numbers, ends here with the same message and leaves the dialog open.
      Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
    } 
  }

  /**
   * Builds the whole window and shows it before returning, so creating the object is enough to
   * open the dialog.
   */
  public FormaEnviarMensaje( FormaTaquilla formaTaquilla, int enviarTipo )
  {
    super(formaTaquilla);
    Dimension dimensionPantalla;

    int ANCHO = 500;
    int ALTO = 280;
    JPanel panelCenter;
    JPanel panelBotton;
    Image imagen;

    this.formaTaquilla = formaTaquilla;
    this.enviarTipo = enviarTipo;

    this.media = new MediaTracker(this);

    dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();
    this.getContentPane().setLayout(new BorderLayout());

    panelCenter = new JPanel();
    // With a null layout, every component is placed by its own setBounds, so positions must be
    // kept inside the 500 by 280 window by hand.
    panelCenter.setLayout(null);
    
    //Creando las Etiquetas
    this.etiquetaTitulo = new JLabel("Titulo : ");
    this.etiquetaTitulo.setBounds(20, 20, 100, 20);
    panelCenter.add(this.etiquetaTitulo);
    this.etiquetaTexto = new JLabel("Texto : ");
    this.etiquetaTexto.setBounds(20, 50, 100, 20);
    panelCenter.add(this.etiquetaTexto);
    
    //Creando el Campo de Titulo
    this.textTitulo = new JTextField("", 50);
    this.textTitulo.setBounds(120, 20, 340, 20);
    this.textTitulo.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    this.textTitulo.addKeyListener(new LimitarLongitudString(this.textTitulo, 50, null));
    panelCenter.add(this.textTitulo);
    
    //Creando Area de Texto
    this.textAreaTexto = new JTextArea("");
    this.textAreaTexto.setBounds(120, 50, 340, 120);
    this.textAreaTexto.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    this.textAreaTexto.setLineWrap(true);
    this.textAreaTexto.addKeyListener(new LimitarLongitudStringTextArea(this.textAreaTexto, 250, null));
    panelCenter.add(this.textAreaTexto);
    
    panelBotton = new JPanel(new FlowLayout());
    
    this.botonEnviar = new JButton("Enviar");
    imagen = Toolkit.getDefaultToolkit().
             getImage(this.getClass().getClassLoader().
             getResource("imgs/mensaje.png"));    
     
    media.addImage(imagen, 24);     

    // Blocks until the icon with id 24 has loaded, so the button gets a fully loaded image; any
    // exception from the wait is ignored.
    try{ media.waitForID(24); }catch(Exception e){}
    if (imagen != null )
    {
      this.botonEnviar.setIcon(new ImageIcon(imagen));
    }
    this.botonEnviar.setMnemonic(KeyEvent.VK_E);
    this.botonEnviar.addActionListener(this);    

    this.botonCancelar = new JButton("Cerrar");
    imagen = Toolkit.getDefaultToolkit().
             getImage(this.getClass().getClassLoader().
             getResource("imgs/logout32x32.png"));    
     
    media.addImage(imagen, 25);     

    try{ media.waitForID(25); }catch(Exception e){}
    this.botonCancelar.setIcon(new ImageIcon(imagen));
    this.botonCancelar.setMnemonic(KeyEvent.VK_C);    
    this.botonCancelar.addActionListener(this);

    panelBotton.add(this.botonEnviar);
    panelBotton.add(this.botonCancelar);

    this.getContentPane().add(panelCenter, BorderLayout.CENTER);
    this.getContentPane().add(panelBotton, BorderLayout.SOUTH);

    this.setResizable(false);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Centering example: on a 1366 by 768 screen the origin is ((1366 - 500) / 2, (768 - 280) / 2)
    // = (433, 244).
    this.setSize(ANCHO, ALTO);

    // def. el origen para centrar el frame
    this.setLocation((dimensionPantalla.width - ANCHO) / 2,
                     (dimensionPantalla.height - ALTO) / 2);
    
    switch ( this.enviarTipo )
    {
      case MENSAJE_AL_SYSADMIN:
                this.setTitle("Mensaje al SysAdmin");           
           break;
      case MENSAJE_AL_COMERCIALIZADOR:
                this.setTitle("Mensaje al Comercializador");
           break;
      case MENSAJE_A_LA_BANCA:
                this.setTitle("Mensaje a la Banca");
           break;
      case MENSAJE_AL_DISTRIBUIDOR:
                this.setTitle("Mensaje al Distribuidor");
           break;
    }
                 
    this.setVisible(true);
  }
  
  /**
   * Callback from InterfaceCallBack. A call with the title field moves focus back to it, and a
   * call with the text area acts like pressing Enviar, running the same checks and send; any other
   * component is ignored.
   */
  public void ejecutar(JComponent componente)
  {
      if ( componente.equals(this.textTitulo ))
      {
          this.textTitulo.requestFocus(); 
      }else
      if ( componente.equals(this.textAreaTexto))
      {              
        this.botonEnviar.doClick();        
      }    
  }
}
