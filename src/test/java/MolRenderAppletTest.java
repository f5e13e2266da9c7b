/*
 * Checks that the applet reads its render_info parameter through Drawing.paint and draws the bond
 * and both atom ends, and that a null parameter gives red text near the top left instead.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixviria.proteax.Drawing;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class MolRenderAppletTest
{
	@Test
	void drawsTheMoleculeFromRenderInfo()
	{
		// BI50 puts 0.467 pixels in a unit: the bond runs from (47, 93) to (187, 93)
		Drawing drawing = Drawing.paint(new MolRenderApplet(), "mol:BCF_MOL_RNDR_INFO_V2:BI50,600,400:BD100,200,400,200,1.:AT100,200,Ala,2:AT400,200,Gly,1:ED");
		assertEquals(Color.black, drawing.at(117, 93));
		// The pixel 8 below each bond end takes that end's atom colour.
		assertEquals(new Color(166, 204, 255), drawing.at(47, 101));
		assertEquals(new Color(192, 224, 192), drawing.at(187, 101));
	}
	
	@Test
	void drawsMissingRenderInfoAsRedText()
	{
		Drawing drawing = Drawing.paint(new MolRenderApplet(), null);
		assertTrue(drawing.count(Color.red, 10, 5, 200, 25) > 0);
	}
}
