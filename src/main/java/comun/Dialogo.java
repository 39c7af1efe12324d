/*
 * Shows modal Swing dialogs that all use the Titulo caption, so callers pass only a parent
 * component and the text. dlgAceptarCancelar is the only helper that returns a value.
 */
package comun;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Dialogo
{

  private static final String Titulo="Información al Usuario";

  public static void dlgInformacion(Component componente, String mensaje)
  {
    JOptionPane.showMessageDialog(componente, mensaje, Titulo, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void dlgError(Component componente, String mensaje)
  {
    JOptionPane.showMessageDialog(componente, mensaje, Titulo, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Returns JOptionPane.YES_OPTION (0) or NO_OPTION (1), or CLOSED_OPTION (-1) when the dialog is
   * closed without a choice.
   */
  public static int dlgAceptarCancelar(Component componente, String mensaje)
  {
    return JOptionPane.showOptionDialog(componente, mensaje, Titulo,
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,null,JOptionPane.YES_OPTION);
  }

}
