package com.ixviria.proteax;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.LineMetrics;
import java.io.PrintWriter;
import java.io.StringWriter;

// This class contains the logic to render renderinfo strings in sequence format
public class ProteinRenderer
{
    // ====== Class constants
    /* Information needed to render a protein sequence for display is passed in a
    string. How this string is packed and what the various codes and data mean is 
    described below ...
    
    General format of renderinfo string is
                
                <ignored>:BCF_SEQ_RNDR_INFO_V1:BBcs,ls,lpl,nr,nres:<data tokens>:ED

    Tokens are separated by ':'. Anything before the first ':' is ignored. Each data token
    starts with a two-character tag; the rest of the token holds comma-separated values.
           
    HEADER TOKEN VALUES:
    --------------------------
                BCF_SEQ_RNDR_INFO_V1    Global header. Must be the first token.
                ED                      Global footer. Must be the last token.
                
    BOUNDING BOX TOKEN FORMAT:
    -----------------------
                BBcs,ls,lpl,nr,nres     Must directly follow the header. Five integers:
                                        cs = residue cell size
                                        ls = spacing between lines
                                        lpl = number of residues per line
                                        nr = number of rows to be rendered
                                        nres = total number of residues
                                    
    RESIDUE CHAIN TOKEN FORMAT:                              
    -----------------------                
                CHid,tm,res             One residue chain. Exactly three values:
                                        id = chain ID. 0 means no background is drawn.
                                        tm = two terminal modification flags {0|1}{0|1}:
                                             1st digit: N-terminal residue modified? 0=No, 1=Yes
                                             2nd digit: C-terminal residue modified? 0=No, 1=Yes
                                        res = 1-letter residue codes. A residue may be preceded by a flag digit:
                                             '1': modified residue - drawn in red
                                             '2': D-form residue - crossed by a white diagonal stroke
                                             '3': both of the above
                                        Chains are laid out one after the other in token order.
                                    
    DISULFIDE BRIDGE TOKEN FORMAT:                      
    -----------------------
                SSa,b,x1,y1,x2,y2,...   Starting with the third value, pairs of x,y coordinates
                                        that are joined by straight line segments.
                                        
    CROSSLINK TOKEN FORMAT:                    
    ----------------------
                XLtf..,a,b,x1,y1,...    The first value must start with two cyclization terminal flags
                                        {0|1}{0|1}. Starting with the fourth value, pairs of x,y coordinates
                                        that are joined by straight line segments.
	*/
    private static final int SEQ_RNDR_BITFLAG_MODRES = 0x1,
                             SEQ_RNDR_BITFLAG_DFORM = 0x2;
    /**
     * String.split takes a regex; ',' and ':' have no special meaning in one.
     */
    private static final String SEQ_RNDR_DELIM              = ",", // Token data delimiter
                                SEQ_RNDR_TAG_START          = ":", // Token separator
                                SEQ_RNDR_TAG_BOUNDBOX       = "BB",
                                SEQ_RNDR_TAG_CHAIN          = "CH",
                                SEQ_RNDR_TAG_DISULFIDE      = "SS",
                                SEQ_RNDR_TAG_CROSSLINK      = "XL",
                                SEQ_RNDR_TAG_INFO_BEGIN     = "BCF_SEQ_RNDR_INFO_V1",
                                SEQ_RNDR_TAG_INFO_END       = "ED";
// Properties
    // -------------
    private int cellSize, // Amino acid cell size needed to render 
                lineSpacing, // Space needed to separate cellSize x cellSize blocks
                lettersPerLine,
                numRows, 
                residueCount;
    private int boxWidth, // ... of total area rendered, in pixels
                boxHeight; //... of total area rendered, in pixels
    private double XScale, //   Scaling factor applied to x-coords in rendering equation
                   YScale, //    ... to y-coords
                   XOffset, //    ... offset in pixels applied to all x-coords
                   charWidth,
                   charHeight,
                   charHalfSpacing,
                   charAscent, charDescent; //... taken from current Graphics font
    private Graphics canvas;
    
