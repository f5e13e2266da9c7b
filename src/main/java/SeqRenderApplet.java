import com.ixviria.proteax.ProteinRenderer;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Graphics;

// Applet that renders a protein sequence
public class SeqRenderApplet extends Applet
{
	/**
	 * Kept for the applet's lifetime; each repaint re-reads render_info and hands it to the
	 * renderer, which draws with the applet's font.
	 */
	ProteinRenderer renderer = new ProteinRenderer();	// Protein renderer
	
	// Applet initialization
	public void init()
	{
		// We always use 12 point Courier for labels
		setFont(new Font("Courier", Font.PLAIN, 12));
	}
	
	// Applet rendering
	public void paint(Graphics g)
	{
		// Get the rendering info to be rendered
		String renderInfo = getParameter("render_info");
		
		// Render
		renderer.render(g, renderInfo);
	}
}
