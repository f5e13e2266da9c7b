package com.ixviria.proteax;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

// Test helper: a white image to draw into, and the colours drawn there
public class Drawing
{
	public final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
	public final Graphics2D g = image.createGraphics();
	
	public Drawing(Font font)
	{
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.black);
		g.setFont(font);
	}
	
	// Hands the applet render_info as a page would, then paints it as AWT does, in its own font
	public static Drawing paint(Applet applet, String renderInfo)
	{
		applet.setStub((AppletStub)Proxy.newProxyInstance(AppletStub.class.getClassLoader(), new Class<?>[] { AppletStub.class },
			(proxy, method, args) -> method.getName().equals("getParameter") && args[0].equals("render_info") ? renderInfo : null));
		applet.init();
		Drawing drawing = new Drawing(applet.getFont());
		applet.paint(drawing.g);
		return drawing;
	}
	
	public Color at(int x, int y)
	{
		return new Color(image.getRGB(x, y));
	}
	
	// Number of pixels of colour c in the area from (x0, y0) up to but not including (x1, y1)
	public int count(Color c, int x0, int y0, int x1, int y1)
	{
		int n = 0;
		for (int y = y0; y < y1; ++y)
			for (int x = x0; x < x1; ++x)
				if (image.getRGB(x, y) == c.getRGB())
					++n;
		return n;
	}
	
	public int count(Color c)
	{
		return count(c, 0, 0, image.getWidth(), image.getHeight());
	}
}
