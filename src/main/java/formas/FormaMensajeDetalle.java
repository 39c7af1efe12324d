/*
 * Shows a read-only dialog for one received message: when it was sent, who sent it, its title and
 * its text, all passed to the constructor. Every field is disabled, so the only action is the
 * Salir button, which disposes the dialog. The window opens itself at the end of the constructor,
 * so creating it is enough to show the message.
 */
package formas;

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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FormaMensajeDetalle extends JDialog 
                                 implements ActionListener
{
  private static final long serialVersionUID = -4358297169460770334L;
  
  private JTextField textTitulo;
  private JTextField textEnviado;
  private JTextField textTipoOrigen;
  private JTextArea textAreaTexto;
  
  private JLabel etiquetaTitulo;
  private JLabel etiquetaTexto;
  private JLabel etiquetaEnviado;
  private JLabel etiquetaTipoOrigen;
  
  private JButton botonSalir;
  private MediaTracker media;
  
  /**
   * botonSalir is the only component registered with this listener, so in practice every event
   * here closes the dialog.
   */
  public void actionPerformed(ActionEvent e)
  {
    if ( e.getSource() == this.botonSalir )
    {
      this.dispose();
    }
    
  }
  
  /**
   * No owner is passed to a superclass constructor, so the dialog has no parent window, and each
   * argument is shown exactly as given.
   */
  public FormaMensajeDetalle(String titulo, String texto, 
                             String enviado, String TipoOrigen)
  {
    Dimension dimensionPantalla;

    int ANCHO = 480;
    int ALTO = 300;
    JPanel panelCenter;
    JPanel panelBotton;
    Image imagen;

    this.media = new MediaTracker(this);

    dimensionPantalla = Toolkit.getDefaultToolkit().getScreenSize();
    this.getContentPane().setLayout(new BorderLayout());

    panelCenter = new JPanel();
    // With a null layout, each label and field is placed by setBounds: labels sit at x 20 and
    // fields at x 90, with one row every 30 pixels from y 20.
    panelCenter.setLayout(null);
    
    //Creando las Etiquetas
    this.etiquetaEnviado = new JLabel("Enviado : ");
    this.etiquetaEnviado.setBounds(20, 20, 100, 20);
    panelCenter.add(this.etiquetaEnviado);
    this.etiquetaTipoOrigen = new JLabel("Por : ");
    this.etiquetaTipoOrigen.setBounds(20, 50, 100, 20);
    panelCenter.add(this.etiquetaTipoOrigen);
    this.etiquetaTitulo = new JLabel("Titulo : ");
    this.etiquetaTitulo.setBounds(20, 80, 100, 20);
    panelCenter.add(this.etiquetaTitulo);
    this.etiquetaTexto = new JLabel("Texto : ");
    this.etiquetaTexto.setBounds(20, 110, 100, 20);
    panelCenter.add(this.etiquetaTexto);
    
    //Creando el Texto de Enviado
    this.textEnviado = new JTextField(enviado, 50);
    this.textEnviado.setBounds(90, 20, 360, 20);
    // Disabling the field blocks editing and focus, which is what keeps the dialog read-only.
    this.textEnviado.setEnabled(false);
    this.textEnviado.setBorder(BorderFactory.createLineBorder(Color.black));
    panelCenter.add(this.textEnviado);
    
    //Creando el Texto de Tipo Origen
    this.textTipoOrigen = new JTextField(TipoOrigen, 50);
    this.textTipoOrigen.setBounds(90, 50, 360, 20);
    this.textTipoOrigen.setEnabled(false);
    this.textTipoOrigen.setBorder(BorderFactory.createLineBorder(Color.black));
    panelCenter.add(this.textTipoOrigen);
    
    //Creando el Campo de Titulo
    this.textTitulo = new JTextField(titulo, 50);
    this.textTitulo.setBounds(90, 80, 360, 20);
    this.textTitulo.setBorder(BorderFactory.createLineBorder(Color.black));
    this.textTitulo.setEnabled(false);
    panelCenter.add(this.textTitulo);
    
    //Creando Area de Texto
    this.textAreaTexto = new JTextArea(texto);
    // The text area runs from y 110 to 210, below the three single-line rows, and the button panel
    // sits apart in the south region.
    this.textAreaTexto.setBounds(90, 110, 360, 100);
    this.textAreaTexto.setBorder(BorderFactory.createLineBorder(Color.black));
    this.textAreaTexto.setEnabled(false);
    panelCenter.add(this.textAreaTexto);
    
    panelBotton = new JPanel(new FlowLayout());
    
    this.botonSalir = new JButton("Salir");
    imagen = Toolkit.getDefaultToolkit().
             getImage(this.getClass().getClassLoader().
             getResource("imgs/logout32x32.png"));    
     
    media.addImage(imagen, 25);     

    // Waits until the exit icon has loaded before it is set on the button; any exception from the
    // wait is ignored.
    try{ media.waitForID(25); }catch(Exception e){}
    this.botonSalir.setIcon(new ImageIcon(imagen));
    this.botonSalir.setMnemonic(KeyEvent.VK_S);    
    this.botonSalir.addActionListener(this);

    panelBotton.add(this.botonSalir);

    this.getContentPane().add(panelCenter, BorderLayout.CENTER);
    this.getContentPane().add(panelBotton, BorderLayout.SOUTH);
    
    imagen = Toolkit.getDefaultToolkit().
             getImage(this.getClass().getClassLoader().
             getResource("imgs/security32x32.png"));    
     
    media.addImage(imagen, 26);     

    try{ media.waitForID(26); }catch(Exception e){}
    
    this.setResizable(false);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Centering example: on a 1280 by 1024 screen the origin becomes ((1280 - 480) / 2, (1024 -
    // 300) / 2) = (400, 362).
    this.setSize(ANCHO, ALTO);

    // def. el origen para centrar el frame
    this.setLocation((dimensionPantalla.width - ANCHO) / 2,
                     (dimensionPantalla.height - ALTO) / 2);
    
    this.setTitle("Leer Mensaje");                 
    this.setVisible(true);    
  }
}