    /**
     * The digit count must match the width in MAX_NUM_DIGITS_FORMATSTR; numbers over 99999 print
     * wider than the reserved margin.
     */
    private final static int MAX_NUM_DIGITS = 5;
    private final static String MAX_NUM_DIGITS_FORMATSTR = "%5d";
    
    // A rotating list of colors to use when rendering chains
    private final static int NUM_CHAIN_BACKGND_COLORS = 2;
    /**
     * Colours are picked with index % NUM_..., so each count must equal its array length.
     */
    private final static Color CHAIN_BACKGND_COLORS[] =
        {
            new Color(192,224,192), // Faint light green
            new Color(166,204,255), // Faint light blue 
        };
    
    private final static int NUM_CHAIN_HILITE_COLORS = 2;
    private final static Color CHAIN_HILITE_COLORS[] =
        {
            new Color(0,255,0), // Green
            new Color(0,255,255), // Cyan
        };
    
    // A rotating list of colors to use when rendering disulfide bridges 
    private final static int NUM_DISULFIDE_COLORS = 3;
    private final static Color DISULFIDE_COLORS[] =
        {
            new Color(255,0,0), // Red
            new Color(255,100,0), // Orange 
            new Color(255,0,100), // Grapefruit
        };
    
    // A rotating list of colors to use when rendering ring cycles
    private final static int NUM_CYCLE_COLORS = 3;
    private final static Color CYCLE_COLORS[] =
        {
            new Color(0,220,0), // Green
            new Color(150,220,0), 
            new Color(0,220,150), 
        };
    
// Private methods
    // -------------
    //... Throws an exception with the given message when the condition is false
    private void check(boolean cond, String msg) throws Exception
    {
        if(!cond) throw new Exception(msg);
    }
    
    //... Convenience function to convert to pixel at render time: use when creating bounding box
    private int XtoPixels(int X) {return (int)Math.round(X*XScale);}
    private int YtoPixels(int Y) {return (int)Math.round(Y*YScale);}
    
    //... Convenience function to convert to pixel at render time: use getting/setting current screen coords
    private int XtoScreen(int X) { return (int)Math.round(X*XScale+XOffset); } 
    /**
     * Every row is shifted down by one lineSpacing, which matches the extra lineSpacing added to
     * boxHeight.
     */
    private int YtoScreen(int Y) { return (int)Math.round((Y+lineSpacing)*YScale); }
    
    ///... Convenience function to set the width of lines drawn inside the canvas.
    // -----------------------------------------------------------------------------
    private void setLineWidth(int w)
    {
        ((Graphics2D)canvas).setStroke(new BasicStroke(w));
    }
    
    //... Similar to Graphics.drawLine, but rounds to nearest pixel
    private void drawLine(Graphics aCanvas, double X1, double Y1, double X2, double Y2)
    {
        aCanvas.drawLine((int)Math.round(X1),
                          (int)Math.round(Y1),
                          (int)Math.round(X2),
                          (int)Math.round(Y2));
    }
    
    //... Fills and outlines a rectangle in the given color, rounding to nearest pixel
    private void fillRectangle(
            Graphics aCanvas,
            Color c,
            double X, 
            double Y, 
            double width, 
            double height)
    {
        aCanvas.setColor(c);
        Polygon p = new Polygon();
        p.addPoint((int)Math.round(X),(int)Math.round(Y));
        p.addPoint((int)Math.round(X+width),(int)Math.round(Y));
        p.addPoint((int)Math.round(X+width),(int)Math.round(Y+height));
        p.addPoint((int)Math.round(X),(int)Math.round(Y+height));
        aCanvas.fillPolygon(p);
        // Outlining in the same colour makes the rounded edges of adjacent rectangles meet.
        aCanvas.drawPolygon(p);
        // Callers rely on the colour being back to black afterwards.
        aCanvas.setColor(Color.black);
        
    }
    
