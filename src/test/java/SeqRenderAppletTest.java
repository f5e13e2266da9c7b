import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixviria.proteax.Drawing;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class SeqRenderAppletTest
{
	@Test
	void drawsTheSequenceFromRenderInfo()
	{
		Drawing drawing = Drawing.paint(new SeqRenderApplet(), "seq:BCF_SEQ_RNDR_INFO_V1:BB10,5,10,1,4:CH1,00,AC1DE:ED");
		assertTrue(drawing.count(new Color(192, 224, 192)) > 0);
		// The modified residue is red; red error text would start at x 10, left of the residues
		assertTrue(drawing.count(Color.red) > 0);
		assertEquals(0, drawing.count(Color.red, 0, 0, 40, 300));
	}
}
