/*
 * Shows a text entry form with Cancel and OK commands and leaves the outcome in public fields for
 * the caller to poll. The constructor picks digits-only or free input, and commandAction stores
 * the trimmed text and the chosen command type.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class InputForm extends Form implements CommandListener
{
	private TextField textField = null;

	/**
	 * Stays -1 until either command is chosen, so a poller can tell that no answer has come yet.
	 */
	public int result = -1;
	public String text = null;

	private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
	private static Command okCommand = new Command("OK", Command.OK, 0);
	
	InputForm(Display display, MainScreen main, String label, String oldText, int maxChars, int inputType)
	{
		super(label);
		
		if (inputType == 1)
			textField = new TextField("", oldText, maxChars, TextField.NUMERIC);
		else
			textField = new TextField("", oldText, maxChars, TextField.ANY);
		
		textField.setMaxSize(maxChars);
		append(textField);
		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		switch (command.getCommandType())
		{
			case Command.CANCEL:
				result = Command.CANCEL;
				return;
			case Command.OK:
				text = textField.getString();
				// Trimming first means an entry of only spaces also counts as cancelled.
				text = text.trim();
				result = Command.OK;
				// An empty entry counts as cancelled
				if (text.length() == 0) result = Command.CANCEL;
				return;
		}
	}
}
