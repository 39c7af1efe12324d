/*
 * Shows a non-modal window that checks, over and over, whether one host answers, and lists each
 * outcome with a timestamp. A Swing timer fires one second after the window opens. Its handler
 * stops the timer and starts an ECHO thread, which waits up to five seconds for the host, writes
 * one line through appendText and starts the timer again if the window is still shown. Checks thus
 * never overlap, and each new one begins about a second after the last one ends.
 */
package formas;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class FormaPing extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JTextArea textAreaPing;
	/**
	 * Holds the lines shown in the text area, oldest first; appendText caps the list at 21.
	 */
	private Vector<String> lineas;
	private JButton botonCancelar;
	private MediaTracker media;
	private InetAddress in;
	private Timer timer;
	private DateFormat df;
	private String IP_ADDR;
	private ECHO echo;
	private Locale l;
	
	public FormaPing()
	{
		super();
		int ANCHO = 500;
		int ALTO = 500;
		l = new Locale("es","VE");
		df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a",l);
		lineas = new Vector<String>();
		Font f = new Font("Courier New",Font.PLAIN,12);
	    textAreaPing = new JTextArea();
	    textAreaPing.setFont(f);
	    textAreaPing.setEditable(false);
	    // The host pinged is servidor-sorteos.example unless the taquilla.ping property names
	    // another. If the host name cannot be resolved, in stays null and each ping says it does
	    // not respond.
	    IP_ADDR = System.getProperty("taquilla.ping", "servidor-sorteos.example");
	    try {in = InetAddress.getByName(IP_ADDR);} catch (Exception e1) {}
		getContentPane().setLayout(new BorderLayout());
		JScrollPane panelCenter = new JScrollPane(textAreaPing);
		JPanel panelBotton = new JPanel(new FlowLayout());
		botonCancelar = new JButton("Cerrar");
		Image imagen = Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("imgs/"+"logout32x32.png"));
		media = new MediaTracker(this);
		media.addImage(imagen,25);
		try{media.waitForID(25);} catch(Exception e1) {}
		botonCancelar.setIcon(new ImageIcon(imagen));
		botonCancelar.setMnemonic(KeyEvent.VK_C);
		botonCancelar.addActionListener(this);
		panelBotton.add(botonCancelar);
		getContentPane().add(panelCenter,BorderLayout.CENTER);
		getContentPane().add(panelBotton,BorderLayout.SOUTH);
		setResizable(true);
		setModal(false);
		setAlwaysOnTop(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(ANCHO,ALTO);
	 	setLocation(0,0);
	    setTitle("Comprobar Conexión");
	    // Fires actionPerformed with this timer as source; it is started only on window open and
	    // at the end of each check, and stopped before each check begins, so it drives at most one
	    // check at a time.
	    timer = new Timer(1000,this);
	    
		addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent e){ timer.start(); }
			// Closed by Cerrar or by the window's close button, it pings no more.
			public void windowClosed(WindowEvent e){ timer.stop(); }
		});
	    // Shown last, after the listener is added, so its windowOpened starts the first check;
	    // being non-modal, the dialog lets the constructor return at once.
	    setVisible(true);
	}
	
	/* Envia Echo al servidor */
	private class ECHO extends Thread
	{
		/**
		 * Milliseconds isReachable waits before the check is reported as a time out.
		 */
		final int RETRASO = 5000;
		public void run()
		{
			// Read before the check, so each line carries the moment the check began, not when it
			// ended.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"),l);
	    	try
			{
				if (in.isReachable(RETRASO))
				{
					appendText(df.format(cal.getTime())+" "+IP_ADDR+" Responde OK");
				}
				else
				{
					appendText(df.format(cal.getTime())+" "+IP_ADDR+" No responde: Time out > "+RETRASO+" ms");
				}
			}
			catch (Exception ex)
			{
				appendText(df.format(cal.getTime())+" "+IP_ADDR+" No responde");
			}
	    	// Restarts the timer even when the check throws, so the ping loop keeps running while
	    	// the dialog is open.
	    	if (isDisplayable()) timer.start();
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==timer)
		{
			timer.stop();
			echo = new ECHO();
			echo.start();
		}
		if (e.getSource()==botonCancelar)
		{
			timer.stop();
			dispose();
		}
	}
	
	private void appendText(String s)
	{
		// Drops the oldest line only once more than 20 are held, so the list tops out at 21: at 21
		// lines one is removed and the new one makes 21 again.
		if (lineas.size()>20) lineas.remove(0);
		lineas.add(s);
		// The whole text is rebuilt from lineas each time, so what is shown always matches the
		// capped list, with each line ended by CRLF.
		textAreaPing.setText("");
		for (int i=0;i<lineas.size();i++)
			textAreaPing.append(lineas.get(i)+"\r\n");
	}
}
