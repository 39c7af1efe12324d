/*
 * Holds a key string given at construction and returns it unchanged on request.
 */
package comun;

public class AES
{

  private String key;

  public AES(String key)
  {this.key=key; }

  public String recuperarKey()
  {return key; }

}
