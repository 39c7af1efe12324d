/*
 * Key listener that caps a JTextField's trimmed text at maxLength characters of any kind and calls
 * the optional callback when Enter is pressed.
 */
package comun;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

  public class LimitarLongitudString extends KeyAdapter
  {
    
    private JTextField textField;
    private int maxLength;
    private InterfaceCallBack funcionEjecutar;
    
    public LimitarLongitudString(JTextField textField, int maxLength,InterfaceCallBack funcionEjecutar)
    {
      this.textField=textField;
      this.maxLength=maxLength;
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
      String text=textField.getText().trim();
      // The check runs before insertion, so with maxLength 5 the text "abcde" rejects the next
      // key. Leading and trailing spaces are not counted.
      if(text.length()>=this.maxLength)
      {e.consume(); }
    }
    
  }
