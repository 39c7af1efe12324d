/*
 * Runs a small four-function calculator in a dialog whose whole state is the display label and
 * three fields. Button clicks and key presses both feed ProcesarCalculadora a one-character
 * string. Digits and the point edit the display text. An operator first applies the pending
 * operator in ultimo to the running total and the displayed value, then becomes the new pending
 * one. The display is parsed again on every input, so its text is the only source of the current
 * operand.
 */
package formas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FormaCalculadora extends JDialog implements ActionListener {

	private static final long serialVersionUID = -6779509365242514685L;

	/**
	 * When true, the next digit or point replaces the display instead of appending to it; every
	 * operator and clear sets it back to true.
	 */
	private boolean nuevo=true;
    /**
     * Running total; it changes only when an operator or clear arrives.
     */
    private float resultado_total=0;
    /**
     * Pending operator, applied when the next operator key arrives; "=" means the displayed value
     * simply becomes the total.
     */
    private String ultimo = "=";
    private Label pantalla=null;
	private JButton b;
    private JPanel		  panel;
    private JPanel		  panel2;
	private ProcesarTeclas procesarTeclas; 

	public FormaCalculadora(JFrame frm) { 
		super(frm);
		inicializar();
	}
	
	public FormaCalculadora(JDialog dlg) { 
		super(dlg);
		inicializar();
	}
	
	/**
	 * Creates the key handler before Pantalla and Teclado because both attach it to their
	 * components. The dialog, the label and each button all carry it, so keys reach the calculator
	 * whichever one has focus. The location centres the 200 by 200 dialog: on a 1920 by 1080
	 * screen it lands at (860, 440). The later setTitle call replaces the first title.
	 */
	public void inicializar() { 
	
		final int ANCHO=200;
		final int ALTO=200;
		
		Dimension dimensionPantalla=Toolkit.getDefaultToolkit().getScreenSize();

		procesarTeclas=new ProcesarTeclas();
    	setTitle("Calculadora");   	
    	Pantalla();
    	Teclado();
    	addKeyListener(procesarTeclas);
 			
        setResizable(false);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setSize(ANCHO,ALTO);
        setLocation((dimensionPantalla.width-ANCHO)/2,(dimensionPantalla.height-ALTO)/2);
        setTitle("Sorteos Monte Claro");
        setVisible(true);
			
	}

	private void Pantalla(){
		panel=new JPanel();     
        panel.setLayout(new GridLayout(1, 1));
        pantalla=new Label(); 
        pantalla.setText("0");
        pantalla.setFont(new Font("Courier-New",Font.PLAIN,12)); 
        pantalla.setAlignment(Label.RIGHT);//"0" a la derecha
        pantalla.setForeground(Color.black);
        pantalla.setBackground(Color.white);
       	pantalla.addKeyListener(procesarTeclas);
        panel.add(pantalla);
        add(BorderLayout.NORTH,panel);
    }

	/**
	 * Fills the 4 by 4 grid row by row, giving 7 8 9 /, 4 5 6 *, 1 2 3 -, 0 . = +. Each button's
	 * action command defaults to its label, and actionPerformed passes it on unchanged. The single
	 * field b is reused for every button.
	 */
	public void Teclado() {

	    panel2=new JPanel();
        panel2.setLayout(new GridLayout(4, 4));
        b=new JButton("7");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("8");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("9");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("/");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("4");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("5");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("6");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("*");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("1");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("2");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("3");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("-");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("0");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton(".");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("=");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);
        b=new JButton("+");
        b.setForeground(Color.blue);
        b.addActionListener(this);
        b.addKeyListener(procesarTeclas);
        panel2.add(b);        
        add(BorderLayout.CENTER,panel2);
    }
	
	private class ProcesarTeclas extends KeyAdapter { 
		 /**
		  * Enter is mapped to "=". Any other key is sent as its character behind a space that
		  * ProcesarCalculadora trims off, so a typed 7 or + acts like the matching button, and
		  * keys that match nothing have no effect.
		  */
		 public void keyPressed(KeyEvent e) {
			 if(e.getKeyChar()=='\n')
				 ProcesarCalculadora("=");
			 else	 
				 ProcesarCalculadora(" "+e.getKeyChar());
		 }
	}    
 
    
    public void actionPerformed(ActionEvent ev) {   
    	ProcesarCalculadora(ev.getActionCommand());
    }
    
    private void ProcesarCalculadora(String digit) {    
    	    	
        digit = digit.trim();
        String s = pantalla.getText();
        float valor = 0F;
        // If the display text does not parse as a float, every input except "C" is dropped here;
        // lowercase "c" does not get past this check.
        try {
            valor= Float.parseFloat(s);
        } catch(Exception e) {
        	if(!digit.equals("C"))
        		return;
        }
        
        // A digit starts a fresh operand when nuevo is set and is appended to the display
        // otherwise.
        if(digit.length()==1 && "0123456789".indexOf(digit)!=-1){
            if(nuevo) {
                nuevo=false;
                pantalla.setText(digit);
            }
            else pantalla.setText(s+digit);
        }
        else if(digit.equals(".")){
            // The point is refused whenever the display already holds one, and this is checked
            // before nuevo. After a result such as 12.0 is shown, pressing the point does nothing
            // until a digit starts a new number.
            if(pantalla.getText().indexOf('.') == -1)
                if(nuevo) {
                	nuevo = false;
                	pantalla.setText("0.");
                }
                else pantalla.setText(s+digit);
        }
        else if(digit.equals("sqrt")){
            valor = (float)Math.sqrt(valor);
            pantalla.setText(String.valueOf(valor));
            nuevo = true;
        }
        else if(digit.equals("+/-")){
            valor = -valor;
            pantalla.setText(String.valueOf(valor));
            nuevo=true;
        }
        else if(digit.equals("C") || digit.equals("c")){
            resultado_total = 0;
            pantalla.setText("0");
            ultimo = "=";
            nuevo = true;
        }
        else if(digit.length()==1 && "+-*/=".indexOf(digit)!=-1) {
            char c = ultimo.charAt(0);
            switch(c) {
                case '+':
                    resultado_total += valor;
                    break;
                case '-':
                    resultado_total -= valor;
                    break;
                case '/':
                    resultado_total /= valor;
                    break;
                case '*':
                    resultado_total *= valor;
                    break;
                case '=':
                    resultado_total = valor;
            }
            ultimo = digit;
            nuevo = true;
            pantalla.setText(String.valueOf(resultado_total));
        }
    }
}
