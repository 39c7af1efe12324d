/*
 * Builds a print job in a memory buffer. initialize empties the buffer and writes the ESC @ reset.
 * The other calls append mode bytes and text in call order, and getByteImpreso copies out
 * everything written so far.
 */
package comun;

import java.io.ByteArrayOutputStream;

/** Arma en memoria los bytes ESC/P de un trabajo de impresión. */
public class ESCPrinter
{

  private static final int ESC=27;
  private static final int SI=15;
  private static final int DC2=18;
  private static final int FF=12;

  private String printerName;
  private boolean escp24pin;
  private ByteArrayOutputStream bytes=new ByteArrayOutputStream();

  public ESCPrinter(String printerName, boolean escp24pin)
  {
    this.printerName=printerName;
    this.escp24pin=escp24pin;
  }

  public boolean initialize()
  {
    bytes.reset();
    bytes.write(ESC);
    bytes.write('@');
    return true;
  }

  public void selectCondensed()
  {bytes.write(SI); }

  public void selectNormal()
  {bytes.write(DC2); }

  /**
   * Text goes out in the platform's default charset.
   */
  public void print(String texto)
  {bytes.writeBytes(texto.getBytes()); }

  public void close()
  {bytes.write(FF); }

  public byte[] getByteImpreso()
  {return bytes.toByteArray(); }

}