    //... Similar to Graphics.drawString, but rounds to nearest pixel
    private void drawString(
        Graphics aCanvas,
        String text,
        double X, 
        double Y)
    {
        aCanvas.drawString(text,(int)Math.round(X),(int)Math.round(Y));
    }
    
    //... Function to read + process new header + bounding box from renderinfo
    //... Throws on error
    private void readHeader(String data[]) throws Exception
    {
        // data[0] is the text before the first ':' and is never read. A ':' after "ED" adds no
        // empty token, because String.split drops trailing empty strings.
        check(data.length > 1 && data[1].equals(SEQ_RNDR_TAG_INFO_BEGIN),
                "Rendering info must start with header '" + SEQ_RNDR_TAG_INFO_BEGIN +"'.");
        // A token shorter than two characters throws StringIndexOutOfBoundsException here instead
        // of failing the check.
        check(data.length > 2 && data[2].substring(0,2).equals(SEQ_RNDR_TAG_BOUNDBOX),
                "Rendering header must be followed by a bounding box '"+ SEQ_RNDR_TAG_BOUNDBOX + "'.");
        check(data[data.length-1].equals(SEQ_RNDR_TAG_INFO_END),
                "Rendering info must end with an End-of-Data tag '" + SEQ_RNDR_TAG_INFO_END + "'.");
        
        // Detect and record bounding box for total width/height of canvas
        String bbox[] = data[2].split(SEQ_RNDR_DELIM);
        check(bbox.length == 5, "Invalid bounding box - expected 5 values.");
        try
        {
            // The first value shares its string with the "BB" tag, so the tag is stripped first.
            cellSize = Integer.parseInt(bbox[0].substring(2));
            lineSpacing = Integer.parseInt(bbox[1]);
            lettersPerLine = Integer.parseInt(bbox[2]);
            numRows = Integer.parseInt(bbox[3]);
            residueCount = Integer.parseInt(bbox[4]);
        }
        catch (Exception e)
        {
            // Any parse failure is rethrown with one message prefix; render draws it onto the
            // canvas.
            throw new Exception("Error reading bounding box: " + e.toString());
        }
    }
    
    // Function to determine scaling parameters for next render
    // N.B.: call this AFTER readHeader has set the bounding box parameters.
    private void calcScalingAndBoundingBox()
    {
        FontMetrics fontMetrics = canvas.getFontMetrics();
        LineMetrics lineMetrics = fontMetrics.getLineMetrics("W",canvas);
        // "W" stands in for the widest glyph. For example, a 10-pixel "W" gives a charWidth of 17
        // and a charHalfSpacing of 3.5, so charWidth/2 - charHalfSpacing is 5, half the glyph.
        double   charSpacingFactor = 1.7;
        charWidth = fontMetrics.stringWidth("W") * charSpacingFactor;
        charHeight = lineMetrics.getAscent() + lineMetrics.getDescent();
        charHalfSpacing = fontMetrics.stringWidth("W") * (charSpacingFactor-1) / 2.0;
        charAscent =  lineMetrics.getAscent();
        charDescent =  lineMetrics.getDescent();
        // lineSpacing/cellSize is an int division, so with lineSpacing < cellSize the bracket is
        // 1. For example, charWidth 17 and cellSize 10 give an XScale of 1.7 pixels per layout
        // unit.
        XScale = charWidth/cellSize * (1 + lineSpacing/cellSize);
        YScale = charHeight/cellSize;
        // This reserves MAX_NUM_DIGITS character widths so the right-aligned row numbers fit left
        // of the sequence.
        XOffset = (int)Math.round(charWidth*MAX_NUM_DIGITS); // Room for the row number prefixes
        
        // The width uses at most one line of cells, so a 7-residue sequence with 10 per line is
        // sized for 8 cells, one cell being spare, plus the number margin.
        boxWidth = (int)Math.round(XtoPixels(cellSize*(Math.min(residueCount, lettersPerLine)+1)) + XOffset);
        // The height covers numRows blocks of cell plus spacing, and one more spacing for the top
        // gap that YtoScreen adds.
        boxHeight = YtoPixels((cellSize+lineSpacing) * numRows + lineSpacing);
    }

