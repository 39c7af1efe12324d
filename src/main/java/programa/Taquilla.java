/*
 * Entry point and shared state holder for the ticket-office client. It holds fixed endpoints, file
 * paths and flags, plus per-session permissions, printer settings and loaded game data. The
 * constructor runs in a fixed order: it builds two MD5 device fingerprints from system properties,
 * the MAC address and the motherboard serial, creates the empty collections, and makes sure the
 * ticket CSV exists and is read. It then opens FormaLogin with this instance, so login can read
 * and fill these fields. Helpers cover zero-padded numbers, three-digit permutations, raw
 * printing, MD5 signatures and word replacement for translation.
 */
package programa;

import comun.AES;
import comun.Dialogo;
import comun.ESCPrinter;
import comun.MD5;
import comun.NetworkInfo;

import formas.FormaLogin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;

import modelo.Complemento;
import modelo.ComplementoDetalle;
import modelo.Grupo;
import modelo.Sorteo;

public class Taquilla {
	

	
	/**
	 * buscar and sustituye are parallel arrays used by Traduce. Entry i of buscar is replaced by
	 * entry i of sustituye. Both start empty, so translation changes nothing until they are
	 * filled.
	 */
	public String[] buscar ={};
	public String[] sustituye ={};

	public static final int MAX_CONNECT_TIMEOUT = 10000;
	public static final int MAX_READ_TIMEOUT = 100000;

	public static final int APLICACION = 1;
	
	public static final int IMPRESORA_TIPO_MATRIX = 0;
	public static final int IMPRESORA_TIPO_TICKET = 1;

	public static final String COMERCIALIZADORA_ID = "2";

	public static final String Version = "0.0.0.1.K";
	public static final String TituloMensaje = "Notificacion";
	public static final String TituloMensaje2 = "Información del Sistema";
	
	public static final String TituloAplicacion = "by Empresa Ejemplo";
	public static final String TituloAplicacion2 = "K-os Versión 0.1";

	public static final String NumeroVersionStarLotery = "v1.0.2";
	
	public static final String NumeroVersionLaPuente = "v1.0.2";
	
	public static final String TituloVersion = "Versión " + NumeroVersionLaPuente +". Copyright © All rights reserved.";
	public static final String TituloVersion2 = "Versión " + NumeroVersionLaPuente +". Copyright © All rights reserved.";

	public static final String IP_LOCAL = "127.0.0.1";

	public static final String IP_REMOTA = "servidor-principal.example";
	public static final String IP_REMOTA2 = "servidor-secundario.example";

	public static final int PUERTO_LOCAL = 80;

	public static final String PUERTO_REMOTO = "";

	/**
	 * The local URL carries an explicit port. The remote URLs append PUERTO_REMOTO directly after
	 * the host.
	 */
	public static final String URL_LOCAL = "http://" + IP_LOCAL + ":" + PUERTO_LOCAL + "/lapuente/negocio/taquilla/";

	public static final String URL_REMOTA = "https://" + IP_REMOTA + PUERTO_REMOTO + "/juegos/taquilla/";
	public static final String URL_REMOTA2 = "https://" + IP_REMOTA2 + PUERTO_REMOTO + "/taquilla/";

	public static final String URL_IMG_COMERCIALIZADOR_LOCAL = "http://127.0.0.1/img/comercializador/";
	public static final String URL_IMG_COMERCIALIZADOR_REMOTO = "https://" + IP_REMOTA + PUERTO_REMOTO + "/juegos/base/img/comercializador/";
	public static final String URL_IMG_COMERCIALIZADOR_REMOTO2 = "https://" + IP_REMOTA2 + PUERTO_REMOTO + "/img/comercializador/";

	public static final boolean DEBUG = false;
	public static final boolean LOCAL = false;
	public static final boolean IMAGENES_LOCAL = false;

	public static final Boolean Comprimido = false;
	public static final String ARCHIVO = "setup.ini";

	public static final String RUTA_INSTALACION_TAQUILLA = System.getProperty("user.dir");

	public static final String ARCHIVO_VERIFICADOR_VENTANAS = "/win32.exe";
	public static final String RUTA_ARCHIVO_VERIFICADOR_VENTANAS = "https://" + IP_REMOTA + "/taquilla/actualizador" + ARCHIVO_VERIFICADOR_VENTANAS;
	
	/**
	 * Complement image and language paths are built on URL_REMOTA alone, whatever the LOCAL flag
	 * says.
	 */
	public static final String RUTA_IMAGENES_COMPLEMENTO = URL_REMOTA + "complementos/";
	public static final String RUTA_IDIOMAS = URL_REMOTA + "idioma/";

