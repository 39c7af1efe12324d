/*
 * Reads hardware identifiers; each method returns an empty string when it finds nothing.
 */
package comun;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

public abstract class NetworkInfo
{

  public static String getMotherboardSN()
  {
    try
    {return new String(Files.readAllBytes(Paths.get("/sys/class/dmi/id/board_serial"))).trim(); }
    catch(Exception e)
    {return ""; }
  }

  public static String getMACAddressV2() throws Exception
  {
    // Takes the first non-loopback interface, in enumeration order, that has a hardware address;
    // bytes 0, 26, 43 come out as 00-1A-2B.
    for(NetworkInterface red : Collections.list(NetworkInterface.getNetworkInterfaces()))
    {
      byte[] mac=red.getHardwareAddress();
      if(!red.isLoopback() && mac!=null && mac.length>0)
      {
        StringBuffer s=new StringBuffer();
        for(int i=0;i<mac.length;i++)
        {s.append(String.format(i==0 ? "%02X" : "-%02X", mac[i])); }
        return s.toString();
      }
    }
    return "";
  }

}
