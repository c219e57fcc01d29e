package sdk.tordavia.common.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ThrowableFormatter extends Formatter {
	
	/**
	 * Shared single instance; format keeps no state between calls.
	 */
	private static final Formatter instance = new ThrowableFormatter();
	
	public static Formatter getInstance(){
		return instance;
	}
	
	/**
     * Formats the given log record returning the formatted string.
     * <p>
     * The result is the record's raw message. If there is an exception
     * associated with the log record then a newline and the exception's
     * stack trace are appended.
     *
     * @param r
     *            the log record to be formatted.
     * @return the formatted log record
     */
    @Override
    public String format(LogRecord r) {
        String result = "";
        Throwable thrown = r.getThrown();
        if (thrown != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The message is written raw, with no timestamp, level or parameter substitution. The
            // stack trace follows on the next line.
            sw.write(r.getMessage());
            sw.write("\n");
            thrown.printStackTrace(pw);
            pw.flush();
            result = sw.toString();
        }
        else
        {
            result = r.getMessage();
        }
        return result;
    }

}