	public static final String RUTA_ARCHIVO_USUARIO_CREDENCIAL = RUTA_INSTALACION_TAQUILLA +"/usuario.txt";
	public static final String RUTA_ARCHIVO_TAQUILLA_ID = RUTA_INSTALACION_TAQUILLA +"/parametros.txt";
	public static final String RUTA_ARCHIVO_TAQUILLA_ID2 = "C:/LaPuente/taquilla.txt";
	public static final String RUTA_ARCHIVO_RASTREADOR = RUTA_INSTALACION_TAQUILLA +"/version.txt";

	/**
	 * The static fields below are shared by every part of the program through the class rather
	 * than through an instance.
	 */
	public static String USUARIO_CREDENCIAL = "";

	public static int status_conexion = 0;

	public static int tomar_captura = 0;
	
	public static final String SQLITE_DB_NOMBRE = "data.db";
	/**
	 * These paths join the install directory and file name with a backslash, not fileSeparator.
	 */
	public static final String SQLITE_BD = RUTA_INSTALACION_TAQUILLA + "\\" + SQLITE_DB_NOMBRE;

	public static final String CSV_DB_NOMBRE = "data.csv";
	public static final String CSV_RUTA_BD = RUTA_INSTALACION_TAQUILLA + "\\" + CSV_DB_NOMBRE;
	
	public static int taquilla_id;
	public static int comercializador_id;
	public String agencia_descripcion;
	
	public String comercializador_eslogan;
	
	public int lineas_abajo;
	public int espacios_izquierda;
	public int fuente;
	public int impresora_tipo;
	public int agencia_id;

	public boolean anular_sin_validacion;
	public boolean comprimir_ticket;
	public boolean comprimir_impresora;
	
	public boolean permiso_apuesta;
	public boolean permiso_anular;
	public boolean permiso_pagar;
	public boolean permiso_consultar;
	public boolean permiso_analisis_diario;
	public boolean permiso_analisis_periodo;
	public boolean permiso_cuadre_casa;
	public boolean permiso_saldo;
	public boolean permiso_resultado;
	public boolean permiso_cambio_de_clave;
	public boolean permiso_ticket;
	public boolean permiso_ticket_agencia;
	public boolean permiso_ticket_ganadores_agencia;
	public boolean permiso_tickets;
	public boolean permiso_configurar_ticket;
	public boolean permiso_copiar_ticket;
	public boolean permiso_anular_ticket_incompleto;
	public boolean permiso;
	public boolean permiso_verificar_ultimo_ticket;
	public boolean permiso_mensaje_listado;
	public boolean permiso_mensaje_detalle;
	public boolean permiso_mensaje_sysadmin;
	public boolean permiso_mensaje_comercializador;
	public boolean permiso_mensaje_banca;
	public boolean permiso_mensaje_distribuidor;
	public boolean permiso_capturar_pantalla;
	
	public int ticket_correlativo_temporal;
	public int ticket_correlativo_ultimo;
	public int ultimo_mensaje;
	public boolean necesitaVerificarUltimoTicket;
	
	public int Complemento_tipo = 0;
	
	public static String idioma = "es_ES";

	public Vector<Grupo> grupo;
	public Vector<Sorteo> sorteo;
	public Vector<Sorteo> sorteosTodos;
	
	public Vector<Complemento> complemento;
	public Vector<ComplementoDetalle> complemento_detalle;
	public Calendar calendario;
	public Date actualizacion;
	
	/**
	 * These six strings are only stored and returned through the establecer/recuperar pairs below.
	 */
	private String n1;
	private String n2;
	private String e1;
	private String e2;
	private String d1;
	private String d2;
	
	public AES aes;
	
	/**
	 * serial and serial_mb end up holding MD5 hashes computed in the constructor, not raw hardware
	 * values.
	 */
	private String serial;
	private String macAddress;
	private String osName;
	private String osArch;
	private String osVersion;
	private String fileSeparator;
	private String pathSeparator;
	private String lineSeparator;

     public void establecerN1(String n1){
             this.n1 = n1;
     }
     public String recuperarN1(){
             return this.n1;
     }
     public void establecerN2(String n2){
             this.n2 = n2;
     }
     public String recuperarN2(){
             return this.n2;
     }
     
     public void establecerD1(String d1){
         this.d1 = d1;
	 }
	 public String recuperarD1(){
	         return this.d1;
	 }
	 public void establecerD2(String d2){
	         this.d2 = d2;
	 }
	 public String recuperarD2(){
	         return this.d2;
	 }
	 
