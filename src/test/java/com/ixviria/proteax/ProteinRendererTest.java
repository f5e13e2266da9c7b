/*
 * Drives ProteinRenderer directly on a white Drawing in 12-point Courier, behind one shared BB
 * header. It checks the bounding-box arithmetic, exceptions on malformed info, the colours of the
 * CH, SS and XL tokens, extra white for a residue written with a leading 2, and red text for
 * rejected tokens.
 */
package com.ixviria.proteax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.LineMetrics;

import org.junit.jupiter.api.Test;

class ProteinRendererTest
{
    static final String HEADER = "seq:BCF_SEQ_RNDR_INFO_V1:BB10,5,10,2,15:";

    static Drawing render(String tokens)
    {
        Drawing drawing = new Drawing(new Font("Courier", Font.PLAIN, 12));
        new ProteinRenderer().render(drawing.g, HEADER + tokens + "ED");
        return drawing;
    }

    @Test
    void boundingBoxIsTheFramedSequenceBlock() throws Exception
    {
        Drawing drawing = new Drawing(new Font("Courier", Font.PLAIN, 12));
        ProteinRenderer renderer = new ProteinRenderer();
        Rectangle box = renderer.boundingBox(drawing.g, HEADER + "ED");
        // A cell is 1.7 "W" widths wide and a line high: 10 cells, one spare and 5 for row numbers
        // across; 2 rows of cell and spacing, and one spacing more, down.
        double cell = drawing.g.getFontMetrics().stringWidth("W") * 1.7;
        LineMetrics line = drawing.g.getFontMetrics().getLineMetrics("W", drawing.g);
        // Each part is rounded on its own: with a 7-pixel "W", a cell is 11.9, giving 131 + 60 =
        // 191, where rounding 16 cells at once would give 190.
        assertEquals(new Rectangle(0, 0, (int)Math.round(11 * cell) + (int)Math.round(5 * cell),
                (int)Math.round(3.5 * (line.getAscent() + line.getDescent()))), box);
        // Empty info yields a 1 by 1 box instead of throwing.
        assertEquals(new Rectangle(0, 0, 1, 1), renderer.boundingBox(drawing.g, ""));

        renderer.render(drawing.g, HEADER + "ED");
        // The frame lies on the right and bottom edges the box reports, not inside them.
        assertEquals(Color.black, drawing.at(box.width, box.height / 2));
        assertEquals(Color.black, drawing.at(box.width / 2, box.height));
    }

    @Test
    void boundingBoxThrowsOnMalformedInfo()
    {
        ProteinRenderer renderer = new ProteinRenderer();
        Drawing drawing = new Drawing(new Font("Courier", Font.PLAIN, 12));
        // Each case must throw: the wrong format tag, a CH token with no BB block, no ED, a BB
        // with four numbers, and a BB with a word for a number.
        for(String info : new String[] { "seq:BCF_MOL_RNDR_INFO_V2:BB10,5,10,2,15:ED", "seq:BCF_SEQ_RNDR_INFO_V1:CH1,00,A:ED",
                HEADER, "seq:BCF_SEQ_RNDR_INFO_V1:BB10,5,10,2:ED", "seq:BCF_SEQ_RNDR_INFO_V1:BB10,5,ten,2,15:ED" })
            assertThrows(Exception.class, () -> renderer.boundingBox(drawing.g, info), info);
    }

    @Test
    void chainsBridgesAndCrosslinksTakeTheirColoursInTurn()
    {
        Drawing drawing = render("CH1,10,ACD:CH2,01,EFG:CH3,00,HIK:SS1,2,5,10,15,10:SS3,4,35,10,45,10:XL01,0,9,5,0,95,0:");
        Color colours[] = { new Color(192, 224, 192), new Color(166, 204, 255), new Color(0, 255, 0), new Color(0, 255, 255),
                new Color(255, 0, 0), new Color(255, 100, 0), new Color(0, 220, 0) };
        for(Color c : colours)
            assertTrue(drawing.count(c) > 0, c.toString());
    }

    @Test
    void dFormResidueIsCrossedByAWhiteStroke()
    {
        // Compares the white count against the same residue without the leading 2.
        assertTrue(render("CH1,00,2A:").count(Color.white) > render("CH1,00,A:").count(Color.white));
    }

    @Test
    void rejectedTokensAreDrawnAsRedText()
    {
        // Rejected cases are a CH flag of 20, a one-digit flag, an XL starting 21, an SS with five
        // numbers and the unknown ZZ.
        for(String tokens : new String[] { "CH1,20,A:", "CH1,0,A:", "XL21,0,1,5,5,15,5:", "SS1,2,5,5,15:", "ZZ1:" })
            assertTrue(render(tokens).count(Color.red, 0, 0, 40, 300) > 0, tokens);
    }
}