    // Function draws the black rectangle around the sequence block
    private void renderFrame()
    {
        canvas.setColor(Color.black);
        
        drawLine(canvas,0,0,boxWidth,0);
        drawLine(canvas,boxWidth,0,boxWidth,boxHeight);
        drawLine(canvas,0,boxHeight,boxWidth,boxHeight);
        drawLine(canvas,0,boxHeight,0,0);
    }
    
    //... Function to render, left of each row, the 1-based index of the row's first residue
    private void renderNumbers()
    {
        canvas.setColor(Color.black);
        for(int row=0; row < numRows; row++)
        {
            drawString(canvas,
                    String.format(MAX_NUM_DIGITS_FORMATSTR, row*lettersPerLine+1),
                    XtoScreen(-MAX_NUM_DIGITS*cellSize+cellSize/2),
                    YtoScreen(row*(cellSize+lineSpacing)+1)+charAscent);
        }
    }
    
    /*
     * Returns the physical X-screen and Y-screen pixel for chain-indexed amino acid i Offs pixels to the right of the index position
     */
    private double resPosX(int i, int Offs)  { return XtoScreen((i%lettersPerLine) * cellSize + Offs); }
    /**
     * The row is i/lettersPerLine, and each row takes up cellSize+lineSpacing units.
     */
    private double resPosY(int i) { return YtoScreen((i/lettersPerLine) * (cellSize+lineSpacing)); }
    
    //... Function to render N- and C-terminal modification marks
    //... NB: these use the chain highlight color and mark the relevant side of the terminal residue cell.
    private void renderTermModMarks(
            int chainID, // ID of chain being rendered
            int NTermModFlag, //... 1=N-terminal amino acid modified, 0 if not
            int CTermModFlag, // 1=C-terminal amino acid modified, 0 if not
            int NterminusIndex, // Sequence index of N-terminal amino acid on line
            int CterminusIndex) // Sequence index of C-terminal amino acid on line
    {
        // XtoPixels returns an int, so the quarter is truncated; the tick is never narrower than 2
        // pixels.
        double tickWidth = Math.max(XtoPixels(cellSize) / 4,2);

        if(NTermModFlag != 0)
        {
            double X = resPosX(NterminusIndex,0);
            double Y = resPosY(NterminusIndex);
            // The N-terminal tick sits at the left edge of the first residue cell.
            fillRectangle(canvas,CHAIN_HILITE_COLORS[chainID % NUM_CHAIN_HILITE_COLORS],X,Y,
                    tickWidth,
                    YtoPixels(cellSize));
        }
        
        if(CTermModFlag != 0)
        {
            double X = resPosX(CterminusIndex,cellSize);
            double Y = resPosY(CterminusIndex);
            // The C-terminal tick sits at the right edge of the last residue cell.
            fillRectangle(canvas,CHAIN_HILITE_COLORS[chainID % NUM_CHAIN_HILITE_COLORS],
                            X-tickWidth, // Make this line end before end of C-terminal cell
                            Y,
                            tickWidth,
                            YtoPixels(cellSize));
        }
    }
    
