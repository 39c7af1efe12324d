/*
 * Shows a dialog that copies the current ticket's bets from one source draw to other draws of the
 * same draw type. The constructor lists as sources the draws that hold bets on the ticket, keeping
 * their ids in sorteos_origen by list index. Picking a source makes cambioSorteoOrigen rebuild the
 * destination table with each same-type draw whose closing time has not passed, keeping the row
 * ids in sorteos_destino. Pressing Copiar re-creates each source bet in every checked destination
 * through formaTaquilla.procesarApuesta, maps its complement detail to the destination's
 * complement, and can replace its amount with the triple or terminal field's value. The ticket
 * total is then recalculated and the dialog closes.
 */
package formas;

import comun.Dialogo;
import comun.InterfaceCallBack;
import comun.LimitarLongitudFloat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import modelo.ModelTableCopiarSorteo;

/**
 * Reads draws, complement details, bets and the clock through the owning FormaTaquilla, and writes
 * copied bets back through it; ejecutar receives callbacks from the amount fields' key listeners.
 */
public class FormaCopiarApuesta extends JDialog implements ActionListener, InterfaceCallBack
{
	private static final long serialVersionUID = -1919169509295342383L;
	/**
	 * Owner window, used both as the data source (taquilla.sorteo, taquilla.complemento_detalle,
	 * apuestas) and as the sink for new bets.
	 */
	private FormaTaquilla formaTaquilla;
	private JScrollPane scrollPaneOrigen;
	private JScrollPane scrollPaneDestino;
	private JList listOrigen;	
	private JTable tableDestino;
	private JPanel panelBotton;
	private JPanel panelCenter;
	private JButton botonCopiar;
	private JButton botonCancelar;
	/**
	 * Origin/destination id pairs; cambioSorteoOrigen reads it to decide whether a destination row
	 * starts checked, and verificarCopiar keeps it in step with the checkboxes.
	 */
	private Vector <Copiar> copiar;
	/**
	 * Parallel to modelOrigen: the list item at index i is the draw whose id is at index i here,
	 * and ids are unique because the constructor skips repeats.
	 */
	private Vector <Integer> sorteos_origen;
	/**
	 * Parallel to the destination table's rows: row i is the draw with the id at index i;
	 * cambioSorteoOrigen rebuilds both together.
	 */
	private Vector <Integer> sorteos_destino;
	/**
	 * Filled only by cambioSorteo.
	 */
	private Vector <Integer> sorteos;
	private DefaultListModel modelOrigen;
	private ModelTableCopiarSorteo modelTableCopiarSorteo;
	private JLabel labelTriple;
	private JLabel labelTerminal;
	private JTextField textMontoTriple;
	private JTextField textMontoTerminal;
	
	/**
	 * Id of the last source draw selected; -1 means none has been selected yet, and
	 * verificarCopiar then does nothing.
	 */
	private int sorteo_origen_id_viejo = -1;
	
