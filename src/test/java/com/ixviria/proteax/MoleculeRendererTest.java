package com.ixviria.proteax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import org.junit.jupiter.api.Test;

class MoleculeRendererTest
{
	static final String HEADER = "mol:BCF_MOL_RNDR_INFO_V2:BI50,600,400:";
	
	// BI50 puts 0.467 pixels in a unit at size 1.0
	static Drawing render(String items)
	{
		Drawing drawing = new Drawing(new Font("Arial", Font.PLAIN, 10));
		new MoleculeRenderer().render(drawing.g, 1.0, HEADER + items + ":ED");
		return drawing;
	}
	
	@Test
	void boundingBoxScalesWithSize() throws Exception
	{
		Drawing drawing = new Drawing(new Font("Arial", Font.PLAIN, 10));
		MoleculeRenderer renderer = new MoleculeRenderer();
		assertEquals(new Dimension(280, 187), renderer.boundingBox(drawing.g, 1.0, HEADER + "ED"));
		assertEquals(new Dimension(560, 373), renderer.boundingBox(drawing.g, 2.0, HEADER + "ED"));
	}
	
	@Test
	void boundingBoxThrowsOnMalformedInfo()
	{
		MoleculeRenderer renderer = new MoleculeRenderer();
		Drawing drawing = new Drawing(new Font("Arial", Font.PLAIN, 10));
		for (String info : new String[] { "mol:BCF_MOL_RNDR_INFO_V2:ED", "mol:BCF_MOL_RNDR_INFO_V1:BI50,600,400:ED", HEADER + "BD0,0,1,1,1.", HEADER.replace("600", "wide") + "ED" })
			assertThrows(Exception.class, () -> renderer.boundingBox(drawing.g, 1.0, info), info);
	}
	
	@Test
	void upWedgeIsBlackAndDownWedgeLightGrey()
	{
		// Both run from x 47 to 187 and widen to 28 pixels at their second end
		Drawing drawing = render("BD100,200,400,200,1u:BD100,400,400,400,1d");
		assertEquals(Color.black, drawing.at(180, 99));
		assertEquals(Color.lightGray, drawing.at(180, 193));
	}
	
	@Test
	void leftAndRightDoubleBondsLieOnOppositeSides()
	{
		// The bond is at y 93; the extra line is 22 pixels to one side and shortened at both ends
		Drawing left = render("BD100,200,400,200,2l");
		Drawing right = render("BD100,200,400,200,2r");
		assertEquals(Color.black, left.at(117, 71));
		assertEquals(Color.white, left.at(117, 116));
		assertEquals(Color.white, right.at(117, 71));
		assertEquals(Color.black, right.at(117, 116));
		assertEquals(Color.white, right.at(50, 116));
	}
	
	@Test
	void unsupportedItemsAreDrawnAsRedText()
	{
		for (String item : new String[] { "BD100,200,400,200,4.", "BD100,200,400,200,a3", "LB100,200,x,label", "XX100,200" })
			assertTrue(render(item).count(Color.red, 10, 5, 200, 25) > 0, item);
	}
	
	@Test
	void labelEscapesAreDecodedBeforeTheTextIsAligned()
	{
		// Right aligned, the text ends at x 140 and starts its own width to the left
		Drawing drawing = render("LB300,200,r,%253A%2C");
		int width = drawing.g.getFontMetrics().stringWidth("%3A,");
		assertEquals(0, drawing.count(Color.black, 0, 0, 140 - width, 300));
		assertTrue(drawing.count(Color.black, 140 - width, 0, 140 - width + 3, 300) > 0);
	}
}