    //... Function to render the background color of one chain
    //... NB: first amino acid of chain is at zero-based index istart, last one at iend
    private void renderChainBackground(
            int iChainID, // ID to choose chain color from table
            int NTermModFlag, //... 1=N-terminal amino acid modified, 0 if not
            int CTermModFlag, // 1=C-terminal amino acid modified, 0 if not
            int istart, // 0-based sequence index of first amino acid
            int iend) // 0-based sequence index of last amino acid
    {
        // iChainID has already been reduced by the caller, so chain IDs 1, 3 and 5 share the first
        // background colour and the first highlight colour.
        Color c = CHAIN_BACKGND_COLORS[iChainID % NUM_CHAIN_BACKGND_COLORS];
        double Y = YtoPixels(cellSize);
        int firstAAindex = istart;

        // Rendering a chain may stretch over several lines.
        // Fill one rectangle per line, up to the line end or the chain end
        while(istart <= iend)
        {
            int x1 = istart % lettersPerLine;
            int x2 = x1 + (iend-istart);
            // Clip the rectangle at the last cell of the line; the rest of the chain is filled on
            // later passes.
            if(x2 >= lettersPerLine) x2 = lettersPerLine-1;
            double X1 = XtoScreen(x1*cellSize);
            double X2 = XtoScreen(x2*cellSize+cellSize);
            double Y1 = YtoScreen((istart / lettersPerLine) * (cellSize+lineSpacing));
            // One extra pixel of height closes the gap left by rounding between the row and the
            // background.
            fillRectangle(canvas,c,X1,Y1,X2-X1,Y+1);
            // This adds the number of cells just filled, which puts istart on the first index of
            // the next line, so x1 is 0 from then on. For example, with lettersPerLine 10, istart
            // 7 and iend 14, cells 7..9 are filled, istart becomes 10, then 10..14 are filled and
            // the loop ends.
            istart += x2-x1+1; // Advance start to next line
        }
        renderTermModMarks(iChainID,NTermModFlag,CTermModFlag,firstAAindex,iend);
    }

    //... Function to render one peptide chain.
    //... First, render background, then adds
    //... residue letters using 1-letter amino acid codes
    private int renderChain(String tokenData, int istart) throws  Exception
    {
        String data[] = tokenData.split(SEQ_RNDR_DELIM);
        check(data.length==3,"Invalid chain token - expected 3 values.");
        // Chain ID 0 means no background or terminal marks are drawn.
        int chainID = Integer.parseInt(data[0]);
        String termFlags = data[1];
        String SSres = data[2];
        
        check(SSres.length() > 0,"Empty chain.");
        check(termFlags.length() == 2,"Invalid terminal modification flags - must be two characters.");
        // A non-digit throws NumberFormatException; the checks below reject digits other than 0
        // and 1.
        int NTermModFlag = Integer.parseInt(termFlags.substring(0,1));
        int CTermModFlag = Integer.parseInt(termFlags.substring(1,2));
        check(NTermModFlag == 0 || NTermModFlag == 1,"Invalid N-terminal modification flag.");
        check(CTermModFlag == 0 || CTermModFlag == 1,"Invalid C-terminal modification flag.");
        
        // Decode rendering instructions for amino acid residues in sequence (see docs at top of file)
        int SSresSpecials[] = new int[SSres.length()];
        for(int i=0; i < SSres.length(); i++)
        {
            char bf = SSres.charAt(i);
            if(bf == SEQ_RNDR_BITFLAG_MODRES+'0' || 
                bf == SEQ_RNDR_BITFLAG_DFORM+'0' || 
                bf == SEQ_RNDR_BITFLAG_MODRES+SEQ_RNDR_BITFLAG_DFORM+'0')
            {
                SSresSpecials[i] = bf-'0';
                // Delete special flag from string after use
                SSres = SSres.substring(0,i) + SSres.substring(i+1, SSres.length());
            }
        }
        
        // Background color
        if(chainID != 0)
            renderChainBackground((chainID-1) % NUM_CHAIN_BACKGND_COLORS,
                    NTermModFlag,CTermModFlag,
                    istart,istart+SSres.length()-1);
        
        // Add residue letters to background
        double sx1 = charWidth/2.0-charHalfSpacing; // Initial x-left position for character rendering
        int i = istart % lettersPerLine * cellSize + cellSize/2,  // Cell centers are +cellSize/2 from corner
            istartY = istart/lettersPerLine * (cellSize+lineSpacing);
        for(int iCh=0; iCh < SSres.length(); iCh++)
        {
            // Subtracting '0' again keeps the low flag bits unchanged
            int thisSSresSpecial = SSresSpecials[iCh] -'0';
            if((thisSSresSpecial & SEQ_RNDR_BITFLAG_DFORM) != 0)
            {
                // Mark D-form residue with a white diagonal stroke across its cell
                canvas.setColor(Color.white);
                // Stroke width is a sixth of a cell, but never under 3 pixels; the stroke stays
                // set for later line drawing.
                setLineWidth(Math.max(XtoPixels(cellSize) / 6,3));
                // The stroke runs from the bottom-left to the top-right of the cell, inset 2
                // pixels vertically.
                drawLine(canvas,
                            XtoScreen((i-cellSize/2)),
                            YtoScreen(istartY + cellSize) -2, // Small vertical offset away from cell
                            XtoScreen((i-cellSize/2) + cellSize),
                            YtoScreen(istartY) + 2);
            }
            
            // Render amino acid
            canvas.setColor(Color.black);
            if((thisSSresSpecial & SEQ_RNDR_BITFLAG_MODRES) != 0) canvas.setColor(Color.red); // Modified AA
            // Shift left by half a "W" width so the letter sits centred on the cell centre i.
            drawString(canvas,
                SSres.substring(iCh, iCh+1),
                XtoScreen(i) - sx1,
                YtoScreen(istartY + 1) + charAscent);
            
            i += cellSize; // Go to next chain position

            // If we're past the last index of line, continue on the next line
            if(i > cellSize*lettersPerLine)
            { // Another row
                i = cellSize / 2; 
                istartY += cellSize + lineSpacing;
            }
        }
        // The next chain starts at the index right after this one, which may be in the middle of a
        // line.
        return istart+SSres.length();
    }
    
