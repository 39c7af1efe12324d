/*
 * Edits the amount of one bet row owned by the parent FormaTaquilla. The constructor fills the
 * field from column 3 of that row. Accepting writes the new amount to that table cell and to the
 * matching entry of the parent's apuestas list, asks the parent to recalculate the ticket total,
 * and closes the dialog.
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

public class FormaCambiarMonto extends JDialog implements ActionListener,InterfaceCallBack {

	private static final long serialVersionUID = -8352760081034280137L;

	private FormaTaquilla formaTaquilla;
	
	private JTextField textMonto;
	private JButton    botonAceptar;
	private JButton    botonCancelar;
	
	private JPanel     panelCenter;
	private JPanel     panelBotton;
	
	/**
	 * Row index into both the parent table and the apuestas list; when it is past the last table
	 * row, the constructor starts the field at "0".
	 */
	private int        fila;
	
	public void actionPerformed(final ActionEvent e) {
		
		if (e.getSource()==botonCancelar) {
			dispose();	
		}
		
		if (e.getSource()==botonAceptar) {
			// Empty or zero amounts are rejected and the dialog stays open; the text is parsed
			// again below to get the value that is stored.
			if (textMonto.getText().trim().length()==0 || Float.parseFloat(textMonto.getText())==0) {
				Dialogo.dlgInformacion(this,"El Monto debe ser mayor a Cero");
				return;
			}  
			
			float monto=Float.parseFloat(textMonto.getText());
						
			// The table cell and the bet object both get the new amount so they stay in step, and
			// the total is recalculated only after both changes.
			formaTaquilla.tableApuesta.getModel().setValueAt(monto, fila, 3);
			
			formaTaquilla.apuestas.get(fila).establecerMonto(monto);

			formaTaquilla.calcularTotalTicket();
		    
			dispose();
		}
		
	}

	/**
	 * Callback for the LimitarLongitudFloat listener on the amount field; it sends that event
	 * through the same validation as pressing Aceptar.
	 */
	public void ejecutar(final JComponent objectEvent) {
		if (objectEvent==textMonto) {
			botonAceptar.doClick();
		}
	}

	public FormaCambiarMonto(final FormaTaquilla formaTaquilla,int fila) {
	    super(formaTaquilla);

	    final int ANCHO=300;
	    final int ALTO=120;

	    this.formaTaquilla=formaTaquilla;
	    this.fila=fila;
	    
		getContentPane().setLayout(new BorderLayout());

		final MediaTracker media=new MediaTracker(this);

		Image imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/check32x32.png"));
		// Waits until the icon has fully loaded before it is placed on the button. Both icons use
		// tracker id 24, and each is waited for right after it is added.
		media.addImage(imagen,24);
		try {media.waitForID(24);} catch (InterruptedException e1) {}
		
		botonAceptar=new JButton("Aceptar");			
		botonAceptar.setMnemonic(KeyEvent.VK_A);
		botonAceptar.addActionListener(this);
		botonAceptar.setIcon(new ImageIcon(imagen));

		imagen=Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
		media.addImage(imagen,24);
		try {media.waitForID(24);} catch (InterruptedException e1) {}
		
		botonCancelar=new JButton("Cerrar");	
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		botonCancelar.addActionListener(this);
		botonCancelar.setIcon(new ImageIcon(imagen));
		
		panelBotton=new JPanel(new FlowLayout());
		panelBotton.add(botonAceptar);
		panelBotton.add(botonCancelar);
		
		String monto="0";
		
		if (fila<formaTaquilla.tableApuesta.getRowCount()) {
			monto=formaTaquilla.tableApuesta.getModel().getValueAt(fila,3).toString();
		}		    
				
		textMonto=new JTextField(monto,6);
		// The length limiter is given 5 and 2 as its limits and this dialog as its callback
		// target.
		textMonto.addKeyListener(new LimitarLongitudFloat(textMonto,5,2,this));
		textMonto.addFocusListener(new FocusAdapter() {

			// Selects the whole value on focus, so typing replaces the old amount instead of
			// appending to it.
			public void focusGained(FocusEvent e) {
				if (textMonto.getText().trim().length()!=0) {
					textMonto.setSelectionStart(0);
					textMonto.setSelectionEnd(textMonto.getText().trim().length());
				}
			}

		});

		panelCenter=new JPanel(new FlowLayout());
		panelCenter.add(new JLabel("Monto : "));
		panelCenter.add(textMonto);

		getContentPane().setLayout(new BorderLayout());
		
		getContentPane().add(panelCenter,BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);

		final Dimension dimensionPantalla=Toolkit.getDefaultToolkit().getScreenSize();
		
		setTitle("Cambiar Monto");
		setSize(ANCHO,ALTO);		
		setLocation((dimensionPantalla.width-ANCHO)/2,(dimensionPantalla.height-ALTO)/2);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		setAlwaysOnTop(true);

		setVisible(true);
	}

}
