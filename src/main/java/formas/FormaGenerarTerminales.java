/*
 * Shows a small dialog that asks for an amount and applies it to the owning FormaTaquilla's
 * existing bets. The amount field starts with the text of the owner's own amount field. On accept,
 * it scans the bets of each sorteo whose type id is 1 for bets from the same group and sorteo
 * whose number is seven characters long. It passes each such bet's last two characters and the
 * amount to the owner's procesarApuesta, then recalculates the ticket total once at the end.
 */
package formas;

import comun.Dialogo;
import comun.InterfaceCallBack;
import comun.LimitarLongitudFloat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormaGenerarTerminales extends JDialog 
                                   implements ActionListener, InterfaceCallBack
{
  private static final long serialVersionUID = -8352760081034280137L;
  /**
   * Owner whose sorteo and apuestas lists are read and whose procesarApuesta and
   * calcularTotalTicket are called; the dialog keeps no bet state of its own.
   */
  private FormaTaquilla formaTaquilla;
  private JTextField textMonto;
  
  private JButton botonAceptar;
  private JButton botonCancelar;
  
  private JPanel panelCenter;
  private JPanel panelBotton;

  public void actionPerformed(ActionEvent e)
  {
    if ( e.getSource() == this.botonCancelar )
    {
      this.dispose();
    }
    if ( e.getSource() == this.botonAceptar )
    {
      // Rejects a blank field or one whose value parses to zero; the dialog stays open so the user
      // can correct it.
      if ( this.textMonto.getText().trim().length() == 0||
           Float.valueOf(this.textMonto.getText()) == 0 )
      {
        Dialogo.dlgInformacion(this, "El Monto debe ser mayor a Cero");
        return;
      }
      
      // Parsed again for use below; the check above has already shown it parses and is not zero.
      float monto = Float.valueOf(this.textMonto.getText());
      
      int complemento_detalle_id = 0;
      
      int i;
      // The outer loop visits every sorteo, but only those with type id 1 are matched against the
      // bets.
      for ( i=0 ; i<this.formaTaquilla.sorteo.size() ; i++)
      {
        if ( this.formaTaquilla.sorteo.get(i).recuperarSorteoTipoId() == 1 )
        {
          // max is fixed before the inner loop, so entries appended to apuestas during the scan
          // lie beyond it and are not visited.
          int max = this.formaTaquilla.apuestas.size();
          for ( int j=0 ; j<max ; j++ )
          {
            if ( this.formaTaquilla.apuestas.get(j).recuperarGrupoId() == 
                 this.formaTaquilla.sorteo.get(i).recuperarGrupoId() && 
                 this.formaTaquilla.apuestas.get(j).recuperarSorteoId() == 
                 this.formaTaquilla.sorteo.get(i).recuperarSorteoId() &&
                 this.formaTaquilla.apuestas.get(j).recuperarNumero().length() == 7 )
            {
              String numero = this.formaTaquilla.apuestas.get(j).recuperarNumero();
                            
              if ( (numero.indexOf('*') == -1) && 
                   (numero.indexOf('-') == -1) && 
                   (numero.length() != 6) )
              {                  
                // substring(5) keeps the characters after index 4: for numero "1234567" it passes
                // "67". The detail id is always 0 and the last argument is always true.
                this.formaTaquilla.procesarApuesta(
                                                   this.formaTaquilla.sorteo.get(i).recuperarGrupoId(), 
                                                   this.formaTaquilla.sorteo.get(i).recuperarSorteoId(), 
                                                   numero.substring(5), 
                                                   complemento_detalle_id, 
                                                   monto, 
                                                   true
                                                   );
              }
            }    
          }        
        }      
      }//Fin del FOR
      
      // Called once after all procesarApuesta calls rather than once per bet; the dialog then
      // closes.
      this.formaTaquilla.calcularTotalTicket();
      this.dispose();
    }
  }

  /**
   * Hook given to LimitarLongitudFloat as its callback; a call with the amount field acts like
   * pressing Aceptar.
   */
  public void ejecutar(JComponent componente)
  {
    if ( componente == this.textMonto )
    {
      this.botonAceptar.doClick();
    }    
  }

  /**
   * Builds the window and shows it on top of other windows before returning.
   */
  public FormaGenerarTerminales( FormaTaquilla formaTaquilla )
  {
    super(formaTaquilla);
    Dimension dimension;
    MediaTracker media;
    Image image;
    int ANCHO = 300;
    int ALTO = 120;

    this.formaTaquilla = formaTaquilla;

    this.getContentPane().setLayout(new BorderLayout());

    media = new MediaTracker(this);

    //Colocando el Boton Aceptar
    image = Toolkit.getDefaultToolkit().getImage(this.getClass()
        .getClassLoader().getResource("imgs/check32x32.png"));
    media.addImage(image, 24);
    try
    {
      media.waitForID(24);
    }
    catch (InterruptedException e1)
    {
    }
    this.botonAceptar = new JButton("Aceptar");
    this.botonAceptar.setMnemonic(KeyEvent.VK_A);
    this.botonAceptar.addActionListener(this);
    this.botonAceptar.setIcon( new ImageIcon(image) );

    //Colocando el Boton Cancelar
    image = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader()
        .getResource("imgs/cancel32x32.png"));
    media.addImage(image, 24);
    try
    {
      media.waitForID(24);
    }
    catch (InterruptedException e1)
    {
    }
    this.botonCancelar = new JButton("Cerrar");
    this.botonCancelar.setMnemonic(KeyEvent.VK_C);
    this.botonCancelar.addActionListener(this);
    this.botonCancelar.setIcon( new ImageIcon(image) );
    
    this.panelBotton = new JPanel(new FlowLayout());
    this.panelBotton.add(this.botonAceptar);
    this.panelBotton.add(this.botonCancelar);
    
    //Colocando el campo Monto
    this.textMonto = new JTextField( this.formaTaquilla.textMonto.getText(), 6);
    this.textMonto.addKeyListener(new LimitarLongitudFloat(this.textMonto, 5, 2, this));
    
    this.textMonto.addFocusListener(new FocusAdapter()
    {      
      // Selects from the start up to the trimmed length, so with a value such as 10.50 in the
      // field, typing replaces it at once.
      public void focusGained(FocusEvent e)
      {
        if ( textMonto.getText().trim().length() != 0)
        {
          textMonto.setSelectionStart(0);
          textMonto.setSelectionEnd(textMonto.getText().trim().length());
        }
      }
    }//Fin de la Clase Interna
    );
    
    //Agregando los componentes al Panel
    this.panelCenter = new JPanel(new FlowLayout());
    this.panelCenter.add(new JLabel("Monto : "));
    this.panelCenter.add(this.textMonto);
    
    //Colocando el Panel al Form.
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(this.panelCenter, BorderLayout.CENTER);
    this.getContentPane().add(this.panelBotton, BorderLayout.SOUTH);
    
    
    dimension = Toolkit.getDefaultToolkit().getScreenSize();
    this.setTitle("Generar Terminales");
    // Centering example: a 1920 by 1080 screen gives ((1920 - 300) / 2, (1080 - 120) / 2) = (810,
    // 480).
    this.setSize(ANCHO, ALTO);
    this.setLocation((dimension.width - ANCHO) / 2,
        (dimension.height - ALTO) / 2);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setAlwaysOnTop(true);
    this.setVisible(true);    
  }
}
