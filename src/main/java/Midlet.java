/*
 * Creates the MainScreen once, shows it on every start or resume, and lets it pause before the
 * application reports being paused.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
	private MainScreen screen;

	protected void destroyApp(boolean unconditional)
	{
	}

	protected void pauseApp()
	{
		if (screen != null)
			screen.pause();

		notifyPaused();
	}

	protected void startApp()
	{
		if (screen == null)
			screen = new MainScreen(this);
		
		Display.getDisplay(this).setCurrent(screen);
	}
}
