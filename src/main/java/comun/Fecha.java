/*
 * Static calendar checks: validarFecha accepts a day, month and year only when the day fits that
 * month, and it calls esBisiesto to allow 29 February in leap years.
 */
package comun;

public abstract class Fecha
{

  public static boolean validarFecha(int dia, int mes, int ano)
  {
    // Year 0 is rejected but negative years pass, and any month outside 1..12 or day below 1 fails
    // at once.
    if(dia>=1 && mes>=1 && mes<=12 && ano!=0)
    {
      if(mes==2)
      {
        if(esBisiesto(ano))
        {
          if(dia>29)
          {return false; }
          else
          {return true; }
        }
        else
        {
          if(dia>28)
          {return false; }
          else
          {return true; }
        }
      }
      else
      {
        if(mes==4 || mes==6 || mes==9 || mes==11)
        {
          if(dia>30)
          {return false; }
          else
          {return true; }
        }
        else
        {
          if(dia>31)
          {return false; }
          else
          {return true; }
        }
      }
    }
    else
    {return false; }
  }

  /**
   * Gregorian rule: 2000 and 2024 are leap years and 1900 is not, so 29/2/1900 fails validarFecha.
   */
  public static boolean esBisiesto(int ano)
  {return(ano%4==0 && ano%100!=0) | ano%400==0; }

}
