/*
 * Key listener that limits a JTextField to a decimal number with at most maxEntero digits before
 * the dot and maxDecimal after it. keyTyped drops a character by consuming the event before the
 * field inserts it. keyPressed runs the optional callback when Enter is pressed.
 */
package comun;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class LimitarLongitudFloat extends KeyAdapter
{
  
  private JTextField textField;
  private int maxEntero;
  private int maxDecimal;
  private InterfaceCallBack funcionEjecutar;
  
  public LimitarLongitudFloat(JTextField textField, int maxEntero, int maxDecimal,InterfaceCallBack funcionEjecutar)
  {
    this.textField=textField;
    this.maxEntero=maxEntero;
    this.maxDecimal=maxDecimal;
    this.funcionEjecutar=funcionEjecutar;
  }
  
  @Override
  public void keyPressed(KeyEvent e)
  {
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
    else if(e.getKeyChar()=='.')
    {consume=(this.textField.getText().trim().indexOf('.')!=-1); }
    // Any character other than a digit or a first dot is discarded here, before any length check.
    if(consume)
    {
      e.consume();
      return;
    }
    String text=textField.getText().trim();
    int posicion=text.indexOf('.');
    // With no dot yet, digits stop once the field holds maxEntero characters, but a dot still gets
    // through: with maxEntero 3, "123" rejects '4' and accepts '.'.
    if(posicion==-1)
    {
      if(text.length()>=this.maxEntero && e.getKeyChar()!='.')
      {e.consume(); }
    }
    else if(textField.getCaretPosition()<=posicion)
    {
      // digit typed in the integer part, before the dot
      if(posicion>=this.maxEntero)
      {e.consume(); }
    }
    else
    {
      // Counts the digits after the dot: with maxDecimal 2, "12.3" accepts one more digit and
      // "12.34" accepts none.
      text=text.substring(posicion+1).trim();
      if(text.length()>=this.maxDecimal)
      {e.consume(); }
    }
  }
  
}
