// Stand-in host: stands in for the browser's Java plug-in or appletviewer, neither of which can be had
// here. It does the host's part and no more: loads the named applet class, hands it the name=value
// arguments as its parameters, shows it in a Frame at the given size, calls init() and start(), and
// stop() and destroy() when the window is closed.
// Usage: java -cp target/classes stubs/AppletViewer.java <AppletClass> <width> <height> [name=value ...]

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletViewer
{
	public static void main(String[] args) throws Exception
	{
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Map<String, String> parameters = new HashMap<>();
		for (int i = 3; i < args.length; ++i)
		{
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		
		applet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.setPreferredSize(new Dimension(Integer.parseInt(args[1]), Integer.parseInt(args[2])));
		
		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}
}
