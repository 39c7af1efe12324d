/*
 * Applies the same length cap as the text-field version to a JTextArea: keys are consumed once the
 * trimmed text reaches maxLength, and Enter passes the area to the optional callback.
 */
package comun;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

public class LimitarLongitudStringTextArea extends KeyAdapter
{
  
  private JTextArea textArea;
  private int maxLength;
  private InterfaceCallBack funcionEjecutar;
  
  public LimitarLongitudStringTextArea(JTextArea textArea, int maxLength,InterfaceCallBack funcionEjecutar)
  {
    this.textArea=textArea;
    this.maxLength=maxLength;
    this.funcionEjecutar=funcionEjecutar;
  }
  
  @Override
  public void keyPressed(KeyEvent e)
  {
    if(e.getKeyCode()==KeyEvent.VK_ENTER && this.funcionEjecutar!=null)
    {this.funcionEjecutar.ejecutar(this.textArea); }
  }
  
  @Override
  public void keyTyped(KeyEvent e)
  {
    // Because the text is trimmed, trailing spaces and newlines do not count toward the limit.
    int longitud=this.textArea.getText().trim().length();
    if(longitud>=this.maxLength)
    {e.consume(); }
  }
  
}
