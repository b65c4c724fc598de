package edu.ucla.loni.ccb.applications;

/**
 * AppMessenger is a singleton that allows for steam-lining the calls that are needed
 * to send output messages to the console.  <br>
 * Every application can put messages and errors into the AppMessenger.
 * If the program is set in verbose mode, then the Messenger sends messages to the output
 * as they occur.
 */

final public class AppMessenger
{
	/**
	 * Created lazily in getSingleton, which is synchronized so only one instance is ever made.
	 */
	private static AppMessenger singleton;

	private StringBuffer _messages;
	private StringBuffer _errors;
	private boolean _verbose;

	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String MESSAGE_GARNISH = " ... ";
	private static final String ERROR_GARNISH = " *** ";
	
	private AppMessenger()
	{
		_messages = new StringBuffer();
		_errors = new StringBuffer();
		_verbose = false;
	}

	/**
	 * Signals that this singleton cannot be cloned.
	 *
	 * @exception CloneNotSupportedException
	 * 		Always thrown because this class cannot be cloned.
	 */
	@Override
	public Object clone()
			throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	/**
	 * Get the instance of the singleton.
	 *
	 * @return
	 * 		The singleton.
	 */
	public static synchronized AppMessenger getSingleton ()
	{
		if (singleton == null)
		{
			singleton = new AppMessenger();
		}
		return singleton;
	}

	/**
	 * If set to true, then the messenger sends its messages and errors to the console
	 * as they occur; otherwise, it stores and prints the messages and errors
	 * until manually asked to do so.
	 *
	 * @param val
	 * 		True or false.
	 */
	public void setVerbose (boolean val)
	{
		_verbose = val;
	}

	/**
	 * Print all messages to the console.
	 */
	public void printMessages ()
	{
		System.out.println("Messages:");
		System.out.println(_messages);
	}

	/**
	 * Print all errors to the console.
	 */
	public void printErrors ()
	{
		System.out.println("Errors:");
		System.out.println(_errors);
	}

	/**
	 * Append a message to the messages and, if verbose is on, then send it to the console.
	 *
	 * @param message
	 * 		The message.
	 */
	public void appendMessage (String message)
	{
		// In verbose mode the text is both printed and stored, so printMessages shows it again.
		if (_verbose) {
			System.out.println(MESSAGE_GARNISH + message + MESSAGE_GARNISH);
		}
		// Stored form: " ... text ... " followed by the line separator.
		_messages.append(MESSAGE_GARNISH + message + MESSAGE_GARNISH + NEWLINE);
	}

	/**
	 * Append an error to the errors and, if verbose is on, then send it to the console.
	 *
	 * @param error
	 * 		The error.
	 */
	public void appendError (String error)
	{
		if (_verbose) {
			System.out.println(ERROR_GARNISH + error + ERROR_GARNISH);
		}
		_errors.append(ERROR_GARNISH + error + ERROR_GARNISH + NEWLINE);
	}

	/**
	 * Send all messages and errors to the console and exit program.
	 */
	public void printAllAndQuit()
	{
		this.printMessages();
		this.printErrors();
		// Exits with status 0 even when errors have been appended.
		System.exit(0);
	}

	/**
	 * Send all messages and errors to the console and exit program.
	 *
	 * @param message
	 * 		The exit message to print to the console.
	 */
	public void printAllAndQuit (String message)
	{
		this.printMessages();
		this.printErrors();
		// Also ends with exit status 0 through printMessageAndQuit.
		this.printMessageAndQuit("Exit message: " + message);
	}

	/**
	 * Send the message to the console and exit program.
	 *
	 * @param message
	 * 		The exit message to print to the console.
	 */
	public void printMessageAndQuit (String message)
	{
		System.out.println();
		System.out.println(MESSAGE_GARNISH + message + MESSAGE_GARNISH);
		System.exit(0);
	}

	/**
	 * Send the message to the console and exit program.
	 *
	 * @param error
	 * 		The exit error to print to the console.
	 */
	public void printErrorAndQuit (String error)
	{
		System.out.println();
		System.out.println(ERROR_GARNISH + error + ERROR_GARNISH);
		// Status 1 marks the failure, though the text goes to standard output, not standard error.
		System.exit(1);
	}


}
