import com.ixviria.proteax.MoleculeRenderer;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Graphics;

// Applet that renders a 2D molecular graph
public class MolRenderApplet extends Applet
{
	/**
	 * Kept for the applet's lifetime; paint re-reads render_info on every repaint, so a missing
	 * parameter shows up as red error text.
	 */
	MoleculeRenderer renderer = new MoleculeRenderer();	// Molecule renderer
	
	// Applet initialization
	public void init()
	{
		// We use 10 point Arial for labels
		setFont(new Font("Arial", Font.PLAIN, 10));
	}
	
	// Applet rendering
	public void paint(Graphics g)
	{
		// Get the rendering info to be rendered
		String renderInfo = getParameter("render_info");

		// Render using a scale factor of 1.0
		renderer.render(g, 1.0, renderInfo);
	}
}