	/**
	 * One origin-to-destination pair of draw ids; both start at 0 until filled in.
	 */
	private class Copiar
	{
		int origen_sorteo_id = 0;
		int destino_sorteo_id = 0;
		public Copiar()
		{}
	}
	
	
	/**
	 * Brings copiar in line with the checkboxes of the current table for the last source id: an
	 * unchecked row removes every matching pair and a checked row adds the pair once. Because
	 * cambioSorteoOrigen replaces both the rows and the old id, the table's state is only recorded
	 * against the earlier source when this runs before that rebuild.
	 */
	private void verificarCopiar()
	{
		if( sorteo_origen_id_viejo != -1 )
		{
			int sorteo_origen_id = sorteo_origen_id_viejo;
			
			for( int i=0; i<modelTableCopiarSorteo.getRowCount(); i++	 )
			{
				int sorteo_destino_id = sorteos_destino.get(i);
				// Each row's first column is the Boolean placed there by cambioSorteoOrigen, so
				// the cast and unboxing hold for rows built there.
				boolean seleccionado = (Boolean)modelTableCopiarSorteo.getValueAt(i, 0);
				
				if( seleccionado == false )
				{
					// Walks backwards so that removing entry j does not shift a not-yet-checked
					// entry into an index already passed.
					for( int j=copiar.size()-1; j>=0; j-- )
					{
						if( copiar.get(j).origen_sorteo_id == sorteo_origen_id && copiar.get(j).destino_sorteo_id == sorteo_destino_id )						
						{
							copiar.remove(j);
						}
					}
				}	
				else
				{
					boolean existe = false;
					for( int j=0; j<copiar.size(); j++ )
					{
						if( copiar.get(j).origen_sorteo_id == sorteo_origen_id && copiar.get(j).destino_sorteo_id == sorteo_destino_id )
						{
							existe = true;
						}
					}
					
					if( existe == false )
					{
						Copiar c = new Copiar();
						
						c.origen_sorteo_id = sorteo_origen_id;
						c.destino_sorteo_id = sorteo_destino_id;
						
						copiar.add(c);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the destination table for the selected source: it finds the source's draw type,
	 * then adds each draw of that type that has not closed, except the source itself, with its
	 * checkbox preset from copiar. With no selection the table and sorteos_destino are simply left
	 * empty.
	 */
	private void cambioSorteoOrigen()
	{
		int sorteo_origen_id = 0;
		int sorteo_destino_id = 0;
				
		// Rows are removed directly from the model's data vector, and sorteos_destino is cleared
		// with them so row indexes and ids stay aligned.
		modelTableCopiarSorteo.getDataVector().clear();
		tableDestino.removeAll();
		
		sorteos_destino.clear();
		
		if( listOrigen.getSelectedIndex() != -1 )
		{		
			sorteo_origen_id = sorteos_origen.get(listOrigen.getSelectedIndex());
			sorteo_origen_id_viejo = sorteo_origen_id;
				
			int i;
			int complemento_id = 0;
			int sorteo_tipo_id = 0;
			
			// No break, so if several draws share the id the last one sets the type; if none
			// matches, sorteo_tipo_id stays 0.
			for( i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ )
			{
				if( sorteo_origen_id == formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId() )
				{
					complemento_id = formaTaquilla.taquilla.sorteo.get(i).recuperarComplementoId();
					sorteo_tipo_id = formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoTipoId();
				}
			}
			
					
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			
			for( i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ )
			{
				if( sorteo_tipo_id == formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoTipoId() )
				{
					// Closing times are compared as strings against the current "HH:mm", which
					// orders correctly for zero-padded times, e.g. "09:30" sorts before "14:00".
					// The >= keeps a draw whose closing minute equals the current minute.
					if( formaTaquilla.taquilla.sorteo.get(i).recuperarHoraCierre().compareTo(sdf.format(formaTaquilla.taquilla.calendario.getTime())) >= 0 )
					{
						sorteo_destino_id = formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId();
					
						boolean existe = false;
						for( int j=0; j<copiar.size(); j++ )
						{
							if( copiar.get(j).origen_sorteo_id == sorteo_origen_id && copiar.get(j).destino_sorteo_id == sorteo_destino_id )
							{
								existe = true;
							}
						}
						
						// The source draw gets no row; since sorteos_destino grows only in the
						// branch that adds a row, the two stay aligned.
						if( sorteo_origen_id == formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId() )
						{
							
						}
						else
						{
							sorteos_destino.add(sorteo_destino_id);
							
							Object rowData[] = {	existe, 
													formaTaquilla.taquilla.sorteo.get(i).recuperarDescripcion() };
							
							modelTableCopiarSorteo.addRow(rowData);
						}
					}
				}
			}
		}
		
		// Selects the first row when there is one, so keyboard focus has a starting row.
		if( tableDestino.getRowCount() > 0 )
		{
			tableDestino.setRowSelectionInterval(0, 0);
		}
		
		tableDestino.repaint();
		scrollPaneDestino.setViewportView(tableDestino);	
	}

	
	/**
	 * Picks a type id from whichever menu item is selected, staying 0 when none is, then appends
	 * to sorteos the id of every draw whose closing time is strictly after the current "HH:mm".
	 * sorteos is not cleared here, so each call adds to what it already holds.
	 */
	public void cambioSorteo()
	{		
		int sorteo_tipo_id = 0;
		
		if( formaTaquilla.menuLoteriaSeleccionarTipoAnimal.isSelected() )
		{
			sorteo_tipo_id = 2;
		}
		else if( formaTaquilla.menuLoteriaSeleccionarTipoDobleAnimal.isSelected() )
		{
			sorteo_tipo_id = 3;
		}
		else if( formaTaquilla.menuLoteriaSeleccionarTipoTerminalComplemento.isSelected() )
		{
			sorteo_tipo_id = 5;
		}
		else if( formaTaquilla.menuLoteriaSeleccionarTipoTripleComplemento.isSelected() )
		{
			sorteo_tipo_id = 4;
		}
		else if( formaTaquilla.menuLoteriaSeleccionarTipoTripleTerminal.isSelected() )
		{
			sorteo_tipo_id = 1;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		
		for( int i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ )
		{
			if( formaTaquilla.taquilla.sorteo.get(i).recuperarHoraCierre().compareTo(sdf.format(formaTaquilla.taquilla.calendario.getTime())) > 0 )
			{
				System.out.println(formaTaquilla.taquilla.sorteo.size());
				System.out.println("ID: "+formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId());
				System.out.println( formaTaquilla.taquilla.sorteo.get(i).recuperarDescripcion());
				
				sorteos.add(formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId());
			}
		}
		System.out.println("------------------ "+sorteos.size());
		 
	}
	
	/**
	 * Builds the buttons, source list, destination table and amount fields, then centres and shows
	 * the dialog; the order matters where later parts read earlier ones, as noted below.
	 */
	public FormaCopiarApuesta( FormaTaquilla formaTaquilla )
	{
		super(formaTaquilla);
		
		final int ANCHO = 600;
		final int ALTO = 440;
				
		copiar = new Vector<Copiar>();
		sorteos = new Vector<Integer>();
		sorteos_origen = new Vector<Integer>();
		sorteos_destino = new Vector<Integer>();
		
		this.formaTaquilla = formaTaquilla;
		
		/**************************************************************************************************************
		 * Construir botones                                                                                          *
		 **************************************************************************************************************/
		
			botonCopiar = new JButton("Copiar");
			botonCopiar.setMnemonic('O');
			botonCopiar.addActionListener(this);
			
			// waitForID blocks until that image has loaded so the icon is complete when set; an
			// interruption is ignored and the icon is set anyway. Ids 24 and 25 are distinct, so
			// each wait covers only its own image.
			MediaTracker media = new MediaTracker(this);
			Image image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/check32x32.png"));
			
			media.addImage(image, 24);
			
			try
			{
				media.waitForID(24);
			}
			catch(InterruptedException e1)
			{}
			
			botonCopiar.setIcon(new ImageIcon(image));
			
			
			botonCancelar = new JButton("Cerrar");
			botonCancelar.setMnemonic('C');
			botonCancelar.addActionListener(this);
			
			image = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("imgs/cancel32x32.png"));
			media.addImage(image, 25);
									
			try
			{
				media.waitForID(25);
			}
			catch(InterruptedException e1)
			{}

			botonCancelar.setIcon(new ImageIcon(image));

			panelBotton = new JPanel(new FlowLayout());
			panelBotton.add(botonCopiar);
			panelBotton.add(botonCancelar);		
	
		/**************************************************************************************************************
		 * Construir panel central                                                                                    *
		 **************************************************************************************************************/

			 modelOrigen = new DefaultListModel();	        
			 listOrigen = new JList(modelOrigen);
			 // On gaining focus with items but no selection, selects the first item, which in turn
			 // fires the selection listener and fills the destination table.
			 listOrigen.addFocusListener( new FocusAdapter()
				{
					public void focusGained(FocusEvent e)
					{
						if( modelOrigen.size() > 0 && listOrigen.getSelectedIndex() == -1 )
						{
							listOrigen.setSelectedIndex(0);
						}
					}
				});
			 
			 // Reads panelBotton's background, so the button panel has to be created before this
			 // line.
			 listOrigen.setBackground(panelBotton.getBackground());
							
			 boolean existe = false;
			 
			 String descripcion = null;
			 
			 // Solo los sorteos con apuestas en el ticket actual pueden ser origen
			 for( int i=0; i<formaTaquilla.taquilla.sorteo.size(); i++ )
			 {
			 	int sorteo_id = formaTaquilla.taquilla.sorteo.get(i).recuperarSorteoId();
			 	descripcion = formaTaquilla.taquilla.sorteo.get(i).recuperarDescripcion();
			 	
			 	existe = false;
			 	
			 	for( int j=0; j<formaTaquilla.apuestas.size(); j++ )
			 	{
			 		if( sorteo_id == formaTaquilla.apuestas.get(j).recuperarSorteoId() )
			 		{
			 			existe = true;
			 			break;
			 		}
			 	}
			 	
			 	if( existe )
			 	{
			 		existe = false;
			 		
			 		// A draw id listed more than once in taquilla.sorteo still appears only once
			 		// in the source list.
			 		for( int j=0; j<sorteos_origen.size(); j++ )
			 		{
			 			if( sorteo_id == sorteos_origen.get(j) )
			 			{
			 				existe = true;
			 				break;
			 			}
			 		}
			 		
			 		if( existe == false )
			 		{
			 			sorteos_origen.add(sorteo_id);			 			
			 			modelOrigen.addElement(descripcion);
			 		}
			 	}
			 }		
			 			 
			 modelTableCopiarSorteo = new ModelTableCopiarSorteo();			
	 			 
			 // The table takes the dialog's background, and its focus listener selects row 0 when
			 // rows exist and none is selected.
			 tableDestino = new JTable(modelTableCopiarSorteo);
	 		 tableDestino.setBackground(this.getBackground());
	 		 tableDestino.setRowHeight(25);
	 		 tableDestino.setFont(new Font("Arial", Font.BOLD, 12));
	         tableDestino.addFocusListener(new FocusAdapter() 
	         {
	        	public void focusGained(FocusEvent e)
	        	{
	        		if( tableDestino.getSelectedRow() == -1 && modelTableCopiarSorteo.getDataVector().size() > 0 )
	        		{
	        			tableDestino.getSelectionModel().setSelectionInterval(0, 0);
	        		}
				}
	         });
			 
			// Column 0 (checkbox) is held at 30 px and column 1 (description) at 250 px by pinning
			// width, preferred width and maximum width.
			tableDestino.getColumnModel().getColumn(0).setWidth(30);
			tableDestino.getColumnModel().getColumn(0).setPreferredWidth(30);
			tableDestino.getColumnModel().getColumn(0).setMaxWidth(30);
			tableDestino.getColumnModel().getColumn(1).setWidth(250);
			tableDestino.getColumnModel().getColumn(1).setPreferredWidth(250);
			tableDestino.getColumnModel().getColumn(1).setMaxWidth(250);
			
			scrollPaneOrigen = new JScrollPane(listOrigen);
			scrollPaneOrigen.setBorder(BorderFactory.createTitledBorder("Origen"));
			// panelCenter uses a null layout, so these bounds are the components' absolute
			// positions and sizes.
			scrollPaneOrigen.setBounds(10, 10, 270, 300);
			
			scrollPaneDestino = new JScrollPane(tableDestino);
			scrollPaneDestino.setBorder(BorderFactory.createTitledBorder("Destino"));
			scrollPaneDestino.setBounds(290, 10, 280, 300);

			
			labelTriple = new JLabel("Triple : ");
			labelTriple.setBounds(10, 320, 50, 20);
						
			labelTerminal = new JLabel("Terminal :");
			labelTerminal.setBounds(290, 320, 80, 20);
				
			
			textMontoTriple = new JTextField("0", 10);
			textMontoTriple.setBounds(70,320,150,20);
			// This dialog is passed as the listener's callback; ejecutar then chains focus from
			// the triple field to the terminal field and on to Copiar.
			textMontoTriple.addKeyListener(new LimitarLongitudFloat(textMontoTriple, 4, 2, this));
					
			textMontoTerminal = new JTextField("0", 10);
			textMontoTerminal.setBounds(370,320,150, 20);
			textMontoTerminal.addKeyListener(new LimitarLongitudFloat(textMontoTerminal, 4, 2, this));
			
			panelCenter = new JPanel();
			panelCenter.setLayout(null);
			panelCenter.add(scrollPaneOrigen);
			panelCenter.add(scrollPaneDestino);
			panelCenter.add(labelTriple);
			panelCenter.add(labelTerminal);
			panelCenter.add(textMontoTriple);
			panelCenter.add(textMontoTerminal);
			
			// Added after tableDestino and scrollPaneDestino exist, because cambioSorteoOrigen
			// uses both.
			listOrigen.addListSelectionListener(new ListSelectionListener() 
			{
				public void valueChanged(ListSelectionEvent e)
				{
					cambioSorteoOrigen();
				}
			});
	
		getContentPane().setLayout(new BorderLayout());	
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelBotton, BorderLayout.SOUTH);
				
		// Centres the window on screen, e.g. a 1366x768 screen gives x=(1366-600)/2=383 and
		// y=(768-440)/2=164.
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();		
		setLocation((dimension.width-ANCHO)/2, (dimension.height-ALTO)/2);
		
		setSize(ANCHO,ALTO);
		setTitle("Copiar Apuestas");		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setVisible(true);
	}

	/**
	 * Cerrar only disposes; Copiar validates the source and amounts, copies bets for each checked
	 * row, recalculates the ticket total and disposes.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if( e.getSource() == botonCancelar )
		{
			dispose();
		}
		
		if( e.getSource() == botonCopiar )
		{
			int origen_sorteo_id = 0;
			int destino_sorteo_id = 0;
			
			int destino_complemento_id = 0;
			int destino_sorteo_tipo_id = 0;
			
			int complemento_detalle_id_final = 0;
			
			String destino_sorteo_descrip;
			String numero = null;
						
			boolean seleccionado;
			
			if( listOrigen.getSelectedIndex() == -1 )
			{
				Dialogo.dlgInformacion(this, "Debe selecionar sorteo de Origen");
				return;
			}
			
			// The list index maps straight to the id through sorteos_origen.
			origen_sorteo_id = sorteos_origen.get( listOrigen.getSelectedIndex() );
			
			System.out.println("origen:"+origen_sorteo_id);
			
			// Both amount fields need a number before copying.
			float montoTriple, montoTerminal;
			try
			{
				montoTriple = Float.parseFloat(textMontoTriple.getText());
				montoTerminal = Float.parseFloat(textMontoTerminal.getText());
			}
			catch (NumberFormatException ex)
			{
				Dialogo.dlgError(this, "El monto no es válido.");
				return;
			}
			
			// Each row's destination is looked up by matching its description against
			// taquilla.sorteo rather than through sorteos_destino.
			for( int i=0; i<modelTableCopiarSorteo.getRowCount(); i++)
			{
				seleccionado = (Boolean)modelTableCopiarSorteo.getValueAt(i, 0);
				destino_sorteo_descrip = (String)modelTableCopiarSorteo.getValueAt(i, 1);
								
				System.out.println("slecionado: "+ seleccionado + " "+destino_sorteo_descrip);
				if( seleccionado == true )
				{
					System.out.println("accede");
					int origen_grupo_id = 0;
					int destino_grupo_id = 0;
					
					int complemento_id = 0;
					int origen_complemento_id = 0;
					
					// Reset per row so a destination found for an earlier row cannot carry over to
					// this one.
					destino_sorteo_tipo_id = 0;
					destino_complemento_id = 0;
					
					for( int j=0; j<formaTaquilla.taquilla.sorteo.size(); j++ )
					{
						System.out.println( "sorteo_id"+formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoId() );
						if( origen_sorteo_id == formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoId() )
						{
							System.out.println(origen_sorteo_id +"="+formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoId());
							origen_grupo_id = formaTaquilla.taquilla.sorteo.get(j).recuperarGrupoId();
							origen_complemento_id = formaTaquilla.taquilla.sorteo.get(j).recuperarComplementoId();
						}
						if( String.valueOf(destino_sorteo_descrip).equals(formaTaquilla.taquilla.sorteo.get(j).recuperarDescripcion()) )
						{
							System.out.println(destino_sorteo_descrip +"="+formaTaquilla.taquilla.sorteo.get(j).recuperarDescripcion());
							destino_grupo_id = formaTaquilla.taquilla.sorteo.get(j).recuperarGrupoId();
							destino_complemento_id = formaTaquilla.taquilla.sorteo.get(j).recuperarComplementoId();
							destino_sorteo_tipo_id = formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoTipoId();
							destino_sorteo_id = formaTaquilla.taquilla.sorteo.get(j).recuperarSorteoId();
						}
						
						// Stops scanning once both draws are found; a draw whose grupo id is 0
						// counts as not found, and the row is then skipped.
						if( origen_grupo_id != 0 && destino_grupo_id != 0 )
						{
							break;
						}
					}
				
					if( origen_grupo_id != 0 && destino_grupo_id != 0 )
					{
						System.out.println("origen_sorteo_id "+origen_sorteo_id);
						System.out.println("origen_complemento_id "+origen_complemento_id);
						System.out.println("origen_grupo_id"+origen_grupo_id);
						System.out.println("destino_sorteo_descrip"+destino_sorteo_descrip);
						System.out.println("destino_grupo_id"+destino_grupo_id);
						System.out.println("destino_complemento_id"+destino_complemento_id);
						System.out.println("destino_sorteo_id"+destino_sorteo_id);
						System.out.println("destino_sorteo_tipo_id"+destino_sorteo_tipo_id);
						
						// Only bets whose draw and group both match the source draw are copied.
						for( int j=0; j<formaTaquilla.apuestas.size(); j++ )
						{
							if( origen_grupo_id == formaTaquilla.apuestas.get(j).recuperarGrupoId() && origen_sorteo_id == formaTaquilla.apuestas.get(j).recuperarSorteoId() )
							{
								// The stored bet number carries the 4-digit complement detail
								// in front; the digits after it are the bet's own number.
								numero = formaTaquilla.apuestas.get(j).recuperarNumero().substring(4);
								// The first four characters go through Numero2Int to get a
								// complement detail id, kept as a string for comparison with the
								// detail list.
								String complemento_detalle_id = String.valueOf(formaTaquilla.taquilla.Numero2Int(formaTaquilla.apuestas.get(j).recuperarNumero().substring(0, 4)));
														
								float monto = formaTaquilla.apuestas.get(j).recuperarMonto();
								
								
								System.out.println("complemento_id: "+complemento_id);
								
								System.out.println("complemento_detalle_id: "+complemento_detalle_id);
								
								int tamCompDet = formaTaquilla.taquilla.complemento_detalle.size();
								String numeroFinalPro = "";
								// No break, so the last detail with that id sets numeroFinalPro;
								// if none matches it stays empty.
								for(int o=0;o<tamCompDet;o++)
								{
									if(String.valueOf(formaTaquilla.taquilla.complemento_detalle.get(o).recuperarComplementoDetalleId()).equals(complemento_detalle_id))
									{
										numeroFinalPro = formaTaquilla.taquilla.complemento_detalle.get(o).recuperarNumero();
									}
										
								}
								System.out.println("numeroFinalPro: "+numeroFinalPro);
								
								// Buscar el mismo numero dentro del complemento del sorteo destino
								complemento_detalle_id_final = 0;
								for(int o=0;o<tamCompDet;o++)
								{
									// The same number is looked up inside the destination draw's
									// complement. If nothing matches, complemento_detalle_id_final
									// stays 0.
									if(formaTaquilla.taquilla.complemento_detalle.get(o).recuperarComplementoId() == destino_complemento_id && String.valueOf(formaTaquilla.taquilla.complemento_detalle.get(o).recuperarNumero()).equals(numeroFinalPro))
									{
										complemento_detalle_id_final = formaTaquilla.taquilla.complemento_detalle.get(o).recuperarComplementoDetalleId();
										System.out.println("destino_complemento_id "+ destino_complemento_id +" numeroFinalPro "+numeroFinalPro+" complemento_detalle_id_final ");
										break;
									}
								}
								
								System.out.println("complemento_detalle_id_final: "+complemento_detalle_id_final);
								
								// A triple-terminal destination (type 1) tells triples from
								// terminals by the stored number's length.
								if( destino_sorteo_tipo_id != 1 )
								{
									// The field replaces the bet's own amount only when it is
									// above 0; e.g. with montoTriple 0 a bet of 5.0 keeps 5.0, and
									// with 2.5 it becomes 2.5.
									monto = montoTriple > 0 ? montoTriple : monto;
									
								}
								else
								{
									// In this branch a 7-character stored number (complement
									// prefix and three digits) takes the triple amount and any
									// other length takes the terminal amount.
									if( formaTaquilla.apuestas.get(j).recuperarNumero().trim().length() == 7 )
									{
										monto = montoTriple > 0 ? montoTriple : monto;
									}
									else
									{
										monto = montoTerminal > 0 ? montoTerminal : monto;
									}
								}
								
								// Each copied bet carries the destination's group and draw, the
								// digits after the prefix, the remapped complement detail id
								// (possibly 0) and the chosen amount.
								formaTaquilla.procesarApuesta(destino_grupo_id, destino_sorteo_id, numero, complemento_detalle_id_final, monto, false);								
							}
						}
					}
					else
					{
						System.out.println("CEROS");
					}
				}
			}
			// Recalculated once after every row is processed, then the dialog closes.
			formaTaquilla.calcularTotalTicket();
			
			dispose();
		}
	}

	/**
	 * Called back by the amount fields' LimitarLongitudFloat listeners: from the triple field
	 * focus moves to the terminal field, and from the terminal field Copiar is clicked, running
	 * actionPerformed.
	 */
	@Override
	public void ejecutar(JComponent componente) 
	{
		if( componente == textMontoTriple )
		{
			textMontoTerminal.requestFocus();
		}
		else if( componente == textMontoTerminal )
		{
			botonCopiar.doClick();
		}
	}
}
