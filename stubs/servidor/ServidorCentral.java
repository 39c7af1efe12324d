/*
 * Sustituto del servidor central de la taquilla (stand-in for the central server, which is not
 * part of this program and cannot be had). It answers the client's pages on one local port with
 * the client's XML protocol, keeps what it is told in memory and reads its seed data from a plain
 * data file (stubs/datos.txt). Only the JDK is used.
 *
 * Uso: java stubs/servidor/ServidorCentral.java [puerto] [archivo de datos]
 * El cliente se apunta aquí con -Dtaquilla.url=http://127.0.0.1:PUERTO/
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServidorCentral
{
	static final String[] PERMISOS = {"apuesta", "anular", "anular_ticket_incompleto", "pagar", "consultar", "analisis_diario",
		"analisis_periodo", "cuadre_casa", "saldo", "resultado", "cambio_de_clave", "ticket", "ticket_agencia",
		"ticket_ganadores_agencia", "tickets", "verificar_ultimo_ticket", "configurar_ticket", "copiar_ticket",
		"mensaje_listado", "mensaje_detalle", "mensaje_sysadmin", "mensaje_comercializador", "mensaje_banca", "mensaje_distribuidor"};
	static final String SIN_FECHA = "0000-00-00 00:00:00";

	/** Una sesión: las partes de la clave que se entregaron y, tras el login, quién la usa. */
	static class Sesion
	{
		String[] x = new String[7];
		String clave;
		Map<String, String> usuario;
	}

	/** Un ticket vendido, con sus apuestas aceptadas. */
	public static class Ticket
	{
		public int correlativo, taquilla_id, apuesta_id, rechazadas;
		public String codigo, cedula, fecha, fecha_anulacion = SIN_FECHA, incompleta;
		public List<Map<String, String>> apuestas = new ArrayList<>();
		boolean pagado;
		float total;
	}

	final Map<String, List<Map<String, String>>> datos = new HashMap<>();
	final Map<String, Sesion> sesiones = new HashMap<>();
	public final List<Ticket> tickets = new ArrayList<>();
	final Random azar = new Random();
	HttpServer http;

	public static void main(String[] args) throws Exception
	{
		ServidorCentral s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8085, args.length > 1 ? args[1] : "stubs/datos.txt");
		System.out.println("Servidor central sustituto en http://127.0.0.1:" + s.http.getAddress().getPort() + "/");
	}

	/** Arranca el servidor en 127.0.0.1 (puerto 0: uno libre) con los datos del archivo. */
	public static ServidorCentral iniciar(int puerto, String archivo) throws Exception
	{
		ServidorCentral s = new ServidorCentral();
		for (String linea : Files.readAllLines(Paths.get(archivo), StandardCharsets.UTF_8))
		{
			if (linea.isBlank() || linea.startsWith("#")) continue;
			String[] partes = linea.split("\\|");
			Map<String, String> registro = new LinkedHashMap<>();
			for (int i = 1; i < partes.length; i++)
			{
				registro.put(partes[i].substring(0, partes[i].indexOf('=')), partes[i].substring(partes[i].indexOf('=') + 1));
			}
			s.registros(partes[0]).add(registro);
		}
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		s.http.createContext("/", s::atender);
		s.http.start();
		return s;
	}

	public int puerto()
	{
		return http.getAddress().getPort();
	}

	List<Map<String, String>> registros(String tipo)
	{
		return datos.computeIfAbsent(tipo, t -> new ArrayList<>());
	}

	Map<String, String> buscar(String tipo, String campo, String valor)
	{
		for (Map<String, String> r : registros(tipo))
		{
			if (valor.equalsIgnoreCase(r.get(campo))) return r;
		}
		return null;
	}

	static String md5(String s)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String ahora(String formato)
	{
		return new SimpleDateFormat(formato).format(new Date());
	}

	static String monto(float m)
	{
		return String.format(java.util.Locale.US, "%.2f", m);
	}

	/** Error que se contesta con errno, mensaje y fatal="0". */
	static class Rechazo extends RuntimeException
	{
		Rechazo(String mensaje)
		{
			super(mensaje);
		}
	}

	/** Lo que llega en una petición: parámetros, contenido ya leído y la sesión firmada. */
	class Peticion
	{
		Map<String, String> parametros = new HashMap<>();
		Element contenido;
		Sesion sesion;
		Document respuesta;
		Element raiz;

		String valor(String nombre)
		{
			NodeList l = contenido.getElementsByTagName(nombre);
			return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
		}

		Map<String, String> usuario()
		{
			if (sesion == null || sesion.usuario == null) throw new Rechazo("Sesión no válida");
			return sesion.usuario;
		}

		int taquilla()
		{
			return Integer.parseInt(usuario().get("taquilla_id"));
		}

		Element agregar(String nombre, Object... atributos)
		{
			Element e = respuesta.createElement(nombre);
			for (int i = 0; i < atributos.length; i += 2) e.setAttribute(String.valueOf(atributos[i]), String.valueOf(atributos[i + 1]));
			raiz.appendChild(e);
			return e;
		}

		void texto(String nombre, String texto)
		{
			agregar(nombre).setTextContent(texto);
		}
	}

	void atender(HttpExchange intercambio)
	{
		try
		{
			String pagina = intercambio.getRequestURI().getPath().replaceAll(".*/", "");
			Peticion p = new Peticion();
			for (String par : new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				if (par.contains("=")) p.parametros.put(URLDecoder.decode(par.substring(0, par.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(par.indexOf('=') + 1), StandardCharsets.UTF_8));
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			p.respuesta = factory.newDocumentBuilder().newDocument();
			p.raiz = p.respuesta.createElement("response");
			p.respuesta.appendChild(p.raiz);
			String cuerpo;
			try
			{
				if (p.parametros.containsKey("contenido"))
				{
					String contenido = p.parametros.get("contenido");
					p.contenido = factory.newDocumentBuilder().parse(new ByteArrayInputStream(contenido.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
					if (p.parametros.containsKey("session"))
					{
						p.sesion = sesiones.get(p.parametros.get("session"));
						String firmada = contenido.replaceAll(" ", "").replaceAll("\r", "").replaceAll("\n", "");
						if (p.sesion == null || !md5(p.sesion.clave + firmada).equals(p.parametros.get("firma"))) throw new Rechazo("Firma no válida");
					}
				}
				p.raiz.setAttribute("errno", "0");
				p.raiz.setAttribute("error_num", "0");
				synchronized (this)
				{
					if (!pagina(pagina, p)) throw new Rechazo("Página desconocida: " + pagina);
				}
			}
			catch (Rechazo r)
			{
				while (p.raiz.hasChildNodes()) p.raiz.removeChild(p.raiz.getFirstChild());
				p.raiz.setAttribute("errno", "1");
				p.raiz.setAttribute("error_num", "1");
				p.raiz.setAttribute("mensaje", r.getMessage());
				p.raiz.setAttribute("fatal", "0");
			}
			if (pagina.equals("verificador.php"))
			{
				cuerpo = "OK";
			}
			else
			{
				Transformer t = TransformerFactory.newInstance().newTransformer();
				// ISO-8859-1, declarado en la respuesta: el cliente lo lee con la codificación que ésta declara
				t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
				StringWriter s = new StringWriter();
				t.transform(new DOMSource(p.respuesta), new StreamResult(s));
				cuerpo = s.toString();
			}
			byte[] bytes = cuerpo.getBytes(StandardCharsets.ISO_8859_1);
			String aceptado = intercambio.getRequestHeaders().getFirst("Accept-Encoding");
			if (aceptado != null && aceptado.contains("gzip"))
			{
				ByteArrayOutputStream comprimido = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(comprimido))
				{
					gz.write(bytes);
				}
				bytes = comprimido.toByteArray();
				intercambio.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			intercambio.getResponseHeaders().set("Content-Type", "text/xml");
			intercambio.sendResponseHeaders(200, bytes.length);
			try (OutputStream salida = intercambio.getResponseBody())
			{
				salida.write(bytes);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				intercambio.sendResponseHeaders(500, -1);
			}
			catch (Exception ignorada)
			{
			}
		}
		finally
		{
			intercambio.close();
		}
	}

	boolean pagina(String pagina, Peticion p)
	{
		switch (pagina)
		{
		case "parametros.php": parametros(p); return true;
		case "login.php": login(p); return true;
		case "verificador.php": return true;
		case "actualizacion.php": actualizacion(p); return true;
		case "apuesta.php": apuesta(p); return true;
		case "anular_ticket_incompleto.php": anularTicketIncompleto(p); return true;
		case "reenviarSMS.php": reenviarSMS(p); return true;
		case "tickets.php": tickets(p, false); return true;
		case "tickets_agencia.php": tickets(p, true); return true;
		case "ticket.php": ticketDetalle(p, "cedula_ticket", ticketAgencia(p).cedula); return true;
		case "consultar.php": ticketDetalle(p, "mensaje", status(ticketAgencia(p))); return true;
		case "tickets_ganadores_agencia.php": ticketsGanadores(p); return true;
		case "copiar_ticket.php": for (Map<String, String> a : ticketAgencia(p).apuestas) a.forEach(p.agregar("apuesta")::setAttribute); return true;
		case "pagar.php": pagar(p); return true;
		case "resultado.php": resultado(p); return true;
		case "cuadre_caja.php": cuadreCaja(p); return true;
		case "cambio_clave.php": cambioClave(p); return true;
		case "configurar_ticket.php": configurarTicket(p); return true;
		case "mensaje_listado.php": for (Map<String, String> m : mensajes(p)) p.agregar("mensaje", "mensaje_id", m.get("mensaje_id"), "titulo", m.get("titulo"), "leido", m.get("leido"), "enviado", m.get("enviado")); return true;
		case "mensaje_detalle.php": mensajeDetalle(p); return true;
		case "obtener_cantidad_bancos_taquilla.php": if (bancos(p).isEmpty()) throw new Rechazo("La taquilla no tiene bancos"); return true;
		case "obtener_usuario_saldo.php": usuarioSaldo(p); return true;
		case "realizar_recarga_saldo.php": recargaSaldo(p); return true;
		case "obtener_taquilla_saldo_info.php": taquillaSaldoInfo(p); return true;
		case "establecer_banco_por_defecto_taquilla.php": buscar("taquilla", "taquilla_id", p.valor("taquilla_id")).put("banco_defecto", p.valor("banco_defecto")); return true;
		case "eliminar_banco_taquilla.php": if (!registros("banco").removeIf(b -> b.get("banco_id").equals(p.valor("banco_id")) && b.get("taquilla_id").equals(p.valor("taquilla_id")))) throw new Rechazo("El banco no existe"); return true;
		case "agregar_banco_taquilla.php": agregarBanco(p); return true;
		case "consultar_apuesta_interactivo.php": apuestasInteractivas(p); return true;
		case "consultar_preticket.php": preticket(p); return true;
		case "consultar_ticket_interactivo.php": for (Map<String, String> a : apuestasInteractivo(interactivo(p, "ticket_interactivo_id"))) p.agregar("apuesta", "grupo_id", a.get("grupo_id"), "sorteo_id", a.get("sorteo_id"), "numero", a.get("numero"), "monto", a.get("monto")); return true;
		case "actualizar_pool_impresion.php": interactivo(p, "ticket_interactivo_id").put("estado", p.valor("accion").equals("anular_ticket") ? "anulado" : "vendido"); return true;
		case "mensaje_sysadmin.php": case "mensaje_comercializador.php": case "mensaje_banca.php": case "mensaje_distribuidor.php": enviarMensaje(p, pagina); return true;
		default: return false;
		}
	}

	void parametros(Peticion p)
	{
		Sesion s = new Sesion();
		for (int i = 0; i < 7; i++)
		{
			s.x[i] = md5(String.valueOf(azar.nextLong())).substring(0, 10);
			p.texto("x" + i, s.x[i]);
		}
		// la misma clave que arma FormaLogin: N2 D2 sesión E1 N1 sesión E2 D1
		s.clave = md5(s.x[6] + s.x[5] + s.x[0] + s.x[1] + s.x[3] + s.x[0] + s.x[4] + s.x[2]).substring(7, 23);
		sesiones.put(s.x[0], s);
	}

	void login(Peticion p)
	{
		if (p.sesion == null) throw new Rechazo("Firma no válida");
		for (Map<String, String> u : registros("usuario"))
		{
			if (u.get("taquilla_id").equals(p.valor("taquilla")) && u.get("usuario").equalsIgnoreCase(p.valor("identidad")))
			{
				if (!u.get("credencial").equals(p.valor("credencial"))) break;
				p.sesion.usuario = u;
				p.raiz.setAttribute("idioma", "es_ES");
				return;
			}
		}
		throw new Rechazo("Usuario o credencial no válidos");
	}

	void actualizacion(Peticion p)
	{
		Map<String, String> u = p.usuario();
		Map<String, String> taquilla = buscar("taquilla", "taquilla_id", u.get("taquilla_id"));
		Map<String, String> agencia = buscar("agencia", "agencia_id", taquilla.get("agencia_id"));
		p.raiz.setAttribute("timestamp", ahora("yyyy-MM-dd HH:mm:ss"));
		p.raiz.setAttribute("actualizacion", ahora("yyyy-MM-dd HH:mm:ss"));
		agencia.forEach(p.raiz::setAttribute);
		taquilla.forEach(p.raiz::setAttribute);
		int ultimo = 0;
		for (Ticket t : tickets) if (t.taquilla_id == p.taquilla()) ultimo = t.correlativo;
		p.raiz.setAttribute("ticket_correlativo_ultimo", String.valueOf(ultimo));
		int ultimoMensaje = 0;
		for (Map<String, String> m : mensajes(p)) ultimoMensaje = Math.max(ultimoMensaje, Integer.parseInt(m.get("mensaje_id")));
		p.raiz.setAttribute("ultimo_mensaje", String.valueOf(ultimoMensaje));
		List<String> permisos = List.of(u.get("permisos").split(","));
		for (String permiso : PERMISOS) p.raiz.setAttribute("permiso_" + permiso, permisos.contains(permiso) ? "1" : "0");
		for (String tipo : new String[] {"grupo", "sorteo", "complemento", "complemento_detalle"})
		{
			for (Map<String, String> r : registros(tipo)) r.forEach(p.agregar(tipo)::setAttribute);
		}
	}

	Map<String, String> sorteo(String sorteo_id)
	{
		return buscar("sorteo", "sorteo_id", sorteo_id);
	}

	/** Por qué no se acepta una apuesta, o null si se acepta. */
	String revisarApuesta(Element a)
	{
		Map<String, String> s = sorteo(a.getAttribute("sorteo_id"));
		if (s == null || !s.get("grupo_id").equals(a.getAttribute("grupo_id"))) return "sorteo inexistente";
		if (s.get("hora_cierre").compareTo(ahora("HH:mm")) <= 0) return "sorteo cerrado";
		String numero = a.getAttribute("numero");
		if (!numero.matches("\\d{5,8}")) return "numero no valido";
		int detalle = Integer.parseInt(numero.substring(0, 4));
		Map<String, String> d = buscar("complemento_detalle", "complemento_detalle_id", String.valueOf(detalle));
		if (s.get("complemento_id").equals("0") ? detalle != 0 : d == null || !d.get("complemento_id").equals(s.get("complemento_id"))) return "complemento no valido";
		float monto = Float.parseFloat(a.getAttribute("monto"));
		if (monto < Float.parseFloat(s.get("apuesta_minima"))) return "monto menor a " + s.get("apuesta_minima");
		if (monto > Float.parseFloat(s.get("apuesta_maxima"))) return "monto mayor a " + s.get("apuesta_maxima");
		return null;
	}

	/** Una línea de ticket por apuesta: número (y complemento) con su monto. */
	String lineaApuesta(Map<String, String> a)
	{
		Map<String, String> d = buscar("complemento_detalle", "complemento_detalle_id", String.valueOf(Integer.parseInt(a.get("numero").substring(0, 4))));
		return "  " + a.get("numero").substring(4) + (d == null ? "" : " " + d.get("descripcion_corta")) + " x " + monto(Float.parseFloat(a.get("monto")));
	}

	/** El texto del ticket, las apuestas agrupadas por sorteo, según tipo_ticket: 0 completo, 1 resumido (las apuestas de cada sorteo en su línea), 2 mini (sin el encabezado de la agencia). */
	String textoTicket(Ticket t, String tipo)
	{
		Map<String, String> taquilla = buscar("taquilla", "taquilla_id", String.valueOf(t.taquilla_id));
		StringBuilder s = new StringBuilder();
		if (!tipo.equals("2")) s.append(buscar("agencia", "agencia_id", taquilla.get("agencia_id")).get("agencia_descripcion")).append("<br>Taquilla ").append(t.taquilla_id).append("  ").append(t.fecha).append("<br>");
		s.append("Ticket: ").append(t.correlativo);
		Map<String, StringBuilder> sorteos = new LinkedHashMap<>();
		for (Map<String, String> a : t.apuestas)
		{
			sorteos.computeIfAbsent(a.get("sorteo_id"), id -> new StringBuilder("<br>" + sorteo(id).get("descripcion") + (tipo.equals("1") ? ":" : ""))).append(tipo.equals("1") ? "" : "<br>").append(lineaApuesta(a));
		}
		sorteos.values().forEach(s::append);
		return s.append("<br>Total: ").append(monto(t.total)).append("<br>Codigo: #CODIGO#").toString();
	}

	void apuesta(Peticion p)
	{
		int taquilla = p.taquilla();
		int apuesta_id = Integer.parseInt(p.parametros.get("apuesta_id"));
		for (Ticket t : tickets)
		{
			if (t.taquilla_id == taquilla && t.apuesta_id == apuesta_id)
			{
				respuestaApuesta(p, t);
				return;
			}
		}
		Ticket t = new Ticket();
		StringBuilder incompleta = new StringBuilder();
		int rechazadas = 0;
		NodeList lista = p.contenido.getElementsByTagName("apuesta");
		for (int i = 0; i < lista.getLength(); i++)
		{
			Element a = (Element) lista.item(i);
			Map<String, String> apuesta = new LinkedHashMap<>();
			for (String campo : new String[] {"grupo_id", "sorteo_id", "numero", "monto"}) apuesta.put(campo, a.getAttribute(campo));
			String motivo = revisarApuesta(a);
			if (motivo == null)
			{
				t.apuestas.add(apuesta);
				t.total += Float.parseFloat(a.getAttribute("monto"));
			}
			else
			{
				rechazadas++;
				Map<String, String> s = sorteo(a.getAttribute("sorteo_id"));
				incompleta.append(s == null ? "Sorteo " + a.getAttribute("sorteo_id") : s.get("descripcion")).append("<br>").append(lineaApuesta(apuesta)).append(": ").append(motivo).append("<br>");
			}
		}
		if (t.apuestas.isEmpty()) throw new Rechazo(lista.getLength() == 0 ? "El ticket no tiene apuestas" : "Ninguna apuesta fue aceptada: " + incompleta.toString().replace("<br>", " "));
		t.correlativo = tickets.size() + 1;
		t.taquilla_id = taquilla;
		t.apuesta_id = apuesta_id;
		t.codigo = String.valueOf(100000 + azar.nextInt(900000));
		t.cedula = p.valor("cedula_cliente");
		t.fecha = ahora("yyyy-MM-dd HH:mm:ss");
		t.rechazadas = rechazadas;
		t.incompleta = incompleta.toString();
		tickets.add(t);
		respuestaApuesta(p, t);
	}

	void respuestaApuesta(Peticion p, Ticket t)
	{
		p.raiz.setAttribute("ticket_correlativo", String.valueOf(t.correlativo));
		p.raiz.setAttribute("codigo_validacion", t.codigo);
		p.raiz.setAttribute("cantidad_apuesta_incompleta", String.valueOf(t.rechazadas));
		p.texto("impresion", textoTicket(t, p.valor("tipo_ticket")));
		p.texto("apuesta_incompleta", t.incompleta);
		p.texto("apuesta_ganadora", "");
	}

	/** El ticket de la taquilla con ese correlativo y código. */
	Ticket ticketValidado(Peticion p)
	{
		Ticket t = ticket(p.valor("ticket_correlativo"));
		if (t == null || t.taquilla_id != p.taquilla()) throw new Rechazo("El Ticket no existe");
		if (!t.codigo.equals(p.valor("codigo"))) throw new Rechazo("El código de validación no es válido");
		return t;
	}

	Ticket ticket(String correlativo)
	{
		for (Ticket t : tickets) if (String.valueOf(t.correlativo).equals(correlativo)) return t;
		return null;
	}

	void anularTicketIncompleto(Peticion p)
	{
		Ticket t = ticketValidado(p);
		if (!t.fecha_anulacion.equals(SIN_FECHA)) throw new Rechazo("El Ticket ya está anulado");
		t.fecha_anulacion = ahora("yyyy-MM-dd HH:mm:ss");
	}

	void reenviarSMS(Peticion p)
	{
		Ticket t = ticketValidado(p);
		if (t.cedula.isEmpty()) throw new Rechazo("El Ticket no tiene cédula de cliente");
		registros("sms").add(Map.of("ticket_correlativo", String.valueOf(t.correlativo), "cedula", t.cedula));
	}

	/** Premio de una apuesta según el resultado de su sorteo y la regla de premio de su tipo: una sola regla. */
	float premio(Map<String, String> a)
	{
		Map<String, String> r = buscar("resultado", "sorteo_id", a.get("sorteo_id"));
		String numero = a.get("numero");
		if (r == null || !r.get("numero").startsWith(numero.substring(0, 4)) || !r.get("numero").substring(4).endsWith(numero.substring(4))) return 0;
		for (Map<String, String> regla : registros("premio"))
		{
			if (regla.get("sorteo_tipo_id").equals(sorteo(a.get("sorteo_id")).get("sorteo_tipo_id")) && Integer.parseInt(regla.get("cifras")) == numero.length() - 4)
			{
				return Float.parseFloat(a.get("monto")) * Float.parseFloat(regla.get("multiplicador"));
			}
		}
		return 0;
	}

	float premio(Ticket t)
	{
		float total = 0;
		for (Map<String, String> a : t.apuestas) total += premio(a);
		return t.fecha_anulacion.equals(SIN_FECHA) ? total : 0;
	}

	String status(Ticket t)
	{
		if (!t.fecha_anulacion.equals(SIN_FECHA)) return "Anulado";
		if (t.pagado) return "Pagado";
		return premio(t) > 0 ? "Ganador" : "Activo";
	}

	String agencia(int taquilla_id)
	{
		return buscar("taquilla", "taquilla_id", String.valueOf(taquilla_id)).get("agencia_id");
	}

	/** Un ticket de cualquier taquilla de la agencia de quien pregunta. */
	Ticket ticketAgencia(Peticion p)
	{
		Ticket t = ticket(p.valor("ticket_correlativo"));
		if (t == null || !agencia(t.taquilla_id).equals(agencia(p.taquilla()))) throw new Rechazo("El Ticket no existe");
		return t;
	}

	void tickets(Peticion p, boolean agencia)
	{
		String tipo = p.parametros.getOrDefault("tipo_ticket", "0");
		for (Ticket t : tickets)
		{
			boolean anulado = !t.fecha_anulacion.equals(SIN_FECHA);
			if (!t.fecha.startsWith(p.valor("fecha")) || (agencia ? !agencia(t.taquilla_id).equals(agencia(p.taquilla())) : t.taquilla_id != p.taquilla())) continue;
			if ((!agencia && !p.valor("cedula_cliente").isEmpty() && !p.valor("cedula_cliente").equals(t.cedula)) || (tipo.equals("1") && anulado) || (tipo.equals("2") && !anulado)) continue;
			p.agregar("ticket", "taquilla_id", t.taquilla_id, "ticket_correlativo", t.correlativo, "status_descripcion", status(t), "codigo_validacion", t.codigo,
				"total_apuesta_aprobada", monto(t.total), "total_premio", monto(premio(t)), "fecha_anulacion", t.fecha_anulacion, "fecha", t.fecha);
		}
	}

	void ticketDetalle(Peticion p, String atributo, String valor)
	{
		Ticket t = ticketAgencia(p);
		p.raiz.setAttribute(atributo, valor);
		respuestaApuesta(p, t);
		StringBuilder ganadora = new StringBuilder();
		for (Map<String, String> a : t.apuestas)
		{
			if (premio(a) > 0) ganadora.append(sorteo(a.get("sorteo_id")).get("descripcion")).append("<br>").append(lineaApuesta(a)).append(" premio ").append(monto(premio(a))).append("<br>");
		}
		p.raiz.getElementsByTagName("apuesta_ganadora").item(0).setTextContent(ganadora.toString());
	}

	void ticketsGanadores(Peticion p)
	{
		String tipo = p.valor("tipo");
		float apostado = 0, premios = 0;
		StringBuilder reporte = new StringBuilder("Tickets ganadores " + p.valor("fecha") + "<br>");
		for (Ticket t : tickets)
		{
			if (!t.fecha.startsWith(p.valor("fecha")) || !agencia(t.taquilla_id).equals(agencia(p.taquilla())) || premio(t) == 0 || (tipo.equals("1") && !t.pagado) || (tipo.equals("2") && t.pagado)) continue;
			p.agregar("ticket", "taquilla_id", t.taquilla_id, "ticket_correlativo", t.correlativo, "total_apuesta_aprobada", monto(t.total), "total_premio", monto(premio(t)),
				"status", t.pagado ? "Pagado" : "Pendiente", "codigo_validacion", t.codigo, "fecha", t.fecha);
			apostado += t.total;
			premios += premio(t);
			reporte.append("Taq ").append(t.taquilla_id).append(" Ticket ").append(t.correlativo).append(" premio ").append(monto(premio(t))).append(t.pagado ? " pagado" : " pendiente").append("<br>");
		}
		p.agregar("ticket", "taquilla_id", 0, "ticket_correlativo", 0, "total_apuesta_aprobada", monto(apostado), "total_premio", monto(premios), "status", "", "codigo_validacion", "", "fecha", SIN_FECHA);
		p.texto("impresion", reporte.append("Total premios: ").append(monto(premios)).toString());
	}

	void pagar(Peticion p)
	{
		Ticket t = ticketValidado(p);
		if (!t.fecha_anulacion.equals(SIN_FECHA)) throw new Rechazo("El Ticket está anulado");
		if (premio(t) == 0) throw new Rechazo("El Ticket no es ganador");
		if (t.pagado) throw new Rechazo("El Ticket ya fue pagado");
		t.pagado = true;
		p.raiz.setAttribute("mensaje", "Ticket " + t.correlativo + " pagado: " + monto(premio(t)));
	}

	/** Resultado de un sorteo para mostrar: número y complemento. */
	String textoResultado(Map<String, String> r)
	{
		Map<String, String> d = buscar("complemento_detalle", "complemento_detalle_id", String.valueOf(Integer.parseInt(r.get("numero").substring(0, 4))));
		return r.get("numero").substring(4) + (d == null ? "" : " " + d.get("descripcion"));
	}

	void resultado(Peticion p)
	{
		StringBuilder texto = new StringBuilder("Resultados " + p.valor("fecha") + "<br>");
		for (Map<String, String> s : registros("sorteo"))
		{
			if (!s.get("grupo_id").equals(p.parametros.get("grupo_id"))) continue;
			Map<String, String> r = p.valor("fecha").equals(ahora("yyyy-MM-dd")) ? buscar("resultado", "sorteo_id", s.get("sorteo_id")) : null;
			String resultado = r == null ? "" : textoResultado(r);
			p.agregar("ticket", "sorteo", s.get("descripcion"), "resultado", resultado, "status", r == null ? "Pendiente" : "Cerrado");
			texto.append(s.get("descripcion")).append(": ").append(r == null ? "Pendiente" : resultado).append("<br>");
		}
		p.texto("texto", texto.toString());
	}

	void cuadreCaja(Peticion p)
	{
		float ventas = 0, anulados = 0, premios = 0, pagados = 0;
		for (Ticket t : tickets)
		{
			String dia = t.fecha.substring(0, 10);
			if (t.taquilla_id != p.taquilla() || dia.compareTo(p.valor("desde")) < 0 || dia.compareTo(p.valor("hasta")) > 0) continue;
			if (!t.fecha_anulacion.equals(SIN_FECHA)) anulados += t.total;
			else ventas += t.total;
			premios += premio(t);
			if (t.pagado) pagados += premio(t);
		}
		p.texto("impresion", "Cuadre de Caja<br>Taquilla " + p.taquilla() + "<br>Desde " + p.valor("desde") + " hasta " + p.valor("hasta") + "<br>Ventas: " + monto(ventas)
			+ "<br>Anulados: " + monto(anulados) + "<br>Premios: " + monto(premios) + "<br>Pagados: " + monto(pagados) + "<br>Saldo: " + monto(ventas - pagados));
	}

	void cambioClave(Peticion p)
	{
		Map<String, String> u = p.usuario();
		if (!u.get("credencial").equals(p.valor("credencial_actual"))) throw new Rechazo("La clave actual no es válida");
		if (!p.valor("credencial").equals(p.valor("confirmacion"))) throw new Rechazo("La clave nueva no coincide con la confirmación");
		u.put("credencial", p.valor("credencial"));
		p.raiz.setAttribute("mensaje", "La clave se cambió con éxito");
	}

	/** Guarda los seis valores del ticket en la taquilla; actualizacion.php los devuelve desde ahí. */
	void configurarTicket(Peticion p)
	{
		Map<String, String> taquilla = buscar("taquilla", "taquilla_id", String.valueOf(p.taquilla()));
		for (String campo : new String[] {"espacios_izquierda", "lineas_abajo", "comprimir_ticket", "fuente", "comprimir_impresora", "impresora_tipo"})
		{
			taquilla.put(campo, p.valor(campo));
			p.raiz.setAttribute(campo, p.valor(campo));
		}
	}

	/** Los mensajes recibidos por la taquilla de quien pregunta. */
	List<Map<String, String>> mensajes(Peticion p)
	{
		List<Map<String, String>> lista = new ArrayList<>();
		for (Map<String, String> m : registros("mensaje")) if (m.get("taquilla_id").equals(String.valueOf(p.taquilla()))) lista.add(m);
		return lista;
	}

	void mensajeDetalle(Peticion p)
	{
		for (Map<String, String> m : mensajes(p))
		{
			if (!m.get("mensaje_id").equals(p.valor("mensaje_id"))) continue;
			m.put("leido", "1");
			for (String campo : new String[] {"titulo", "texto", "tipo_origen", "enviado"}) p.raiz.setAttribute(campo, m.get(campo));
			return;
		}
		throw new Rechazo("El Mensaje no existe");
	}

	void enviarMensaje(Peticion p, String pagina)
	{
		registros("mensaje_enviado").add(Map.of("taquilla_id", String.valueOf(p.taquilla()), "destino", pagina.replaceAll("mensaje_|\\.php", ""),
			"titulo", p.valor("titulo"), "texto", p.valor("texto"), "enviado", ahora("yyyy-MM-dd HH:mm:ss")));
	}

	/** Los bancos de la taquilla nombrada en el contenido (las páginas de recarga no llevan sesión). */
	List<Map<String, String>> bancos(Peticion p)
	{
		List<Map<String, String>> lista = new ArrayList<>();
		for (Map<String, String> b : registros("banco")) if (b.get("taquilla_id").equals(p.valor("taquilla_id"))) lista.add(b);
		return lista;
	}

	void usuarioSaldo(Peticion p)
	{
		Map<String, String> u = buscar("usuario_saldo", new String[] {"usu_ced", "usu_id", "usu_correo"}[Integer.parseInt(p.valor("filtro"))], p.valor("criterio").trim());
		if (u == null) throw new Rechazo("Usuario no encontrado");
		u.forEach(p.raiz::setAttribute);
	}

	void recargaSaldo(Peticion p)
	{
		Map<String, String> u = buscar("usuario_saldo", "usu_id", p.valor("usuario_id"));
		float monto = Float.parseFloat(p.valor("monto_recarga"));
		if (u == null || monto < 1) throw new Rechazo("Recarga no válida");
		if (p.valor("forma_de_pago").equals("1") && bancos(p).stream().noneMatch(b -> b.get("banco_id").equals(p.valor("banco_id")))) throw new Rechazo("Banco no válido");
		u.put("usu_saldo", monto(Float.parseFloat(u.get("usu_saldo")) + monto));
		registros("recarga").add(Map.of("usu_id", u.get("usu_id"), "monto", monto(monto), "taquilla_id", p.valor("taquilla_id"), "forma_de_pago", p.valor("forma_de_pago"),
			"numero_documento", p.valor("numero_documento"), "banco_id", p.valor("banco_id"), "fecha", ahora("yyyy-MM-dd HH:mm:ss")));
		u.forEach(p.raiz::setAttribute);
	}

	void taquillaSaldoInfo(Peticion p)
	{
		Map<String, String> taquilla = buscar("taquilla", "taquilla_id", p.valor("taquilla_id"));
		if (taquilla == null) throw new Rechazo("Taquilla no encontrada");
		p.raiz.setAttribute("banco_por_defecto_taquilla", taquilla.getOrDefault("banco_defecto", "0"));
		if (bancos(p).isEmpty()) p.raiz.setAttribute("error_num", "2");
		for (Map<String, String> b : bancos(p)) p.agregar("banco", "banco_id", b.get("banco_id"), "banco_nom", b.get("banco_nom"), "banco_num_cuenta", b.get("banco_num_cuenta"));
	}

	void agregarBanco(Peticion p)
	{
		int id = 0;
		for (Map<String, String> b : registros("banco")) id = Math.max(id, Integer.parseInt(b.get("banco_id")));
		registros("banco").add(new LinkedHashMap<>(Map.of("banco_id", String.valueOf(id + 1), "taquilla_id", p.valor("taquilla_id"), "banco_nom", p.valor("banco_nom"), "banco_num_cuenta", p.valor("banco_num_cuenta"))));
	}

	/** Un ticket interactivo pendiente de la agencia de quien pregunta. */
	Map<String, String> interactivo(Peticion p, String campo)
	{
		Map<String, String> t = buscar("interactivo", "ticket_id", p.valor(campo));
		if (t == null || !t.get("estado").equals("pendiente") || !t.get("agencia_id").equals(agencia(p.taquilla()))) throw new Rechazo("La apuesta interactiva no existe");
		return t;
	}

	List<Map<String, String>> apuestasInteractivo(Map<String, String> t)
	{
		List<Map<String, String>> lista = new ArrayList<>();
		for (Map<String, String> a : registros("interactivo_apuesta")) if (a.get("ticket_id").equals(t.get("ticket_id"))) lista.add(a);
		return lista;
	}

	void apuestasInteractivas(Peticion p)
	{
		for (Map<String, String> t : registros("interactivo"))
		{
			if (!t.get("estado").equals("pendiente") || !t.get("agencia_id").equals(p.valor("agencia_id"))) continue;
			float total = 0;
			for (Map<String, String> a : apuestasInteractivo(t)) total += Float.parseFloat(a.get("monto"));
			p.agregar("ticket", "ticket_id", t.get("ticket_id"), "fecha", t.get("fecha"), "taquilla_id", t.get("taquilla_id"), "total", monto(total));
		}
	}

	void preticket(Peticion p)
	{
		StringBuilder texto = new StringBuilder();
		for (Map<String, String> a : apuestasInteractivo(interactivo(p, "ticket_id"))) texto.append(sorteo(a.get("sorteo_id")).get("descripcion")).append(lineaApuesta(a)).append("\n");
		p.raiz.setAttribute("texto", texto.toString());
	}
}