	 public void establecerE1(String e1){
         this.e1 = e1;
	 }
	 public String recuperarE1(){
	         return this.e1;
	 }
	 public void establecerE2(String e2){
	         this.e2 = e2;
	 }
	 public String recuperarE2(){
	         return this.e2;
	 }

	/**
	 * Collects characters of numero into s and parses the result. An empty numero gives "0" and so
	 * returns 0. Any non-digit character makes Integer.parseInt throw NumberFormatException.
	 */
	public int Numero2Int(String numero){
			String s = "";
			int i;
			boolean primero = true;
			for (i=0;i<numero.length();i++){
					if (numero.substring(i,i+1)!="0" || !primero){
							primero = false;
							s+=numero.substring(i,i+1);
						}
				}
			if (s.length()==0){
					s = "0";
				}
			return Integer.parseInt(s);
		}

	/**
	 * Left-pads with '0' up to longitud. For example, Int2Numero(7,3) gives "007". A value already
	 * at least longitud characters long comes back unchanged. The loop reuses the parameter i as
	 * its counter, which is harmless because its value is already copied into s.
	 */
	public String Int2Numero(int i,int longitud){
			char relleno = '0';
			String s = String.valueOf(i);
			if (s.length()<longitud){
					int max = longitud-s.length();
					for (i=0;i<max;i++){
							s = relleno + s;
						}
					return s;
				} else return s;
		}

      public static void scrollToVisible(JTable table, int rowIndex, int vColIndex)
        {
            // Without an enclosing viewport there is nothing to scroll, so the method returns
            // silently.
            if (!(table.getParent() instanceof JViewport))
                return;

            JViewport viewport = (JViewport)table.getParent();

            Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

            Point pt = viewport.getViewPosition();

            // getCellRect gives table coordinates. Subtracting the current view position turns
            // them into the offset scrollRectToVisible expects relative to the visible area.
            rect.setLocation(rect.x - pt.x, rect.y - pt.y);

            viewport.scrollRectToVisible(rect);
        }

        public String recuperarSerial()
        {
                // This returns the hashed motherboard value, because the constructor overwrites
                // serial_mb with its MD5.
                return serial_mb;
        }


		private String serial_mb;

		private String session = null;
		public void establecerSession(String session){
		        this.session = session;
		}

		public String recuperarSession(){
		        return this.session;
		}

		public String recuperarComercializadoraId()
		{
			return COMERCIALIZADORA_ID;
		}

		public Taquilla(){
			
			
			
		        osName = System.getProperty("os.name");
		        osArch = System.getProperty("os.arch");
		        osVersion = System.getProperty("os.version");
		        fileSeparator = System.getProperty("file.separator");
		        pathSeparator = System.getProperty("path.separator");
		        lineSeparator = System.getProperty("line.separator");

                serial_mb = NetworkInfo.getMotherboardSN();

                try {
                	macAddress = NetworkInfo.getMACAddressV2();
                } catch (Exception e) {
                	// If the MAC lookup fails, macAddress stays null. The string concatenation
                	// below then includes the text "null", so a fingerprint is still produced.
                	System.out.println("Error en la mac");
                }
                
                
                StringBuffer sbuffer = new StringBuffer();
                StringBuffer sbuffer_mb = new StringBuffer();

		        // Both fingerprints mix the same OS properties and separators. They differ only in
		        // the hardware value at the start: MAC address for serial, motherboard serial for
		        // serial_mb.
		        sbuffer.append(MD5.generar(macAddress + osName + osArch + osVersion + fileSeparator + pathSeparator + lineSeparator));
		        sbuffer_mb.append(MD5.generar(serial_mb + osName + osArch + osVersion + fileSeparator + pathSeparator + lineSeparator));
		        serial = sbuffer.toString();
                serial_mb = sbuffer_mb.toString();
		        grupo = new Vector<>();
		        sorteo = new Vector<>();
		        sorteosTodos = new Vector<>();
		        complemento = new Vector<>();
		        complemento_detalle = new Vector<>();
		        calendario = Calendar.getInstance();
		        System.out.println("SERIAL: " + serial);
                System.out.println("SERIAL_MB: " + serial_mb);
                
                
                
                CSVManager csv = new CSVManager();
                
                File archivo_csv = new File(CSV_RUTA_BD);
                // The file is created empty before the read, so the reader below does not hit a
                // missing file.
                if(!archivo_csv.exists()) {
                	csv.crearArchivoCSV();
                }
                
                csv.obtenerTicketsImpresos();
		                                                
		        // The login form gets this instance and is the last step, so it sees fingerprints,
		        // collections and the ticket file already set up.
		        new FormaLogin(this);
		}

