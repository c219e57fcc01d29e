/*
 * Forwards java.util.logging records to Crashlytics. Each record that passes the handler's level
 * and filter is formatted and logged as text. Records at or above a set level that carry a
 * throwable are also reported as non-fatal exceptions.
 */
package app.tordavia.shared.util;

import com.crashlytics.android.Crashlytics;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import sdk.tordavia.common.logging.ThrowableFormatter;

public class CrashlyticsLogHandler extends Handler {
	public Level mNonFatalExceptionLevel;	

	public static CrashlyticsLogHandler makeLogHandler(Level exceptionLevel)
	{
		return new CrashlyticsLogHandler(exceptionLevel);
	}
	
	public CrashlyticsLogHandler(Level pExceptionLevel)
	{
		
		this.mNonFatalExceptionLevel = pExceptionLevel;
		this.setFormatter(ThrowableFormatter.getInstance());
	}
	
	

	@Override
	public void close() {
		
	}

	@Override
	public void flush() {	
		
	}

	@Override
	public void publish(LogRecord record) {
		
		
		int levelValue = record.getLevel().intValue();
	
	    if (this.isLoggable(record))
	    {
	    	String message = this.getFormatter().format(record);
	    
	    	Crashlytics.log(message);
	    		    	
	    	// With a threshold of WARNING, a SEVERE record with a throwable is reported as an
	    	// exception, while an INFO record is only logged as text.
	    	if (levelValue >= this.mNonFatalExceptionLevel.intValue())
	    	{
	    		Throwable exception = record.getThrown();     
	    		if (exception != null)
	    		{
	    			Crashlytics.logException(exception);
	    		}
	    	}
	    }
	}
	
	
}
