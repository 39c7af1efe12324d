/*
 * Returns the 32-character lowercase hex MD5 of the text's UTF-8 bytes, or an empty string if the
 * digest cannot be made; %02x renders a byte of -1 as ff.
 */
package comun;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class MD5
{

  public static String generar(String texto)
  {
    try
    {
      byte[] digest=MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
      StringBuffer hex=new StringBuffer();
      for(byte b : digest)
      {hex.append(String.format("%02x", b)); }
      return hex.toString();
    }
    catch(Exception e)
    {return ""; }
  }

}
