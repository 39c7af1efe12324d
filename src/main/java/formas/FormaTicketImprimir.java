/*
 * Shows the result of a ticket sale in a dialog with three cards (approved ticket, rejected bets,
 * winning bets) and prints, records, voids or re-sends it. The constructors store the texts and
 * flags and then call Inicializar, which builds each pane, shows the dialog and registers a window
 * listener. When the window opens, that listener either prints the ticket at once or records its
 * correlative number, unless the ticket is a copy or has incomplete bets. Button clicks reach
 * actionPerformed, which routes to printing, to voiding through anular_ticket_incompleto.php, or
 * to re-sending through reenviarSMS.php. Both server calls send a signed XML request and read an
 * errno reply.
 */
package formas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import comun.Dialogo;
import comun.HttpComm;
import comun.HttpParametro;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import programa.CSVManager;
import programa.Taquilla;

/**
 * Acts as its own listener for every button and radio, so actionPerformed tells them apart by
 * event source.
 */
public class FormaTicketImprimir
  extends JDialog
  implements ActionListener
{
  private static final long serialVersionUID = -2580012125910304165L;
  private JButton botonAnular;
  private JButton botonImprimir;
  private JButton botonCancelar;
  private JButton botonReenviar;
  /**
   * Pane whose text goes to the printer; it holds the real validation code and the QR label, while
   * textAreaTicketMostrar holds the masked on-screen copy.
   */
  JTextPane textAreaTicket;
  private JTextArea textAreaTicketRechazado;
  private JTextArea textAreaTicketGanador;
  private JTextArea textAreaTicketRechazadoMostrar;
  private JTextArea textAreaTicketGanadorMostrar;
  JTextPane textAreaTicketMostrar;
  private JScrollPane scrollPanelTicket;
  private JScrollPane scrollPanelTicketRechazado;
  private JScrollPane scrollPanelTicketGanador;
  private ButtonGroup group;
  private JPanel panelTab;
  private JPanel panelTop;
  private JRadioButton radioApuestasAprobadas;
  private JRadioButton radioApuestasRechazadas;
  private JRadioButton radioApuestasGanadoras;
  /**
   * Approved-ticket text from the server; Inicializar rewrites it in place, first turning
   * line-break markup into CRLF and then, outside type 6, replacing #CODIGO# with the validation
   * code.
   */
  private String textTicket;
  private String textTicketRechazado;
  private String textTicketGanador;
  /**
   * Validation code that is printed, drawn on type 6 images, encoded as the QR and sent as the
   * codigo element in both server requests.
   */
  private String textCodigoValidacion;
  private FormaTaquilla formaTaquilla;
  /**
   * Non-zero means some bets were rejected; that switches the opening card to INCOMPLETA, keeps
   * Anular visible and makes imprimir print the approved pane without looking at the radios.
   */
  private int cantidad_apuesta_incompleta;
  private int ticket_correlativo;
  /**
   * True for a reprint: the radios stay enabled, and printing never updates the stored last
   * correlative.
   */
  private boolean copia;
  /**
   * Only the constructor that takes the sms flag sets this; the others leave it false, so Reenviar
   * Mensaje is not added to the button bar.
   */
  private boolean reenviarSMS;
  public int ticketID;
  private CSVManager csv = new CSVManager();
  /**
   * Copied from the taquilla in Inicializar; the value 6 selects the image ticket built from
   * comma-separated fields, and any other value selects the text ticket with a QR code.
   */
  private int complemento_tipo = 0;
  /**
   * Static, so it is shared by every instance; only the JFrame constructor assigns it, and the
   * JDialog constructors see whatever the last JFrame-built dialog left, or the empty string if
   * none has run yet.
   */
  private static String cedula_cliente_global = "";
  /**
   * Set by crearCodigoQR; it stays null if encoding fails before any earlier success.
   */
  private BufferedImage qrCodeImage;
  
  
  /**
   * Encodes qrCodeData as a size-by-size QR matrix, crops it through toBufferedImage, keeps it in
   * qrCodeImage and also saves it as codigo_qr.png in the working directory, overwriting any
   * earlier file.
   */
  public void crearCodigoQR(String qrCodeData, int size) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.ERROR_CORRECTION, 1);
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			BitMatrix bitMatrix = qrCodeWriter.encode(qrCodeData, BarcodeFormat.QR_CODE, size, size);

			qrCodeImage = toBufferedImage(bitMatrix);
			// guardar la imagen qr en la carpeta local como png
			String nombreArchivo = "codigo_qr.png";
			File archivoDestino = new File("./", nombreArchivo);

			try {
				// A failed write is only printed; qrCodeImage is already set, so the dialog still
				// shows the code.
				ImageIO.write(qrCodeImage, "png", archivoDestino);
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.print(qrCodeImage);

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

  // Convert BitMatrix to BufferedImage
	public static BufferedImage toBufferedImage(BitMatrix bitMatrix) {
		// Paints each module of the matrix black or white pixel by pixel, then cuts a fixed band
		// off every edge to trim the white border.
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();

		int margenASuprimir = 30; // Ajusta según sea necesario

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, bitMatrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
			}
		}
		// Worked example: the 200-pixel matrix requested by Inicializar becomes 200 minus 60, that
		// is 140 by 140 pixels. A matrix 60 pixels wide or less leaves no positive width, and
		// getSubimage throws.
		image = image.getSubimage(margenASuprimir, margenASuprimir, image.getWidth() - 2 * margenASuprimir,
				image.getHeight() - 2 * margenASuprimir);
		return image;
	}
	

  /**
   * The checks are not chained with else, but each source matches at most one branch, so only one
   * action runs per event.
   */
  public void actionPerformed(ActionEvent e)
  {
    // When voiding succeeds, anularTicketIncompleto disposes the dialog itself; on failure the
    // dialog stays open.
    if (e.getSource() == botonAnular) {
      anularTicketIncompleto();
    }
    CardLayout cl;
    if (e.getSource() == radioApuestasAprobadas)
    {
      cl = (CardLayout)panelTab.getLayout();
      cl.show(panelTab, "APROBADA");
    }
    if (e.getSource() == radioApuestasRechazadas)
    {
      cl = (CardLayout)panelTab.getLayout();
      cl.show(panelTab, "INCOMPLETA");
    }
    if (e.getSource() == radioApuestasGanadoras)
    {
      cl = (CardLayout)panelTab.getLayout();
      cl.show(panelTab, "GANADORA");
    }
    if (e.getSource() == botonCancelar) {
      dispose();
    }
    // The dialog closes after any print attempt, even when the printer call reports failure.
    if (e.getSource() == botonImprimir)
    {
      imprimir();
      dispose();
    }
    if (e.getSource() == botonReenviar) {
      reenviarMensaje(this.ticket_correlativo);
    }
  }
  
  /**
   * Picks the text to print and, for a non-copy approved ticket that printed without error, stores
   * its correlative in three places: the taquilla field, the CSV file and the main form, and then
   * refreshes the form's recent-ticket list.
   */
  private void imprimir()
  {
    boolean ok;
    // With incomplete bets the approved pane is printed even if another radio is selected.
    if (this.cantidad_apuesta_incompleta != 0)
    {
      ok = this.formaTaquilla.taquilla.imprimir(this, this.textAreaTicket.getText());
      if ((!this.copia) && (ok))
      {
        this.formaTaquilla.taquilla.ticket_correlativo_ultimo = this.ticket_correlativo;
        this.csv.guardarTicketCorrelativo(String.valueOf(this.ticket_correlativo));
        this.formaTaquilla.imprimirTicketCorrelativo(this.ticket_correlativo);
        this.formaTaquilla.MostrarUltimosTicketsTaquilla();
      }
    }
    else if (this.radioApuestasAprobadas.isSelected())
    {
      ok = this.formaTaquilla.taquilla.imprimir(this, this.textAreaTicket.getText());
      if ((!this.copia) && (ok))
      {
        this.formaTaquilla.taquilla.ticket_correlativo_ultimo = this.ticket_correlativo;
        this.csv.guardarTicketCorrelativo(String.valueOf(this.ticket_correlativo));
        this.formaTaquilla.imprimirTicketCorrelativo(this.ticket_correlativo);
        this.formaTaquilla.MostrarUltimosTicketsTaquilla();
      }
    }
    else if (this.radioApuestasGanadoras.isSelected())
    {
      // Winning and rejected prints ignore the printer result and never record a correlative.
      this.formaTaquilla.taquilla.imprimir(this, this.textAreaTicketGanador.getText());
    }
    else if (this.radioApuestasRechazadas.isSelected())
    {
      this.formaTaquilla.taquilla.imprimir(this, this.textAreaTicketRechazado.getText());
    }
  }
  
  /**
   * Every field that Inicializar reads must be assigned before the call, because Inicializar
   * builds and shows the whole dialog at once.
   */
  public FormaTicketImprimir(JFrame formaPadre, String textTicket, String textTicketRechazado, String textTicketGanador, boolean copia, FormaTaquilla formaTaquilla, int ticket_correlativo, String textCodigoValidacion, int cantidad_apuesta_incompleta, String cedula_cliente)
  {
    super(formaPadre);
    
    this.textTicket = textTicket;
    this.textTicketRechazado = textTicketRechazado;
    this.textTicketGanador = textTicketGanador;
    this.copia = copia;
    this.formaTaquilla = formaTaquilla;
    this.cantidad_apuesta_incompleta = cantidad_apuesta_incompleta;
    this.ticket_correlativo = ticket_correlativo;
    this.textCodigoValidacion = textCodigoValidacion;
    // Saves the customer ID for windowOpened: an empty value prints straight away, while a
    // non-empty one only records the correlative.
    cedula_cliente_global = cedula_cliente;
    
    Inicializar();
  }
  
  /**
   * Leaves reenviarSMS false and cedula_cliente_global untouched.
   */
  public FormaTicketImprimir(JDialog formaPadre, String textTicket, String textTicketRechazado, String textTicketGanador, boolean copia, FormaTaquilla formaTaquilla, int ticket_correlativo, String textCodigoValidacion, int cantidad_apuesta_incompleta)
  {
    super(formaPadre);
    
    this.textTicket = textTicket;
    this.textTicketRechazado = textTicketRechazado;
    this.textTicketGanador = textTicketGanador;
    this.copia = copia;
    this.formaTaquilla = formaTaquilla;
    this.cantidad_apuesta_incompleta = cantidad_apuesta_incompleta;
    this.ticket_correlativo = ticket_correlativo;
    this.textCodigoValidacion = textCodigoValidacion;
    
    Inicializar();
  }
  
  /**
   * Same as the other JDialog constructor, but also sets whether the re-send button is shown.
   */
  public FormaTicketImprimir(JDialog formaPadre, String textTicket, String textTicketRechazado, String textTicketGanador, boolean copia, FormaTaquilla formaTaquilla, int ticket_correlativo, String textCodigoValidacion, int cantidad_apuesta_incompleta, boolean sms)
  {
    super(formaPadre);
    
    this.textTicket = textTicket;
    this.textTicketRechazado = textTicketRechazado;
    this.textTicketGanador = textTicketGanador;
    this.copia = copia;
    this.formaTaquilla = formaTaquilla;
    this.cantidad_apuesta_incompleta = cantidad_apuesta_incompleta;
    this.ticket_correlativo = ticket_correlativo;
    this.textCodigoValidacion = textCodigoValidacion;
    this.reenviarSMS = sms;
    
    Inicializar();
  }
  
  /**
   * Builds the three card panes, the buttons and the layout, then centres the dialog and makes it
   * visible. For the approved ticket it fills both a screen pane and a print pane, which differ in
   * how the validation code appears.
   */
  private void Inicializar() {
	  int ANCHO = 400;
	  int ALTO = 550;
	    MediaTracker media = new MediaTracker(this);
	    Image image;
	    Font f = new Font("Courier New", Font.PLAIN, 12);
	    Font fuenteMostrar = new Font("Courier New", Font.PLAIN, 12);
	    
	    // complemento_tipo is read from the taquilla here; this dialog never takes it as a
	    // parameter.
	    this.complemento_tipo = this.formaTaquilla.taquilla.Complemento_tipo;
	    
	    ///////////////////////////////////
	    // area texto para ticket terminal
	    this.textAreaTicketMostrar = new JTextPane();
	    this.textAreaTicketMostrar.setBackground(Color.white);
	    this.textAreaTicketMostrar.setForeground(Color.black);
	    this.textAreaTicketMostrar.setFont(fuenteMostrar);
	    this.textAreaTicketMostrar.setEditable(false);
	    
	    ///////////////////////////////////
	    // area texto para ticket impreso
	    this.textAreaTicket = new JTextPane();
	    this.textAreaTicket.setBackground(Color.white);
	    this.textAreaTicket.setForeground(Color.black);
	    this.textAreaTicket.setFont(f);
	    this.textAreaTicket.setEditable(false);
	    
	    // Server text uses <br> and &nbsp; as line breaks. Both become CRLF before display. This
	    // must happen before the comma split in type 6.
	    this.textTicket = this.textTicket.replaceAll("<br>", "\r\n");
	    this.textTicket = this.textTicket.replaceAll("&nbsp;", "\r\n");
	    
	    
	    //////////////////////////////////////
	    // imagenes
	    if (this.complemento_tipo == 6) { // ticket como imagen con los datos dibujados
	      // Timestamp drawn on the image ticket, taken when the dialog is built rather than when
	      // it is printed.
	      String hoy = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
	      
	      // Type 6 needs at least nine comma-separated fields: id, numbers, number coordinates,
	      // prizes, prize coordinates, winners, winner coordinates, agency and serial. Fewer
	      // fields throw outside the try, so the exception leaves the constructor.
	      String[] partes =  textTicket.split(",");
	      for(int z = 0 ; z<partes.length;z++){
	      	System.out.println(z+"-"+partes[z]);
	      }
	      String complemento_id = partes[0];
	      String numeros = partes[1];
	      String coord_numeros= partes[2];
	      String premios	= partes[3];
	      String coord_premios= partes[4];
	      String ganadores = partes[5];
	      String coord_ganadores	  = partes[6];
	      String agencia = partes[7];
	      String serial = partes[8];
	      
	      
	      // The base image is img/<id>.png; the drawn results go to two scratch files beside it,
	      // which are removed when the JVM exits.
	      File original = new File("img/"+complemento_id+".png");
	      File temp1 = new File("img/"+complemento_id+"_temp1.png");
	      File temp2 = new File("img/"+complemento_id+"_temp2.png");
	      System.out.println("img/"+complemento_id+".png");

	      temp1.deleteOnExit();
	      temp2.deleteOnExit();
	      
	      BufferedImage img;
	      
	      try
	      {
	        // All text is drawn straight onto the base image in black, at fixed positions for the
	        // header and serial.
	        img = ImageIO.read(original);
	        
	        Graphics2D g = img.createGraphics();
	        g.setPaint(Color.BLACK);
	        
	        g.setFont(g.getFont().deriveFont(40f));
	        g.drawString(agencia, 70, 95);
	        g.drawString(hoy, 70, 135);
	        g.drawString("Validaci\u00f3n: "+textCodigoValidacion, 70, 175);
	        
	        g.drawString(serial, 130, 1395);
	        
	        // Each value in a pipe list pairs with an "x-y" entry at the same index. Example:
	        // numbers "12|34" with coordinates "100-200|300-200" draw 12 at (100,200) and 34 at
	        // (300,200). A shorter coordinate list or a non-numeric entry throws an exception that
	        // the IOException catch does not handle.
	        String[] numero = numeros.split("\\|");

	        String[] coord_numero = coord_numeros.split("\\|");
	        
	        for(int z=0;z<numero.length;z++){
	        	String[] coordenadas = coord_numero[z].split("-");
	        	g.drawString(numero[z],Integer.parseInt(coordenadas[0]),Integer.parseInt(coordenadas[1]));
	        }

	        
	        String[] premio = premios.split("\\|");
	        String[] coord_premio = coord_premios.split("\\|");
	        
	        
	        for(int z=0;z<premio.length;z++){
	        	
	        	String[] coordenadas = coord_premio[z].split("-");
	        	g.drawString(premio[z],Integer.parseInt(coordenadas[0]),Integer.parseInt(coordenadas[1]));
	        	
	        }
	        // temp1 captures the image after the numbers and prizes but before the winners are
	        // drawn.
	        ImageIO.write(img, "png", temp1);
	        
	        String[] ganador = ganadores.split("\\|");
	        String[] coord_ganador = coord_ganadores.split("\\|");
	        


	        // Winners are drawn larger than the 40-point header text.
	        g.setFont(g.getFont().deriveFont(50f));
	        for(int z=0;z<ganador.length;z++){
	        	String[] coordenadas = coord_ganador[z].split("-");
	        	g.drawString(ganador[z],Integer.parseInt(coordenadas[0]),Integer.parseInt(coordenadas[1]));
	        }
	        ImageIO.write(img, "png", temp2);
	        
	        g.dispose();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	      // The image is read back from temp2 on disk rather than from img. If the drawing step
	      // failed, this shows whatever temp2 held before, or nothing.
	      image = new ImageIcon("img/"+complemento_id+"_temp2.png").getImage();
	      // Both panes get the same picture scaled to 355 by 863 pixels; each one loads temp2 from
	      // disk separately.
	      this.textAreaTicketMostrar.insertIcon(new ImageIcon(image.getScaledInstance(355, 863, Image.SCALE_SMOOTH)));
	      
	      image = new ImageIcon("img/"+complemento_id+"_temp2.png").getImage();
	      this.textAreaTicket.insertIcon(new ImageIcon(image.getScaledInstance(355, 863, Image.SCALE_SMOOTH)));
	      
	    } else {
	    	  // Para imprimir el QR como imagen
	    	  StyledDocument doc = textAreaTicketMostrar.getStyledDocument();
    		  // Outside type 6 the ticket is text: the screen pane gets it with the code hidden,
    		  // and the print pane gets the real code plus the QR.
    		  SimpleAttributeSet attr = new SimpleAttributeSet();
    		  StyleConstants.setAlignment(attr, StyleConstants.ALIGN_CENTER);
	    		
	    		// Applies centred alignment to the paragraph at offset 0 while the document is
	    		// still empty, before the ticket text is inserted.
	    		doc.setParagraphAttributes(0, doc.getLength(), attr, false);
	    		try {
				     // On screen the #CODIGO# marker is shown as asterisks, so the validation code
				     // appears only on paper.
				     doc.insertString(doc.getLength(), textTicket.replaceAll("#CODIGO#", "******"), null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				} 
		      // Replacing the marker in textTicket itself happens after the masked copy is
		      // inserted; if the order were swapped, the screen would show the real code.
		      textTicket = textTicket.replaceAll("#CODIGO#", this.textCodigoValidacion);
		      
		      textAreaTicket.setText(this.textTicket);
		      textAreaTicket.setCaretPosition(0);
	    	  // The QR encodes only the validation code, not the ticket text.
	    	  crearCodigoQR(textCodigoValidacion, 200);

	    	  Icon icon = new ImageIcon(qrCodeImage);
	    	  
	    	  JLabel qrCodeLabel = new JLabel(icon);
	    	   
	    	  // The QR goes after the ticket text in both panes: as an icon in the screen pane and
	    	  // as a JLabel component in the print pane.
	    	  if (qrCodeImage != null) {
	    		  // Se inserta en el espacio del texto el codigo QR
	    		  textAreaTicketMostrar.setCaretPosition(textAreaTicketMostrar.getDocument().getLength());
	              textAreaTicketMostrar.insertIcon(icon);
	              textAreaTicketMostrar.setCaretPosition(textAreaTicketMostrar.getDocument().getLength());

	              
	              textAreaTicket.setCaretPosition(textAreaTicket.getDocument().getLength());
	              textAreaTicket.insertComponent(qrCodeLabel);
	              textAreaTicket.setCaretPosition(textAreaTicket.getDocument().getLength());
	    	  }
	      
	    }
	    
	  
	  ///////////////////////////////////////////////
	  // area de texto para tickets rechazados
	  this.textAreaTicketRechazadoMostrar = new JTextArea();
	  this.textAreaTicketRechazadoMostrar.setBackground(Color.white);
	  this.textAreaTicketRechazadoMostrar.setForeground(Color.black);
	  this.textAreaTicketRechazadoMostrar.setFont(fuenteMostrar);
	  this.textAreaTicketRechazadoMostrar.setEditable(false);
	  
	  this.textAreaTicketRechazado = new JTextArea();
	  this.textAreaTicketRechazado.setBackground(Color.white);
	  this.textAreaTicketRechazado.setForeground(Color.black);
	  this.textAreaTicketRechazado.setFont(f);
	  this.textAreaTicketRechazado.setEditable(false);
	  // Rejected and winning texts get the same line-break conversion as the approved one, and
	  // each goes to a printable area and to an on-screen area.
	  this.textTicketRechazado = this.textTicketRechazado.replaceAll("<br>", "\r\n");
	  this.textTicketRechazado = this.textTicketRechazado.replaceAll("&nbsp;", "\r\n");
	  this.textAreaTicketRechazado.setText(this.textTicketRechazado);
	  this.textAreaTicketRechazado.setCaretPosition(0);
	  
	  this.textAreaTicketRechazadoMostrar.setText(this.textTicketRechazado);
	  this.textAreaTicketRechazadoMostrar.setCaretPosition(0);
	  
	  ////////////////////////////////////////////
	  // area de texto para tickets ganadores
	  this.textAreaTicketGanadorMostrar = new JTextArea();
	  this.textAreaTicketGanadorMostrar.setBackground(Color.white);
	  this.textAreaTicketGanadorMostrar.setForeground(Color.black);
	  this.textAreaTicketGanadorMostrar.setFont(fuenteMostrar);
	  this.textAreaTicketGanadorMostrar.setEditable(false);
	  
	  this.textAreaTicketGanador = new JTextArea();
	  this.textAreaTicketGanador.setBackground(Color.white);
	  this.textAreaTicketGanador.setForeground(Color.black);
	  this.textAreaTicketGanador.setFont(f);
	  this.textAreaTicketGanador.setEditable(false);
	  this.textTicketGanador = this.textTicketGanador.replaceAll("<br>", "\r\n");
	  this.textTicketGanador = this.textTicketGanador.replaceAll("&nbsp;", "\r\n");
	  this.textAreaTicketGanador.setText(this.textTicketGanador);
	  this.textAreaTicketGanador.setCaretPosition(0);
	  
	  this.textAreaTicketGanadorMostrar.setText(this.textTicketGanador);
	  this.textAreaTicketGanadorMostrar.setCaretPosition(0);
	  
	  ////////////  ///////////////////////////
	  //boton reenviar
	  image = Toolkit.getDefaultToolkit().getImage(getClass()
	      .getClassLoader().getResource("imgs/refresh32x32.png"));
	  // All images share tracker id 24; each waitForID blocks until the image just added has
	  // loaded, and an interruption only stops the wait.
	  media.addImage(image, 24);
	  try {
	    media.waitForID(24);
	  }
	  catch (InterruptedException e) {}
	  this.botonReenviar = new JButton("Reenviar Mensaje");
	  this.botonReenviar.setIcon(new ImageIcon(image));
	  // 'R' is also used by the Rechazadas radio.
	  this.botonReenviar.setMnemonic(KeyEvent.VK_R);
	  this.botonReenviar.addActionListener(this);
	  ////////////  ///////////////////////////
	  //boton anular
	  image = Toolkit.getDefaultToolkit().getImage(getClass()
	      .getClassLoader().getResource("imgs/stop32x32.png"));
	  media.addImage(image, 24);
	  try {
	    media.waitForID(24);
	  }
	  catch (InterruptedException e) {}
	  this.botonAnular = new JButton("Anular");
	  this.botonAnular.setIcon(new ImageIcon(image));
	  this.botonAnular.setMnemonic(KeyEvent.VK_A);
	  this.botonAnular.addActionListener(this);
	  
	  
	  // Cerrar reuses the image still loaded from the Anular step.
	  this.botonCancelar = new JButton("Cerrar");
	  this.botonCancelar.setIcon(new ImageIcon(image));
	  this.botonCancelar.setMnemonic(KeyEvent.VK_C);
	  this.botonCancelar.addActionListener(this);
	  
	  image = Toolkit.getDefaultToolkit().getImage(getClass()
	      .getClassLoader().getResource("imgs/print32x32.png"));
	  media.addImage(image, 24);
	  try {
	    media.waitForID(24);
	  }
	  catch (InterruptedException e) {}
	  this.botonImprimir = new JButton("Imprimir");
	  this.botonImprimir.setIcon(new ImageIcon(image));
	  this.botonImprimir.setMnemonic(KeyEvent.VK_P);
	  this.botonImprimir.addActionListener(this);
	  
	  JPanel panelBotton = new JPanel(new FlowLayout());
	  // The re-send button exists only when the sms constructor asked for it; Anular and Imprimir
	  // are added here but may be hidden later by windowOpened.
	  if (this.reenviarSMS) {
	    panelBotton.add(this.botonReenviar);
	  }
	  panelBotton.add(this.botonAnular);
	  panelBotton.add(this.botonImprimir);
	  panelBotton.add(this.botonCancelar);
	  if (this.copia) {
	    this.botonCancelar.requestFocus();
	  }
	  this.scrollPanelTicket = new JScrollPane(this.textAreaTicketMostrar);
	  this.scrollPanelTicketRechazado = new JScrollPane(this.textAreaTicketRechazadoMostrar);
	  this.scrollPanelTicketGanador = new JScrollPane(this.textAreaTicketGanadorMostrar);
	  // Card names here must match the strings used by actionPerformed and windowOpened: APROBADA,
	  // INCOMPLETA and GANADORA.
	  this.panelTab = new JPanel(new CardLayout());
	  this.panelTab.add("APROBADA", this.scrollPanelTicket);
	  this.panelTab.add("INCOMPLETA", this.scrollPanelTicketRechazado);
	  this.panelTab.add("GANADORA", this.scrollPanelTicketGanador);
	  
	  this.radioApuestasAprobadas = new JRadioButton("Ticket");
	  this.radioApuestasAprobadas.setMnemonic(KeyEvent.VK_T);
	  this.radioApuestasAprobadas.addActionListener(this);
	  this.radioApuestasAprobadas.setSelected(true);
	  
	  this.radioApuestasRechazadas = new JRadioButton("Rechazadas");
	  this.radioApuestasRechazadas.setMnemonic(KeyEvent.VK_R);
	  this.radioApuestasRechazadas.addActionListener(this);
	  // A first-time ticket with rejected bets asks for focus on the Rechazadas radio, since that
	  // card opens first.
	  if ((!this.copia) && (this.cantidad_apuesta_incompleta != 0)) {
	    this.radioApuestasRechazadas.requestFocus();
	  }
	  this.radioApuestasGanadoras = new JRadioButton("Ganadoras");
	  this.radioApuestasGanadoras.setMnemonic(KeyEvent.VK_G);
	  this.radioApuestasGanadoras.addActionListener(this);
	  
	  // The group keeps exactly one of the three radios selected, and Ticket starts selected,
	  // which is the state imprimir relies on.
	  this.group = new ButtonGroup();
	  this.group.add(this.radioApuestasAprobadas);
	  this.group.add(this.radioApuestasRechazadas);
	  this.group.add(this.radioApuestasGanadoras);
	  
	  this.panelTop = new JPanel(new FlowLayout());
	  this.panelTop.add(this.radioApuestasAprobadas);
	  this.panelTop.add(this.radioApuestasRechazadas);
	  this.panelTop.add(this.radioApuestasGanadoras);
	  

	  setSize(ANCHO,ALTO);
	  Dimension dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();
	  getContentPane().setLayout(new BorderLayout());
	  getContentPane().add(this.panelTop, BorderLayout.NORTH);
	  getContentPane().add(this.panelTab, BorderLayout.CENTER);
	  getContentPane().add(panelBotton, BorderLayout.SOUTH);
	  
	  // The listener must be added before setVisible so that it receives windowOpened, which
	  // drives the automatic print.
	  addWindowListener(new WindowAdapterFormaImprimir(this));
	  
	  setResizable(false);
	  setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	  
	  setSize(ANCHO, ALTO);
	  // Centres the dialog: on a 1366 by 768 screen it is placed at x = (1366 - 400) / 2 = 483 and
	  // y = (768 - 550) / 2 = 109.
	  setLocation((dimensionPantalla.width - ANCHO) / 2, (dimensionPantalla.height - ALTO) / 2);
	  
	  
	  setTitle("Ticket");
	  // The dialog is created without a modality argument, so this call returns and the
	  // constructor finishes while the dialog stays on screen.
	  setVisible(true);
	  
	  
	  this.botonCancelar.requestFocus();
  }
  
  /**
   * Runs the first-display logic once the window opens, reading the enclosing dialog's fields
   * directly.
   */
  private class WindowAdapterFormaImprimir
    extends WindowAdapter
  {
    private JDialog panelForma;
    
    public WindowAdapterFormaImprimir(JDialog panelForma)
    {
      this.panelForma = panelForma;
    }
    
    /**
     * Decides what happens right after display: show the incomplete-bet warning, print
     * automatically, or just record the ticket.
     */
    public void windowOpened(WindowEvent e)
    {
      // A first-time ticket locks the radios, so the user can't switch cards.
      if (!copia)
      {
        radioApuestasAprobadas.setEnabled(false);
        radioApuestasGanadoras.setEnabled(false);
        radioApuestasRechazadas.setEnabled(false);
      }
      // With rejected bets the dialog opens on that card without a Cerrar button, which leaves
      // Anular and Imprimir as the ways to continue.
      if (cantidad_apuesta_incompleta != 0)
      {
        CardLayout cl = (CardLayout)panelTab.getLayout();
        cl.show(panelTab, "INCOMPLETA");
        botonCancelar.setVisible(false);
        Dialogo.dlgInformacion(this.panelForma, "Hay " + cantidad_apuesta_incompleta + " apuestas incompletas ");
      }
      else
      {
        // No incomplete bets means nothing to void, so Anular is hidden.
        botonAnular.setVisible(false);
        if (!copia)
        {
          // Without a customer ID the ticket prints on its own; imprimir takes the APROBADA branch
          // because Ticket is the selected radio.
          if (cedula_cliente_global.equals(""))
          {
            imprimir();
            botonImprimir.setVisible(false);
          }
          else
          {
            // With a customer ID nothing is printed, but the correlative is still stored in the
            // taquilla, the CSV file and the main form, as after a successful print.
            formaTaquilla.taquilla.ticket_correlativo_ultimo = ticket_correlativo;
            csv.guardarTicketCorrelativo(String.valueOf(ticket_correlativo));
            formaTaquilla.imprimirTicketCorrelativo(ticket_correlativo);
          }
          // Any first-time ticket without incomplete bets loses the Imprimir button, while a copy
          // keeps it for reprinting.
          botonImprimir.setVisible(false);
        }
      }
    }
  }
  
  /**
   * Asks the server to void this ticket's incomplete bets; it builds the XML request, signs it,
   * posts it and then reads errno from the reply.
   */
  private void anularTicketIncompleto()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // sin entidades ni DTD externas al leer la respuesta del servidor
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      DOMImplementation impl = builder.getDOMImplementation();
      
      // The request root holds session, version, serial, ticket_correlativo and codigo, in that
      // order.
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
      Element nodoTicketCorrelativo = documento.createElement("ticket_correlativo");
      nodoRequest.appendChild(nodoTicketCorrelativo);
      nodoTicketCorrelativo.setTextContent(String.valueOf(this.ticket_correlativo));
      Element nodoValidacion = documento.createElement("codigo");
      nodoRequest.appendChild(nodoValidacion);
      nodoValidacion.setTextContent(this.textCodigoValidacion);
      
      // The XML is serialized once, and that same string is both sent as contenido and signed as
      // firma, so it must not change between the two steps.
      String s = HttpComm.procesarDatosXML(documento);
      
      Vector<HttpParametro> parametros = new Vector<>();
      
      HttpParametro parametroSession = new HttpParametro("session", this.formaTaquilla.taquilla.recuperarSession());
      HttpParametro parametroContenido = new HttpParametro("contenido", s);
      HttpParametro parametroFirma = new HttpParametro("firma", this.formaTaquilla.taquilla.calcularFirma(s));
      
      parametros.add(parametroSession);
      parametros.add(parametroContenido);
      parametros.add(parametroFirma);
      
      String respuesta = "";
      // Taquilla.Comprimido chooses between the gzip and plain transport for the same endpoint and
      // parameters.
      if (Taquilla.Comprimido) {
        respuesta = HttpComm.enviarHttpGzip("anular_ticket_incompleto.php", HttpComm.procesarDatosURL(parametros));
      } else {
        respuesta = HttpComm.enviarHttp("anular_ticket_incompleto.php", HttpComm.procesarDatosURL(parametros));
      }
      // ISO_8859_1 gives back the bytes as they arrived, so the parser reads them in the
      // encoding the reply declares.
      ByteArrayInputStream bais = new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1));
      
      documento = builder.parse(bais);
      
      // The reply root must carry a numeric errno attribute; a missing or empty value throws and
      // ends up in the generic connection error below.
      int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
      if (errno != 0)
      {
        Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
        // A non-zero fatal attribute ends the whole application after the error dialog is shown.
        if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0) {
          System.exit(0);
        }
      }
      else
      {
        // Only a successful void closes the dialog; errors leave it open so the user can try
        // again.
        Dialogo.dlgInformacion(this, "El ticket se anulo con éxito.");
        dispose();
      }
    }
    catch (Exception ex)
    {
      // Any failure, whether network, XML parsing or number parsing, produces this same message.
      Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
    }
  }
  
  /**
   * Same request, signing and reply handling as anularTicketIncompleto, sent to reenviarSMS.php;
   * the correlative comes in as a parameter instead of being read from the field.
   */
  private void reenviarMensaje(int ticket_correlativo)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // sin entidades ni DTD externas al leer la respuesta del servidor
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      DOMImplementation impl = builder.getDOMImplementation();
      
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
      Element nodoTicketCorrelativo = documento.createElement("ticket_correlativo");
      nodoRequest.appendChild(nodoTicketCorrelativo);
      nodoTicketCorrelativo.setTextContent(String.valueOf(ticket_correlativo));
      Element nodoValidacion = documento.createElement("codigo");
      nodoRequest.appendChild(nodoValidacion);
      nodoValidacion.setTextContent(this.textCodigoValidacion);
      
      String s = HttpComm.procesarDatosXML(documento);
      
      Vector<HttpParametro> parametros = new Vector<>();
      
      HttpParametro parametroSession = new HttpParametro("session", this.formaTaquilla.taquilla.recuperarSession());
      HttpParametro parametroContenido = new HttpParametro("contenido", s);
      HttpParametro parametroFirma = new HttpParametro("firma", this.formaTaquilla.taquilla.calcularFirma(s));
      
      parametros.add(parametroSession);
      parametros.add(parametroContenido);
      parametros.add(parametroFirma);
      
      String respuesta = "";
      if (Taquilla.Comprimido) {
        // Transport selection matches the void call: gzip when Taquilla.Comprimido is set.
        respuesta = HttpComm.enviarHttpGzip("reenviarSMS.php", HttpComm.procesarDatosURL(parametros));
      } else {
        respuesta = HttpComm.enviarHttp("reenviarSMS.php", HttpComm.procesarDatosURL(parametros));
      }
      ByteArrayInputStream bais = new ByteArrayInputStream(respuesta.getBytes(StandardCharsets.ISO_8859_1));
      
      documento = builder.parse(bais);
      
      // errno 0 means the message was re-sent and the dialog closes; any other value shows the
      // server's mensaje and may exit if fatal is set.
      int errno = Integer.parseInt(documento.getDocumentElement().getAttribute("errno"));
      if (errno != 0)
      {
        Dialogo.dlgError(this, documento.getDocumentElement().getAttribute("mensaje"));
        if (Integer.parseInt(documento.getDocumentElement().getAttribute("fatal")) != 0) {
          System.exit(0);
        }
      }
      else
      {
        Dialogo.dlgInformacion(this, "El mensaje ha sido reenviado con éxito.");
        dispose();
      }
    }
    catch (Exception ex)
    {
      // Parsing and network failures both end here, with the connection message.
      Dialogo.dlgError(this, "Imposible conectar al servidor. Verifique la conexión a internet.");
    }
  }
}
