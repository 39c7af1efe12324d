/*
 * Swing Metal theme with a fixed corporate palette. The six primary and secondary getters feed
 * Metal's derived colors for borders, focus and controls. The other overrides set window, menu,
 * highlight and separator colors directly.
 */
package programa;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class Tecnocom extends DefaultMetalTheme{

	/**
	 * getName gives the theme's display name.
	 */
	public String getName(){
		return "TemaCorporativo";
	}

    /**
     * White window background and white title text share the same RGB value.
     */
    private final ColorUIResource colorFondoVentana = new ColorUIResource(255, 255, 255);
    private final ColorUIResource colorTituloVentana = new ColorUIResource(255, 255, 255);
    private final ColorUIResource colorFondoMenu = new ColorUIResource(219,219,219);
    private final ColorUIResource colorResaltado = new ColorUIResource(102,153,204);
    private final ColorUIResource colorSeparador = new ColorUIResource(250,250,250);


    /**
     * primary1 and primary2 use the same blue as colorResaltado, so text selection matches Metal's
     * primary accents.
     */
    private final ColorUIResource primary1 = new ColorUIResource(102,153,204);
	
    private final ColorUIResource primary2 = new ColorUIResource(102,153,204);
    
    private final ColorUIResource primary3 = new ColorUIResource(0, 36, 124);

    private final ColorUIResource secondary1 = new ColorUIResource(0,0,0);

    private final ColorUIResource secondary2 = new ColorUIResource(3,86,166);

    private final ColorUIResource secondary3 = new ColorUIResource(192,192,192);

    protected ColorUIResource getPrimary1(){ return primary1; }
    protected ColorUIResource getPrimary2(){ return primary2; }
    protected ColorUIResource getPrimary3(){ return primary3; }
    protected ColorUIResource getSecondary1(){ return secondary1; }
    protected ColorUIResource getSecondary2(){ return secondary2; }
    protected ColorUIResource getSecondary3(){ return secondary3; }

    public ColorUIResource getWindowBackground(){
    	return colorFondoVentana;
    }
    public ColorUIResource getWindowTitleForeground(){
    	return colorTituloVentana;
    }
    public ColorUIResource getMenuBackground(){
    	return colorFondoMenu;
    }
    public ColorUIResource getTextHighlightColor(){
    	return colorResaltado;
    }
    /**
     * Highlighted text and separators return the same near-white colorSeparador object.
     */
    public ColorUIResource getHighlightedTextColor(){
    	return colorSeparador;
    }
    public ColorUIResource getSeparatorForeground(){
    	return colorSeparador;
    }
}
