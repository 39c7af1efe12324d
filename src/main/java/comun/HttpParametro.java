/*
 * Holds one name/value pair as two strings. The int and float constructors turn the number into
 * text with String.valueOf, so 7 becomes "7" and 2.5f becomes "2.5".
 */
package comun;

public class HttpParametro
{
  private String nombre;
  private String valor;

  public HttpParametro(String nombre, String valor)
  {
    this.nombre=nombre;
    this.valor=valor;
  }

  public HttpParametro(String nombre, int valor)
  {
    this.nombre=nombre;
    this.valor=String.valueOf(valor);
  }

  public HttpParametro(String nombre, float valor)
  {
    this.nombre=nombre;
    this.valor=String.valueOf(valor);
  }

  public String recuperarNombre()
  {return nombre; }

  public String recuperarValor()
  {return valor; }

}
