/*
 * Key listener that limits a JTextField to digits and '*', caps the trimmed length at maxLength,
 * and runs the optional callback on Enter.
 */
package comun;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class LimitarLongitudIntegerAsterisco extends KeyAdapter
{
  
  private JTextField textField;
  private int maxLength;
  private InterfaceCallBack funcionEjecutar;
  
  public LimitarLongitudIntegerAsterisco(JTextField textField, int maxLength,InterfaceCallBack funcionEjecutar)
  {
    this.textField=textField;
    this.maxLength=maxLength;
    this.funcionEjecutar=funcionEjecutar;
  }
  
  @Override
  public void keyPressed(KeyEvent e)
  {
    // Enter triggers the callback from keyPressed, whatever the text holds and however long it is.
    if(e.getKeyCode()==KeyEvent.VK_ENTER && this.funcionEjecutar!=null)
    {this.funcionEjecutar.ejecutar(this.textField); }
  }
  
  @Override
  public void keyTyped(KeyEvent e)
  {
    boolean consume=true;
    if(e.getKeyChar()=='0')
    {consume=false; }
    else if(e.getKeyChar()=='1')
    {consume=false; }
    else if(e.getKeyChar()=='2')
    {consume=false; }
    else if(e.getKeyChar()=='3')
    {consume=false; }
    else if(e.getKeyChar()=='4')
    {consume=false; }
    else if(e.getKeyChar()=='5')
    {consume=false; }
    else if(e.getKeyChar()=='6')
    {consume=false; }
    else if(e.getKeyChar()=='7')
    {consume=false; }
    else if(e.getKeyChar()=='8')
    {consume=false; }
    else if(e.getKeyChar()=='9')
    {consume=false; }
    else if(e.getKeyChar()=='*')
    {consume=false; }
    // Any character other than a digit or '*' is discarded; '*' may appear any number of times and
    // in any position.
    if(consume)
    {
      e.consume();
      return;
    }
    String text=textField.getText().trim();
    // The cap counts asterisks too: with maxLength 3, "1*2" rejects any further key.
    if(text.length()>=this.maxLength)
    {e.consume(); }
  }
  
}
