/*
 * Writes each java.util.logging record to Android's log. It maps the level through LogHelper, tags
 * the entry with the source class name cut to 23 characters, and formats the text with the shared
 * ThrowableFormatter. close and flush do nothing because each record is written immediately.
 */
package sdk.tordavia.common.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class AndroidLogHandler extends Handler{
	
	public static AndroidLogHandler makeHandler(){
		return new AndroidLogHandler();
	}
	
	 /**
     * Constructs a {@code AndroidLogHandler}.
     */
    public AndroidLogHandler() {
        setFormatter(ThrowableFormatter.getInstance());
    }
	
    @Override
    public void publish(LogRecord record) {
        try {
            int level = LogHelper.toAndroidLevel(record.getLevel());
            String tag = record.getSourceClassName();

            // Android only lets you have 23 character tags!
            if (tag == null) {
                tag = "null";
            } else {
				final int length = tag.length();
				if (length > 23) {
					final int lastPeriod = tag.lastIndexOf(".");
                    // Keeps the simple class name if it fits, else the last 23 characters;
                    // "com.example.VeryLongPackageName.Foo" (35 chars) becomes "Foo", and a name
                    // with no period always takes the last-23 branch.
                    if((length - lastPeriod - 1) <= 23)
                    {
                        tag = tag.substring(lastPeriod + 1);
                    }
                    else{
                        tag = tag.substring(tag.length() - 23);
                    }
				}
			}

            Log.println(level, tag, getFormatter().format(record));
        } catch (RuntimeException e) {
            // Failures while formatting or writing are logged under a fixed tag instead of
            // reaching the code that logged the record.
            Log.e("AndroidHandler", "Error logging message.", e);
        }
    }
    
    @Override
    public void close() {
 
    }
    
    @Override
    public void flush() {

    }
 
}
