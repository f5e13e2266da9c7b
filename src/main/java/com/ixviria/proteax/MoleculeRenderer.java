package com.ixviria.proteax;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.font.LineMetrics;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Draws a molecule from a ':'-separated rendering info string: an ignored first field, the V2
 * header, a BI field, then BD, AT and LB fields in that order, and ED last.
 */
public class MoleculeRenderer
{
	private static Color SKY_BLUE = new Color(166, 204, 255);
	private static Color MONEY_GREEN = new Color(192, 224, 192);
	
	/**
	 * Requires a Graphics2D; any other Graphics fails the cast.
	 */
	private void setLineWidth(Graphics g, int width)
	{
		((Graphics2D)g).setStroke(new BasicStroke(width));
	}
	
	/**
	 * This and drawString round to the nearest pixel instead of truncating toward zero.
	 */
	private void drawLine(Graphics g, double x1, double y1, double x2, double y2)
	{
		g.drawLine((int)Math.round(x1), (int)Math.round(y1), (int)Math.round(x2), (int)Math.round(y2));
	}

	private void drawString(Graphics g, String s, double x1, double y1)
	{
		g.drawString(s, (int)Math.round(x1), (int)Math.round(y1));
	}
	
	/**
	 * size multiplies every pixel dimension. Errors, including a null renderInfo, never escape:
	 * they are caught and drawn as text.
	 */
	public void render(Graphics g, double size, String renderInfo)
	{
		// Any error is drawn as text instead of the molecule
		try
		{
			// Fields are separated by ':', which is why label text carries ':' escaped as %3A.
			String ri[] = renderInfo.split(":");
			
			// Four fields is the minimum: the leading field, the header, BI and ED.
			if (ri.length < 4)
				throw new Exception("No rendering info or malformed rendering info.");
			else
			if (ri[1].equals("BCF_MOL_RNDR_INFO_V2") == false)
				throw new Exception("Rendering info does not start with an \"BCF_MOL_RNDR_INFO_V2\" header tag.");
			else
			if (ri[ri.length - 1].equals("ED") == false)
				throw new Exception("Rendering info does not end with an \"ED\" end tag.");
			
			// Read the scale and sizes from the BI tag
			String bi[] = ri[2].substring(2).split(",");

			// The width and height fields must be numeric, even though they are not used here
			Double.parseDouble(bi[1]);
			Double.parseDouble(bi[2]);

			// Example: BI50,600,400 gives scale 20 and, at size 1.0, displayScale 1.4 / 60 * 20,
			// about 0.467 pixels per unit.
			double scale = 1000.0 / Double.parseDouble(bi[0]);
			
			// Factor from rendering info coordinates to display pixels
			double displayScale = 1.4 * size / 60.0 * scale;
			
			// Render the molecule
			int i = 3;

			// Radius and diameter of the circles drawn for three-character symbols
			double atomRadius = 0.45 * Double.parseDouble(bi[0]) * displayScale;
			// bi[0] cancels out, so the radius is 10.5 * size pixels: 10.5 with a 21 pixel
			// diameter at size 1.0.
			int atomSize = (int)Math.round(2.0 * atomRadius);

			// The first area contains all the bonds!
			g.setColor(Color.black);
			
			// Time to check out all the bonds and draw them
			while (ri[i].substring(0, 2).equals("BD"))
			{
				// We are always excpecting well-formed info here!
				String bd[] = ri[i].split(",");
				
				// Get and scale the coordinates and bond types (cardinality and stereo-code)
				double x1 = Double.parseDouble(bd[0].substring(2));
				double y1 = Double.parseDouble(bd[1]);
				double x2 = Double.parseDouble(bd[2]);
				double y2 = Double.parseDouble(bd[3]);
				char stereo = bd[4].charAt(1);
				// The fifth field holds two characters: the cardinality first, the stereo code
				// second.
				char cardinality = bd[4].charAt(0);

				// Scale the bond coordinates for the actual rendering
				x1 *= displayScale;
				y1 *= displayScale;
				x2 *= displayScale;
				y2 *= displayScale;
				
				// Single bonds
				if (cardinality == '1')
				{
					// Stereo free plain ol'...
					if (stereo == '.')
						drawLine(g, x1, y1, x2, y2);
					else
					{
						// (dx, dy) is perpendicular to the bond at 10% of its length; for
						// (0,0)-(100,0) it is (0,10), giving a wedge base 20 pixels wide at the
						// second end.
						double dx = -(y2 - y1) * 0.10;
						double dy = (x2 - x1) * 0.10;
						
						// The "up"-stereo is drawn in black
						if (stereo == 'u')
						{
							g.setColor(Color.black);
						}
						
						// The "down-stereo" is drawn in light gray
						if (stereo == 'd')
						{
							g.setColor(Color.lightGray);
						}
						
						Polygon wedge = new Polygon();
						wedge.addPoint((int)Math.round(x1), (int)Math.round(y1));
						wedge.addPoint((int)Math.round(x2 - dx), (int)Math.round(y2 - dy));
						wedge.addPoint((int)Math.round(x2 + dx), (int)Math.round(y2 + dy));
						g.drawPolygon(wedge);
						g.fillPolygon(wedge);
						
						// Restore the color for the following bonds
						g.setColor(Color.black);
					}
				}
				else
				if (cardinality == '2')
				{
					double dx = -(y2 - y1) * 0.10;
					double dy = (x2 - x1) * 0.10;
					double xx1 = x1;
					double yy1 = y1;
					double xx2 = x2;
					double yy2 = y2;
					
					// If the double bond is not "just two lines", things become different!
					if (stereo != 's')
					{
						// For l and r the extra line is offset by 16% and shortened by 16% at each
						// end: for (0,0)-(100,0) it runs from x 16 to x 84 at y -16 or +16.
						dx *= 1.6;
						dy *= 1.6;
						xx1 = x1 + dy;
						yy1 = y1 - dx;
						xx2 = x2 - dy;
						yy2 = y2 + dx;
					}

					// Draw double plain ol' lines for a non-stereo double bond
					if (stereo == 's')
					{
						drawLine(g, x1 - dx, y1 - dy, x2 - dx, y2 - dy);
						drawLine(g, x1 + dx, y1 + dy, x2 + dx, y2 + dy);
					}
					
					// Draw only a line on the left-hand side
					if (stereo == 'l')
					{
						drawLine(g, x1, y1, x2, y2);
						drawLine(g, xx1 - dx, yy1 - dy, xx2 - dx, yy2 - dy);
					}
					
					// Draw only a line on the right-hand side
					if (stereo == 'r')
					{
						drawLine(g, x1, y1, x2, y2);
						drawLine(g, xx1 + dx, yy1 + dy, xx2 + dx, yy2 + dy);
					}
				}
				else
				if (cardinality == '3')
				{
					// Lines are 16% of the bond length apart, with the middle one on the bond
					// axis.
					double dx = -(y2 - y1) * 0.16;
					double dy = (x2 - x1) * 0.16;
					
					drawLine(g, x1 - dx, y1 - dy, x2 - dx, y2 - dy);
					drawLine(g, x1, y1, x2, y2);
					drawLine(g, x1 + dx, y1 + dy, x2 + dx, y2 + dy);
				}
				else
				if (cardinality == 'a')
				{
					// Attachment point: draw "1*" for APO 1 and "*2" for APO 2
					g.setColor(Color.red);
					setLineWidth(g, 2);
					
					drawLine(g, x1, y1, x2, y2);

					// Determine the width of "1*" and compute its metrics
					FontMetrics fm = g.getFontMetrics();
					LineMetrics lm = fm.getLineMetrics("1*", g);
					double stringWidth = fm.stringWidth("1*");
					// Adding half of ascent minus descent to the baseline centers the text
					// vertically on y.
					double y = y2 + (lm.getAscent() - lm.getDescent()) / 2;
					
					// "1*" ends 0.4 label widths before the bond end; "*2" starts 0.4 widths after
					// it.
					if (stereo == '1')
						drawString(g, "1*", x2 - stringWidth * 1.4, y);
					else
					if (stereo == '2')
						drawString(g, "*2", x2 + stringWidth * 0.4, y);
					else
						throw new Exception("Invalid APO number (" + stereo + ").");
					
					setLineWidth(g, 1);
					g.setColor(Color.black);
				}
				else
					throw new Exception("Unsupported bond cardinality \"" + cardinality + "\".");
				
				// Each loop stops at the trailing ED at the latest, which the header check
				// guarantees; a field shorter than two characters throws instead.
				++i;
			}
			
			// Now time for the atoms!
			while (ri[i].substring(0, 2).equals("AT"))
			{
				// Atoms are drawn after bonds so the white boxes and circles cover the bond ends
				// under each symbol.
				String at[] = ri[i].split(",");
				
				double x = Double.parseDouble(at[0].substring(2));
				double y = Double.parseDouble(at[1]);
				String symbol = at[2];
				
				// Optional fourth field: a charge, or the color index of a circle
				String charge = "";
				if (at.length > 3)
					charge = at[3];
				
				// Scale the coordinates
				x *= displayScale;
				y *= displayScale;
				
				// Determine the width of the text and its height
				FontMetrics fm = g.getFontMetrics();
				double tx = fm.stringWidth(symbol);
				LineMetrics lm = fm.getLineMetrics(symbol, g);
				double ty = lm.getAscent() + lm.getDescent();
				
				// Three-character symbols are drawn on a filled circle
				boolean paintCircle = symbol.length() == 3;
				if (paintCircle)
				{
					// An even index gives sky blue, an odd or absent one green; a non-integer
					// field throws.
					int colorBase = 1;
					if (charge.length() > 0)
						colorBase = Integer.parseInt(charge);
					
					if (colorBase % 2 == 0)
						g.setColor(SKY_BLUE);
					else	
						g.setColor(MONEY_GREEN);

					int dx = (int)Math.round(x - atomRadius);
					int dy = (int)Math.round(y - atomRadius);
					
					g.fillOval(dx, dy, atomSize, atomSize);
					g.setColor(Color.black);
					g.drawOval(dx, dy, atomSize, atomSize);
				}
				else
				{
					// Draw a white box behind the symbol
					g.setColor(Color.white);
					
					Polygon box = new Polygon();
					// The box is tx by ty, centered on the atom position.
					box.addPoint((int)Math.round(x - tx / 2.0), (int)Math.round(y - ty / 2.0));
					box.addPoint((int)Math.round(x - tx / 2.0 + tx), (int)Math.round(y - ty / 2.0));
					box.addPoint((int)Math.round(x - tx / 2.0 + tx), (int)Math.round(y - ty / 2.0 + ty));
					box.addPoint((int)Math.round(x - tx / 2.0), (int)Math.round(y - ty / 2.0 + ty));
					g.drawPolygon(box);
					g.fillPolygon(box);
					
					g.setColor(Color.black);
				}

				// Determine the text position
				y = y + (lm.getAscent() - lm.getDescent()) / 2;
				// From here x is the symbol's left edge, so x + tx below is its right edge.
				x -= tx / 2;
				
				// Select a text color based upon the symbol/type
				if (symbol.equals("R#") || symbol.equals("R1"))
					g.setColor(Color.red);
				
				// And finally, draw the element-type string centered on its position
				drawString(g, symbol, x, y);
				g.setColor(Color.black);
				
				// When we have an ion and a charge, then we'll draw it
				if (paintCircle == false && charge.length() != 0 && (charge.charAt(0) == '+' || charge.charAt(0) == '-'))
				{
					String ionCharge = charge;
					
					// Extract the magnitude of the charge
					int j = 1;
					while (j < ionCharge.length() && Character.isDigit(ionCharge.charAt(j)))
						++j;
					// Keeps the sign and the digits after it, then puts the sign last and drops a
					// magnitude of 1: +1 gives +, -2 gives 2-, +12 gives 12+.
					ionCharge = ionCharge.substring(0, j);
						
					if (ionCharge.length() == 2 && ionCharge.charAt(1) == '1')
						ionCharge = ionCharge.substring(0, 1);
					else
						ionCharge = ionCharge.substring(1) + ionCharge.substring(0, 1);
					
					// Drawn at the symbol's right edge, raised by half the text height.
					drawString(g, ionCharge, x + tx, y - ty / 2.0);
				}
				++i;
			}
						
			// Finally use drawString to render text labels
			while (ri[i].substring(0, 2).equals("LB"))
			{
				// We know that we need four ","-separated fields...
				String lb[] = ri[i].split(",");
				
				double x = Double.parseDouble(lb[0].substring(2));
				double y = Double.parseDouble(lb[1]);
				String alignment = lb[2];
				// A raw ',' in the text would split it and cut it short, hence the %2C escape.
				String string = lb[3];
				
				// Translate any character that has to be escaped
				string = string.replaceAll("%3A", ":");
				string = string.replaceAll("%2C", ",");
				// %25 is decoded last, so an escaped %3A, written %253A, comes out as %3A rather
				// than ':'.
				string = string.replaceAll("%25", "%");
				
				// Scale the coordinates
				x *= displayScale;
				y *= displayScale;
				
				// Determine the width of the string rendered by drawString
				FontMetrics fm = g.getFontMetrics();
				double stringWidth = fm.stringWidth(string);
				
				LineMetrics lm = fm.getLineMetrics(string, g);
				y = y + (lm.getAscent() - lm.getDescent()) / 2;
				
				// Align the string horizontally
				if (alignment.equals("l"))
				{}	// Does nothing...
				else
				if (alignment.equals("r"))
					x -= stringWidth;
				else
				if (alignment.equals("c"))
					x -= stringWidth / 2.0;
				else
					throw new Exception("Unsupported text alignment tag \"" + alignment + "\".");
				
				// Draw the string
				drawString(g, string, x, y);
				
				++i;
			}

			// Has to be the end of the info....!
			if (ri[i].equals("ED") == false)
				throw new Exception("Unsupported render info tag \"" + ri[i].substring(0, 2) + "\".");
		}
		catch (Exception ex)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			String s = sw.toString();
			// The whole stack trace is drawn as one line starting at (10, 20), cut to 250
			// characters.
			if (s.length() > 250)
				s = s.substring(0, 250) + "...";
			g.setColor(Color.red);
			g.drawString(s, 10, 20);
		}
	}
	
	/**
	 * Pixel size of the molecule, using the same scaling as render, but it throws on bad input.
	 * Example: BI50,600,400 at size 1.0 gives 280 by 187.
	 */
	public Dimension boundingBox(Graphics g, double size, String renderInfo) throws Exception
	{
		Dimension boundingBox = new Dimension(1, 1);
		
		String ri[] = renderInfo.split(":");
		
		// Perform error checkings
		if (ri.length < 4)
			throw new Exception("No rendering info or malformed rendering info.");
		else
		if (ri[1].equals("BCF_MOL_RNDR_INFO_V2") == false)
			throw new Exception("Rendering info does not start with an \"BCF_MOL_RNDR_INFO_V2\" header tag.");
		else
		if (ri[ri.length - 1].equals("ED") == false)
			throw new Exception("Rendering info does not end with an \"ED\" end tag.");
			
		// Read the scale and sizes from the BI tag
		String bi[] = ri[2].substring(2).split(",");
			
		double dx = Double.parseDouble(bi[1]);
		double dy = Double.parseDouble(bi[2]);
			
		double scale = 1000.0 / Double.parseDouble(bi[0]);
			
		// Apply size here
		double displayScale = 1.4 * size / 60.0 * scale;
		
		// Correct the scale
		boundingBox.width = (int)Math.round(dx * displayScale);
		boundingBox.height = (int)Math.round(dy * displayScale);
	
		return boundingBox;
	}
}
