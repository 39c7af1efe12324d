/*
 * Static helpers for talking to the central server over HTTP POST. A DOM request is serialized to
 * text, wrapped as URL-encoded form parameters and sent to a page under the base URL. Failures
 * never throw to callers; they come back as an empty string, and the outcome of the last send is
 * left in Taquilla.status_conexion.
 */
package comun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import programa.Taquilla;

public abstract class HttpComm
{

  /** La propiedad de sistema taquilla.url cambia el servidor central (p. ej. el sustituto de stubs/). */
  public static String recuperarUrlBase()
  {return System.getProperty("taquilla.url", Taquilla.LOCAL ? Taquilla.URL_LOCAL : Taquilla.URL_REMOTA); }

  /**
   * Serializes the whole DOM with no XML declaration; any transformer failure yields an empty
   * string.
   */
  public static String procesarDatosXML(Document documento)
  {
    try
    {
      Transformer transformer=TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter s=new StringWriter();
      transformer.transform(new DOMSource(documento), new StreamResult(s));
      return s.toString();
    }
    catch(Exception e)
    {return ""; }
  }

  /**
   * Joins UTF-8 URL-encoded pairs with '&'. For example, name "a b" and value "x&y" become
   * a+b=x%26y, and an empty vector gives an empty string.
   */
  public static String procesarDatosURL(Vector<HttpParametro> parametros)
  {
    StringBuffer s=new StringBuffer();
    for(HttpParametro parametro : parametros)
    {
      if(s.length()>0)
      {s.append('&'); }
      s.append(URLEncoder.encode(parametro.recuperarNombre(), StandardCharsets.UTF_8));
      s.append('=');
      s.append(URLEncoder.encode(parametro.recuperarValor(), StandardCharsets.UTF_8));
    }
    return s.toString();
  }

  public static String enviarHttp(String pagina, String datos)
  {return enviar(pagina, datos, false); }

  public static String enviarHttpGzip(String pagina, String datos)
  {return enviar(pagina, datos, true); }

  private static String enviar(String pagina, String datos, boolean gzip)
  {
    try
    {
      HttpURLConnection conexion=(HttpURLConnection)new URL(recuperarUrlBase()+pagina).openConnection();
      conexion.setConnectTimeout(Taquilla.MAX_CONNECT_TIMEOUT);
      conexion.setReadTimeout(Taquilla.MAX_READ_TIMEOUT);
      conexion.setRequestMethod("POST");
      conexion.setDoOutput(true);
      conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      if(gzip)
      {conexion.setRequestProperty("Accept-Encoding", "gzip"); }
      OutputStream salida=conexion.getOutputStream();
      // The body is already URL-encoded ASCII, so the default-charset getBytes does not alter it.
      salida.write(datos.getBytes());
      salida.close();
      InputStream entrada=conexion.getInputStream();
      // Decompression follows the server's Content-Encoding header, not the gzip flag, so a plain
      // reply to a gzip request is read as is.
      if("gzip".equalsIgnoreCase(conexion.getContentEncoding()))
      {entrada=new GZIPInputStream(entrada); }
      ByteArrayOutputStream cuerpo=new ByteArrayOutputStream();
      entrada.transferTo(cuerpo);
      entrada.close();
      // 0 marks a successful exchange. Any exception, including an HTTP error status surfacing
      // from getInputStream, sets 1 below and returns an empty string.
      Taquilla.status_conexion=0;
      // un carácter por byte: quien la lee con getBytes(ISO_8859_1) le da al parser los bytes
      // tal cual llegaron
      return cuerpo.toString(StandardCharsets.ISO_8859_1);
    }
    catch(Exception e)
    {
      Taquilla.status_conexion=1;
      return "";
    }
  }

}
