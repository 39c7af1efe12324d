/*
 * Textbook RSA over text: encode packs up to three characters into one numeric block and raises it
 * to e mod n, and decode reverses this with d. Both use powmod, which reduces through modulo.
 */
package comun;

import java.util.Vector;

public abstract class RSA
{  
    private static long modulo(long valor,long divisor)
    {
        long result = valor - divisor * (long) Math.floor(valor/divisor);
        return result;
    }
    private static long powmod(long base, long exp,long modulus)
    {
      long i=0;
      long accum=1;
      long basepow2 = base;
      // Square-and-multiply over the bits of exp, lowest bit first. For powmod(3,5,7) the bits
      // 1,0,1 multiply in 3 and then 3^4 mod 7 = 4, giving 12 mod 7 = 5, which equals 243 mod 7.
      // An exp of 0 returns 1.
      while((exp >> i)>0)
      {
        long val=(exp >> i) & 1;
        if (val==1)
         accum= modulo((accum * basepow2), modulus);
        long aux=basepow2*basepow2;
        basepow2 = modulo(aux, modulus);
        i++;
      }
      return accum;
    }
        
    public static String decode(String c, long d, long n)
    {
      String[] decryptarray = c.split(" ");	
      StringBuffer deencrypt= new StringBuffer();
      for(int u=0; u<decryptarray.length;u++)
      {
        if(!decryptarray[u].equals(""))
        {
          String resultmod = String.valueOf(powmod(Long.valueOf(decryptarray[u]).longValue(), d, n));
          // Drops the sentinel '1' digits that encode adds at each end; the leading one keeps a
          // pair such as "05" from losing its zero.
          deencrypt.append(resultmod.substring(1,resultmod.length()-1));
        }
      }
      String s=deencrypt.toString();

			//desencriptar
      StringBuffer resultd = new StringBuffer();
      for (int u = 0; u < s.length();u+=2)
      {
        String num; 
        num = s.substring(u,u+2);
        int i = Integer.valueOf(num).intValue();
        // Each two-digit pair is a character code minus 30, so "35" becomes 65, which is 'A'.
        i+=30;
        char ch=(char)i;
        resultd.append(ch);
      }
			return resultd.toString();
		}
        
    public static String encode(String m, long e, long n)
    {
      Vector<String> array= new Vector<String>();
      for (int i = 0; i < m.length();i+=3)
      {
        String tmpasci = "1";
        for (int h = 0;h< 3 ; h++)
        {
          String tmpstr = "";
          if ((i + h) >= m.length())
          break;
          int aux=m.charAt(i + h);
          // Each character is stored as its code minus 30 in two digits, so "AB" becomes the block
          // "1"+"35"+"36"+"1" = 135361. A short last group simply has fewer pairs.
          tmpstr= String.valueOf(aux-30);
          //if ASCII small than 100 then it will have 2 digits
          if(tmpstr.length() < 2)
          tmpstr = '0' + tmpstr;
          tmpasci+=tmpstr;
        }
        tmpasci+=1;
        array.add(tmpasci);
      }
      
      StringBuffer coded= new StringBuffer();
      for(int k=0;k<array.size();k++)
      {
        // A block decodes correctly only if it is smaller than n. Blocks are separated by spaces,
        // and the output ends with a trailing space.
        long resultmod = powmod(Long.valueOf(array.elementAt(k)),e, n);
        coded.append(String.valueOf(resultmod));
        coded.append(" ");
      }
      return coded.toString();
    }

}