        /**
         * Returns every distinct three-character string made from three different positions of
         * numero, in order of first appearance. For example, "112" gives ["112","121","211"]: the
         * six position orderings collapse to three after the duplicate check. Input shorter than
         * three characters yields an empty vector. Longer input picks any three of its positions.
         */
        public Vector<String> permutar(String numero){

                Vector<String> v = new Vector<>();

                for (int a=0;a<numero.length();a++){
                        String s1 = numero.substring(a,a+1);
                        for (int b=0;b<numero.length();b++){
                                if (a!=b){
                                        String s2 = numero.substring(b,b+1);
                                        for (int c=0;c<numero.length();c++){
                                                if (a!=c && b!=c){
                                                        String s3 = numero.substring(c,c+1);
                                                        String s = s1 + s2 + s3;
                                                        boolean existe = false;

                                                        // The linear search over v removes duplicates that
                                                        // arise when numero repeats a digit.
                                                        for (int d=0;d<v.size();d++){
                                                                if (v.get(d).equals(s)){
                                                                        existe = true;
                                                                        break;
                                                                }
                                                        }
                                                        if (!existe) v.add(s);
                                                }
                                        }
                                }
                        }
                }
                return (v);
        }

	public boolean imprimir(Component component,String texto){
			try {
					// If no default printer exists, this returns null. The next call then throws,
					// which is caught below, shows the error dialog and returns false.
					PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
					DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		            DocPrintJob docPrintJob = printService.createPrintJob();
		            Doc doc;
		            // Dot-matrix printers get ESC/P bytes from ESCPrinter, in condensed mode when
		            // comprimir_impresora is set and switched back to normal after the text. Other
		            // printer types get the raw text bytes in the platform default charset.
		            if (impresora_tipo==IMPRESORA_TIPO_MATRIX){
		            		ESCPrinter escp = new ESCPrinter(printService.getName(), false);
		            		if (escp.initialize()){
			            			if (comprimir_impresora) escp.selectCondensed();
			            			else escp.selectNormal();
		            				escp.print(texto);
		            				if (comprimir_impresora) escp.selectNormal();
		            				escp.close();
		            		}
		            		doc = new SimpleDoc(escp.getByteImpreso(), flavor, null);
						} else {
			            		doc = new SimpleDoc(texto.getBytes(), flavor, null);
							}

		            docPrintJob.print(doc, null);
		            return true;
				} catch (Exception ex) {
						ex.printStackTrace();
						Dialogo.dlgError(component,"No se pudo Imprimir el Ticket");
				}
	        return false;
		}
		
		
	/**
	 * Removes spaces, carriage returns and line feeds before hashing, so layout differences do not
	 * change the signature. For example, "a b\n" and "ab" sign the same. aes must be assigned
	 * before this is called.
	 */
	public String calcularFirma(String s){
			s = s.replaceAll(" ","");
	    	s = s.replaceAll("\r","");
	    	s = s.replaceAll("\n","");
			return MD5.generar(aes.recuperarKey() + s);
		}
		
	/**
	 * Expects the form "#RRGGBB", and the first character is skipped. For example, "#6699CC" gives
	 * RGB 102,153,204. Shorter strings throw StringIndexOutOfBoundsException, and non-hex pairs
	 * throw NumberFormatException.
	 */
	public static Color hex2Rgb(String colorStr){
        return new Color(Integer.valueOf( colorStr.substring( 1, 3 ), 16 ),
                                Integer.valueOf( colorStr.substring( 3, 5 ), 16 ),
                                Integer.valueOf( colorStr.substring( 5, 7 ), 16 ) );
	}
	
	public String Traduce(String palabra){
		// Replacement runs only for a language other than es_ES or empty, and only when no
		// matching language file exists in the install directory. Pairs are applied in array
		// order, so an earlier replacement can feed a later one.
		if ( !"es_ES".equals(idioma) && !"".equals(idioma) ){
			File ficheroIdioma = new File(RUTA_INSTALACION_TAQUILLA + "/" + idioma + ".txt");
			if( !ficheroIdioma.exists() ){
				for (int i=0; i<buscar.length; i++){
					palabra = palabra.replace(buscar[i], sustituye[i]);
				}
			}
		}
		
		return palabra;
	}

	public static void main(String[] args){
		

			try {
					// A failure to load the look and feel is only printed, and Swing keeps its
					// default look.
					UIManager.setLookAndFeel("com.jtattoo.plaf.texture.TextureLookAndFeel");
				} catch (Exception ex) {
						ex.printStackTrace();
				}
			new Taquilla();
		}
}