    //... Function to render one disulfide bridge or crosslink
    //... Joins the x,y coordinate pairs, starting at value index iSTokenParamStart, with straight lines
    private void renderLine(String tokenData, int iSTokenParamStart, Color c)
    {
        String data[] = tokenData.split(SEQ_RNDR_DELIM);
        
        // The stroke stays on the canvas until the next setLineWidth call.
        setLineWidth(Math.max(XtoPixels(cellSize) / 4,2));
        canvas.setColor(c);
        
        int x1 = iSTokenParamStart,
            y1 = x1+1,
            x2 = x1+2,
            y2 = x1+3,
            i = x2;
        
        //... connect each XY pair with the next one
        int ix1 = XtoScreen(Integer.parseInt(data[x1])),
            iy1 = YtoScreen(Integer.parseInt(data[y1])),
            ix2, iy2;
        
        // Coordinates are consumed in x,y pairs after the first pair. A single pair draws nothing,
        // and an odd count of values throws ArrayIndexOutOfBoundsException, which render shows as
        // an error.
        while (i < data.length)
        {
            x2 = i;
            y2 = i+1;
            ix2 = XtoScreen(Integer.parseInt(data[x2])); 
            iy2 = YtoScreen(Integer.parseInt(data[y2]));
            // The coordinates are already whole pixels, so the rounding drawLine helper isn't
            // needed here.
            canvas.drawLine(ix1, iy1, ix2, iy2);
            ix1 = ix2;
            iy1 = iy2;
            i+=2;
        }
            
        canvas.setColor(Color.black);
    }
    
// Public methods
    // -------------
    /**
     * The method accepts a renderable string and renders it as amino acid
     * sequences. Errors are drawn as text onto the canvas.
     */
        // ------------------------------------------------------------------------------
    public void render(Graphics canvas, String renderInfo) 
    {
        // This check runs outside the try block, so a null renderInfo throws instead of being
        // drawn as an error.
        if(renderInfo.length() == 0)
        {
            canvas.drawString("<No rendering info to display>",10,10);
            return;
        }
        
        try
        {
            // The canvas is kept in a field for the helpers, so one instance draws on one canvas
            // at a time.
            this.canvas = canvas;
            String data[] = renderInfo.split(SEQ_RNDR_TAG_START);

            // Read header info and rendering scaling and bounding box
            readHeader(data);
            calcScalingAndBoundingBox();
            
            // Render the frame and row numbers, then the data tokens
            renderFrame();
            renderNumbers();

            // Start at 3 to skip the ignored prefix, the header and the bounding box; the loop
            // stops before the final "ED".
            int i = 3,
                iNextChainStart = 0,
                iNextDisulfideColor = 0,
                iNextCycleColor = 0;
            while(i < data.length-1)
            {
                String tok = data[i];
                String tokTag = tok.substring(0, 2);
                String tokData = tok.substring(2);
                if(tokTag.equals(SEQ_RNDR_TAG_CHAIN))
                {
                    // Only chain tokens advance the residue position; bridge and crosslink tokens
                    // use explicit coordinates.
                    try {iNextChainStart=renderChain(tokData,iNextChainStart);}
                    catch(Exception e){throw (new Exception("Error rendering chain: " + e.toString()));}
                }
                else if(tokTag.equals(SEQ_RNDR_TAG_DISULFIDE))
                {
                    try
                    {
                        renderLine(tokData, 2, DISULFIDE_COLORS[iNextDisulfideColor % NUM_DISULFIDE_COLORS]); 
                        iNextDisulfideColor++;
                    }
                    catch(Exception e){throw (new Exception("Error rendering disulfide bridge: " + e.toString()));}
                }
                else if(tokTag.equals(SEQ_RNDR_TAG_CROSSLINK))
                {
                    try
                    {
                        String cycleFlags = tokData.split(SEQ_RNDR_DELIM)[0].substring(0, 2);
                        check(cycleFlags.length() == 2, "Invalid cyclization terminal flags.");
                        // The flag characters must each be '0' or '1'; they are checked here but
                        // not used for drawing.
                        check(cycleFlags.charAt(0) == '0' || cycleFlags.charAt(0) == '1', "Invalid cyclization terminal flag.");
                        check(cycleFlags.charAt(1) == '0' || cycleFlags.charAt(1) == '1', "Invalid cyclization terminal flag.");
                        // Crosslink coordinates start at the fourth value, one later than for
                        // disulfide bridges.
                        renderLine(tokData, 3, CYCLE_COLORS[iNextCycleColor % NUM_CYCLE_COLORS]); 
                        iNextCycleColor++;
                    }
                    catch(Exception e){throw (new Exception("Error rendering cycle: " + e.toString()));}
                }
                else
                {
                    // An unknown tag stops all remaining tokens, while anything already drawn
                    // stays on the canvas.
                    throw(new Exception("Unsupported render info tag '" + tokTag + "'."));
                }
                i++;
            }
        }
        catch(Exception e)
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String s = sw.toString();
            // The stack trace is cut to 250 characters and drawn as a single line.
            if(s.length() > 250) s = s.substring(0, 250) + "...";
            canvas.setColor(Color.red);
            canvas.drawString(s,10,20);
        }
            

    }
    
    /**
     * Returns the bounding box needed for a particular rendering scenario.
     * @param renderInfo Rendering info string to be measured.
     * @return Bounding box that the amino acids will take up as a rectangle.
     * @throws Exception If renderInfo contains an error.
     */
    public Rectangle boundingBox(Graphics canvas, String renderInfo) throws Exception
    {
        // An empty renderInfo yields a 1x1 box, not a zero-sized one.
        Rectangle ret = new Rectangle(0, 0, 1, 1);
        if(renderInfo.length() == 0) return ret;
        
        this.canvas = canvas;
        // This uses the same parsing and scaling as render, so the size matches what render draws;
        // errors are thrown here rather than drawn.
        readHeader(renderInfo.split(SEQ_RNDR_TAG_START));
        calcScalingAndBoundingBox();
        ret.width=boxWidth;
        ret.height=boxHeight;
        return ret;
    }

}
