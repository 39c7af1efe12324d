/*
 * Callback that the key listeners in this package run on Enter, passing the text component they
 * watch.
 */
package comun;

import javax.swing.JComponent;

public interface InterfaceCallBack
{
  public void ejecutar(JComponent componente);

}
