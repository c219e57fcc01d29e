/*
 * Gathers static helpers for the shared app code: reading streams, download-status text, free
 * storage space, joining strings, date and guide time-slot text, product detail links, hex parsing
 * and wrappers that choose a View API by SDK level. The only mutable state is the sStopBlurImage
 * flag. blurRenderScript consults isThereEnoughMemory before each blur, and the first failed check
 * sets the flag, so every later blur is skipped until setStopBlurImage(false) clears it. The
 * memory figures come from the Java runtime heap, and each date helper builds a new formatter per
 * call.
 */
package app.tordavia.shared.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;

import app.tordavia.shared.R;

import cd.sdk.interfaces.IApplicationSettings;

import com.cd.sdk.lib.models.enums.Enums;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.DeviceInfo;
import sdk.tordavia.common.UserPreferences;
import sdk.tordavia.webservice.models.ProductMetadata;
import sdk.tordavia.webservice.util.Enumerations;

public class Utils {
	
	public static String LOG_TAG = CDLog.makeLogTag( Utils.class );
	
	/**
	 * String keys shared between senders and receivers; both sides must use these exact values for
	 * a broadcast or extra to match.
	 */
	public static String SUBS_PROD_SEARCH_PERSIST_COMPLETE = "app.tordavia.shared.SUBS_PROD_SEARCH_PERSIST_COMPLETE";
	public static String UV_PERSIST_COMPLETE = "app.tordavia.shared.UV_PERSIST_COMPLETE";
	
	public static String DOWNLOAD_STATUS_UPDATE = "app.tordavia.shared.service.DownloadService.DOWNLOAD_STATUS_UPDATE";
	public static String DOWNLOAD_STATUS_EXTRA = "app.tordavia.shared.service.DownloadService.DOWNLOAD_STATUS_EXTRA";
	public static String PROD_DETAILS_INTENT_EXTRA_PRODUCT_DBID = "app.tordavia.shared.activity.PRODUCT.DBID";
    public static String PROD_DETAILS_INTENT_EXTRA_ENTITLEMENT_DBID = "app.tordavia.shared.activity.ENTITLEMENT.DBID";
    public static String PROD_DETAILS_INTENT_EXTRA_BOOL_LAUNCH_FROM_NOTIF = "app.tordavia.shared.activity.LAUNCH_FROM_NOTIF";	
	public static String DOWNLOAD_TOTAL_NUMBER = "app.tordavia.shared.service.DownloadService.DOWNLOAD_TOTAL_NUMBER";
	
	/**
	 * Latch read by isThereEnoughMemory: once true, every memory check fails at once, and
	 * blurRenderScript then returns null without blurring.
	 */
	private static boolean sStopBlurImage;
	
    /**
     * Line terminators are dropped and lines are joined with nothing between them, so "a\nb"
     * yields "ab". The reader is closed only when reading finishes without an exception.
     */
    public static String streamToString(InputStream is)
            throws IOException { 	    	    

		StringBuilder sb = new StringBuilder();
		String line = null;
		BufferedReader reader = null;

		reader = new BufferedReader(new InputStreamReader(is));

		line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}

		reader.close();

		return sb.toString();
		
    } 	
        
       
    /**
     * CDDLStatusDownloadStarted and CDDLStatusDownloading both map to the same in-progress text.
     * Any status without a case logs at FINE level and yields an empty string.
     */
    public static String getCDDLStatusMsg(Context ctxt, Enums.CDDLStatus status)
    {    	
    	String ret = "";
    	switch(status){
    	case CDDLStatusDownloadQueued:
    		{
    			ret = ctxt.getResources().getString(R.string.downQueued);
    		}
    		break;
    	case CDDLStatusDownloadStarted:    		
    		{
    			ret = ctxt.getResources().getString(R.string.downProgress);
    		}
    		break;
    	case CDDLStatusDownloadPaused:
    		{
    			ret = ctxt.getResources().getString(R.string.downPaused);
    		}
    		break;
    	case CDDLStatusDownloadSuspended:
    		{
    			ret = ctxt.getResources().getString(R.string.downSuspended);
    		}
    		break;
    	case CDDLStatusDownloadComplete:
    		{
    			ret = ctxt.getResources().getString(R.string.downCompleted);
    		}
    		break;
    	case CDDLStatusDownloadErrored:
    		{
    			ret = ctxt.getResources().getString(R.string.downError);
    		}
    		break;
    	case CDDLStatusDownloadDeleted:
    		{
    			ret = ctxt.getResources().getString(R.string.downDeleted);
    		}
    		break;
    	case CDDLStatusDownloading:
    		{
    			ret = ctxt.getResources().getString(R.string.downProgress);
    		}
    		break;
    	    		
    	default:
    	    CDLog.getLogger().log(Level.FINE, "Unmatched state, returning blank Status string ");
    	}
    	
    	return ret;
    }
    
    /**
     * Return the available free space in bytes. We need to take into consideration if the device has the ability to use
     * external storage & user preference where download should go.
     * 
     * @param settings
     * @param ctxt
     * @return
     */
    public static long getAvailableFreeSpace(IApplicationSettings settings, Context ctxt)
    {
        // Each branch multiplies block size by available blocks after widening both to long. For
        // example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which would
        // overflow an int.
        long freeSpaceInBytes = 0;
        String extStorageState = Environment.getExternalStorageState();
        
        // Check if user would prefer to use external storage.
        if (settings.canUseExternalStorage() && Environment.MEDIA_MOUNTED.equals(extStorageState) && UserPreferences.getInstance(ctxt.getApplicationContext()).getCanDownloadToExternalStorage())
        {
            // External storage is used only when the settings allow it, the medium is mounted and
            // the user preference agrees. If any of the three is false, the free space of internal
            // app storage is reported instead.
            StatFs stats = new StatFs(ctxt.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath()); 
            freeSpaceInBytes = ((long)stats.getBlockSize()) * ((long)stats.getAvailableBlocks()); 
        }
        else // Leverage internal storage.  Defaults to user preference
        {
            StatFs stat = new StatFs(ctxt.getFilesDir().getPath()); 
            freeSpaceInBytes = ((long)stat.getBlockSize()) * ((long)stat.getAvailableBlocks()); 
        }
        return freeSpaceInBytes;
    }
    
    public static boolean isNullOrEmpty(String value) {
	    return value == null || value.isEmpty();    	
    }
    
    /**
     * This method examines the manifest meta-data information to see if the app should
     * refuse to run on rooted devices.
     * 
     * @param activity
     * @return true if this app should perform the rooted device check otherwise false
     */
	public static boolean shouldAppBlockRootedDevices(Activity activity){		
		// Any failure, including a missing meta-data bundle or key, leaves this false.
		// parseBoolean is true only for "true", ignoring case. The manifest stores android:value="true"
		// as a Boolean, so the value is read whatever its type.
		boolean blocked = false;
		try{
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 
					PackageManager.GET_META_DATA);
			 blocked = Boolean.parseBoolean(String.valueOf(ai.metaData.get("app.tordavia.shared.blockRootedDevices")));
		}catch(Exception e){
			CDLog.getLogger().log(Level.WARNING,"Failed to load meta-data to determine rooted device setting: ", e);
		}				 
		return blocked;
	}

    /**
     * Reports true as soon as a file named binaryName exists in any of the listed directories. An
     * exception while checking leaves the result as found so far.
     */
    private static boolean isRootedNaive(String binaryName) {
        boolean found = false;
        if (!found) {
            String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", 
                    "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", 
                    "/system/bin/failsafe/", "/data/local/" };
            String[] allPlaces = places;
            try{
            	for (String where : allPlaces ) {
            		if ( new File( where + binaryName ).exists() ) {            			
            			found = true;
            			break;
            		}
            	}
            }catch(Exception e){
            }
        }
        CDLog.getLogger().log(Level.FINE, "Is device rooted (naive): " + found);
        
        return found;
    }

    // Replaces each URL span with one that is drawn without an underline.
    public static void removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for(URLSpan span:spans) {
            // Start and end are read before removeSpan, because once the span is removed its
            // positions can no longer be looked up.
            final int start = p_Text.getSpanStart(span);
            final int end = p_Text.getSpanEnd(span);
            
            p_Text.removeSpan(span);
            
            span = new URLSpanNoUnderline(span.getURL());

            p_Text.setSpan(span, start, end, 0);
            
        }
    }
    
    /*
     * Wrapper to that checks APIs before running the setBackground() or setBackgroundDrawable() method.
     */
    @SuppressLint("NewApi")
	public static void setViewBackgroundDrawable(View view, Drawable drawable){    	
    	if(view != null){
    		// setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
    		// setBackgroundDrawable. A null view is logged and ignored.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    			view.setBackground(drawable);
    		} else {
    			view.setBackgroundDrawable(drawable);
    		}    	
    	}else{
    		CDLog.getLogger().log(Level.WARNING, "setViewBackgroundDrawable(View,Drawable) Cannot set the background of a NULL view!" );
    	}
    }

    /*
     * Wrapper to that checks APIs before running the setHasTransientState method.
     */
    @SuppressLint("NewApi")
	public static void setHasTransientState(View view, boolean hasTransientState){    	
    	if(view != null){
    		// Devices below API 16 go through the support-library ViewCompat call instead of the
    		// View method. A null view is logged and ignored.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    			view.setHasTransientState(hasTransientState);
    		} else {
    			ViewCompat.setHasTransientState(view, hasTransientState);
    		}    	
    	}else{
    		CDLog.getLogger().log(Level.WARNING, "setHasTransientState(View,boolean) Cannot set a NULL view to be transient!" );
    	}
    }
    
    /**
     * Copies the varargs into a list and delegates to the list overload. A null array returns
     * null, whereas the list overload returns "" for a null list.
     */
    public static String formatStringsWithSeparator(String separator, String ... strings) {
    	String formattedString = null;
    	
    	if (strings != null) {
        	List<String> stringList = new ArrayList<String>();
        	
        	for(String string : strings) { stringList.add(string); }
        	
        	formattedString = formatStringsWithSeparator(separator, stringList);
    	}
    	
    	return formattedString;
    }

    /**
     * Null and empty strings are skipped, and the separator is added only between two non-empty
     * parts. With separator ", " and ("a", null, "", "b") the result is "a, b". A null separator
     * just concatenates the non-empty parts.
     */
    public static String formatStringsWithSeparator(String separator, List<String> strings) {
    	StringBuilder builder = new StringBuilder();
    	
    	if (strings != null) {
        	for ( String string : strings )
    		{
        	    final boolean hasNextString = !isNullOrEmpty(string);
        	    
        		if (separator != null) {
        			final boolean hasContent = !isNullOrEmpty(builder.toString());
        			
        		    if (hasNextString && hasContent) { builder.append(separator); }
        		}
        	    
        	    if (hasNextString) { builder.append(string); }
    		}
    	}
    	
    	return builder.toString();
    }
    
	/**
	 * Names the day as today, tomorrow or yesterday when value falls on one of those days in the
	 * default time zone, and otherwise uses "MMM dd, yyyy". It then appends a 12-hour time such as
	 * "3:05 PM" through the date_at_time format. The day and the year must both match, so the same
	 * day of the year in another year is not treated as today.
	 */
	public static String getDate(Context context, Date value) {
		Calendar calToday = Calendar.getInstance();
		Calendar calExpiration = Calendar.getInstance();
		calExpiration.setTimeInMillis(value.getTime());
		Resources resources = context.getResources();
		
		String at = resources.getString(R.string.at);
		String date;
        
        Calendar calTomorrow = Calendar.getInstance();
        // Tomorrow and yesterday are offset from the same "now" as calToday, so all three
        // comparisons refer to one instant.
        calTomorrow.setTime( calToday.getTime() );
        calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
        
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.setTime( calToday.getTime() );
        calYesterday.add(Calendar.DAY_OF_MONTH, -1);
		
		if (calToday.get(Calendar.DAY_OF_YEAR) == calExpiration.get(Calendar.DAY_OF_YEAR) && calToday.get(Calendar.YEAR) == calExpiration.get(Calendar.YEAR)) {
			date = resources.getString(R.string.today);
		} else if (calTomorrow.get(Calendar.DAY_OF_YEAR) == calExpiration.get(Calendar.DAY_OF_YEAR) && calTomorrow.get(Calendar.YEAR) == calExpiration.get(Calendar.YEAR)) {
			date = resources.getString(R.string.tomorrow);
		} else if (calYesterday.get(Calendar.DAY_OF_YEAR) == calExpiration.get(Calendar.DAY_OF_YEAR) && calYesterday.get(Calendar.YEAR) == calExpiration.get(Calendar.YEAR)) {
			date = resources.getString(R.string.yesterday);
		} else {
	        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
	        dateFormatter.setTimeZone(calExpiration.getTimeZone());
	        date = dateFormatter.format(calExpiration.getTime());
		}
		SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm aa", Locale.getDefault());
		timeFormatter.setTimeZone(calExpiration.getTimeZone());
		String hour = timeFormatter.format(calExpiration.getTime());

		return String.format(resources.getString(R.string.date_at_time), date, at, hour);
	}
	
	/**
	 * Truncates to the whole hour in UTC: an instant at 14:37:12 UTC formats with "T14:00:00". A
	 * null value gives an empty string instead of an exception.
	 */
	public static String getDateYyyyMmDdTHh0000(Date value) {
		String result ;
	    if (value == null) {
	    	result = new String();
	    } else {
		    TimeZone tz = TimeZone.getTimeZone("UTC");
		     DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00");
		     df.setTimeZone(tz);
		     Calendar calendar = Calendar.getInstance();
		     
		     calendar.setTimeInMillis(value.getTime());
		     result = df.format(calendar.getTime());
	    }
	    return result;
	}
	
	/**
	 * Reads the text as UTC, with no time-zone suffix expected. Text that fails to parse is logged
	 * as SEVERE and returns null, so callers must check for null.
	 */
	public static Date getDateFromStringYyyyMmDdTHhmmSS(String dateString ){
	    TimeZone tz = TimeZone.getTimeZone("UTC");
	    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    df.setTimeZone(tz);	    
	    
	    Date date = null;
	    try{
	    	date = df.parse(dateString);
	    }catch (ParseException e) {
	    	 CDLog.getLogger().log(Level.SEVERE,"Error parsing date from string " + dateString);
	    }
	    
	    return date;
	}
	
	/**
	 * Both times are parsed as UTC and then shown in the device's zone on a 12-hour clock.
	 * Calendar.HOUR reports 0 for midnight and noon, so 0 is shown as 12: local 00:30 becomes
	 * "12:30am" and 13:05 becomes "1:05pm". If either string fails to parse, the result is "".
	 */
	public static String getDisplayStringForGuideTimeSlots(Context context,String startTime, String endTime){
		String displayString = "";
		
	    final Date startTimeDate = getDateFromStringYyyyMmDdTHhmmSS(startTime);
	    final Date endTimeDate = getDateFromStringYyyyMmDdTHhmmSS(endTime);
	    Date currentDate = new Date();
	    if(startTimeDate != null && endTimeDate != null){
	        Calendar calendarStart = Calendar.getInstance();
	        calendarStart.setTimeInMillis(startTimeDate.getTime());
	        int startHour = calendarStart.get(Calendar.HOUR);
	        if(startHour == 0){
	        	startHour = 12;
	        }
	        int startMin = calendarStart.get(Calendar.MINUTE);
	        int startAMPM = calendarStart.get(Calendar.AM_PM);
	        
	        String startString = String.valueOf(startHour) + ":"; 
	        startString += startMin < 10? "0" + String.valueOf(startMin) : String.valueOf(startMin);
	        startString += startAMPM == 0? "am": "pm";
	        
	        Calendar calendarEnd = Calendar.getInstance();	        
	        calendarEnd.setTimeInMillis(endTimeDate.getTime());
	        int endHour = calendarEnd.get(Calendar.HOUR);
	        if(endHour == 0){
	        	endHour = 12;
	        }
	        int endMin = calendarEnd.get(Calendar.MINUTE);
	        int endAMPM = calendarEnd.get(Calendar.AM_PM);
	        
	        String endString = String.valueOf(endHour) + ":"; 
	        endString += endMin < 10 ? "0" + String.valueOf(endMin) : String.valueOf(endMin);
	        endString += endAMPM == 0? "am":"pm";
	                
            // Picks the day prefix from the start time: empty when it falls on today, a short
            // weekday name when it is before six days from now, and MM/dd after that. Starts
            // earlier than today, but within the window, therefore also get a weekday name.
            Calendar calFuture = Calendar.getInstance();
            calFuture.setTime( currentDate );
            calFuture.add(Calendar.DAY_OF_MONTH, 6);
            
            String dateString = "";
            

            Calendar calToday = Calendar.getInstance();
            calToday.setTime(new Date());
            
            Calendar calTomorrow = Calendar.getInstance();
            calTomorrow.setTime( calToday.getTime() );
            calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
            
            if ( calToday.get(Calendar.DAY_OF_YEAR) == calendarStart.get(Calendar.DAY_OF_YEAR) && ( calToday.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR) ) ) {
                dateString = "";//Today
            } else if(startTimeDate.before(calFuture.getTime())){
            	SimpleDateFormat formatter = new SimpleDateFormat("EE",context.getResources().getConfiguration().locale);
                dateString = formatter.format(calendarStart.getTime());
            } else {
            	SimpleDateFormat formatter = new SimpleDateFormat("MM/dd",context.getResources().getConfiguration().locale);
                dateString = formatter.format(calendarStart.getTime());
            }
            
            // The guide_timeslot resource receives the day prefix, the start text and the end
            // text, in that order.
            displayString = context.getResources().getString(R.string.guide_timeslot,dateString,startString,endString);	        
	    }else{
	    	CDLog.getLogger().log(Level.FINE, "Error getting the display string ...");
	    }	    
		
		return displayString;
	}
	
	/**
	 * The pattern gives a four-digit year, e.g. "03/07/" followed by four digits, in the default
	 * time zone and locale.
	 */
	public static String getDateMmDdYy(Date value){
	        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
	        dateFormatter.setTimeZone(TimeZone.getDefault());
	        return dateFormatter.format(value);
	}
	
	 public static boolean isTablet(Context context) {
         final int deviceType = DeviceInfo.getInstance(context).getDeviceType();
	     return deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue();
	 }

	/**
	 * Reads each pair of hex digits as one byte, so "0aff" becomes {0x0a, (byte) 0xff}. With an
	 * odd length the last digit is ignored, and a character that is not a hex digit throws
	 * NumberFormatException.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
				result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		return result;
	}
	
	public static Uri getProductDetailsLink(ProductMetadata product, Context context) {
		Uri uri = null;
		
		if (product != null) {
			String url;
			
			// The template is chosen in this order: episodic bundle uses the season page, bundle
			// uses the bundle page, a non-null SeasonId uses the episode page, and anything else
			// uses the product page.
			if (product.StructureType == Enums.ProductStructureType.EPISODIC_BUNDLE.getValue()) {
				url = context.getString(R.string.url_OnlineStore_SeasonDetail);
			} else if (product.StructureType == Enums.ProductStructureType.BUNDLE.getValue()) {
				url = context.getString(R.string.url_OnlineStore_BundleDetail);
			} else if (product.SeasonId != null) {
				url = context.getString(R.string.url_OnlineStore_EpisodeDetail);
			} else {
				url = context.getString(R.string.url_OnlineStore_ProductDetail);
			}
			
			// The {productid} and {title} placeholders are replaced with the product's id and
			// name. An empty template string leaves the result null, as does a null product.
			if (url != null && !url.isEmpty())
			{
				url = url.replace("{productid}", product.Id.toString());
				uri = Uri.parse(url.replace("{title}", product.Name.toString()));
			}
		}
		
		return uri;
	}
	
    @SuppressLint("NewApi")
	public static Bitmap blurRenderScript(Context ctx, Bitmap inputBitmap, int radius) {
        int newBitmapSize;
        // getAllocationByteCount is used above API 18, and older levels use getByteCount. The size
        // feeds the memory check, which must pass before any blur is tried.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newBitmapSize = inputBitmap.getAllocationByteCount();
        } else {
            newBitmapSize = inputBitmap.getByteCount();
        }        
		Bitmap outputBitmap = null;
		boolean enoughMemory = isThereEnoughMemory(newBitmapSize);
		CDLog.getLogger().log(Level.FINE, "is there enough memory? " + enoughMemory);
		// No blur is done at API 16 or below, or when memory is short; the method then returns
		// null and inputBitmap is left untouched.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && enoughMemory) {
            
		    Allocation blurInput = null;
		    Allocation blurOutput = null;
		    ScriptIntrinsicBlur blur = null;
		    RenderScript renderScript = null;
		    
		    try {
		        // The output bitmap is ARGB_8888 at the input's size, matching the U8_4 element
		        // used by the blur script.
		        outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		        
		        renderScript = RenderScript.create(ctx);
			    blurInput = Allocation.createFromBitmap(renderScript, inputBitmap); // Use this constructor for best performance, because it uses USAGE_SHARED mode which reuses memory
			    blurOutput = Allocation.createFromBitmap(renderScript, outputBitmap);
			 
			    blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			    blur.setInput(blurInput);
			    blur.setRadius(radius); // radius must be 0 < r <= 25
			    blur.forEach(blurOutput);
			 
			    // The blurred pixels live in the allocation until they are copied back here, so
			    // outputBitmap is only filled after this call.
			    blurOutput.copyTo(outputBitmap);		           
		    }catch(Exception e){
		        CDLog.getLogger().log(Level.SEVERE, "Problem when applying blur.", e);
		        if(outputBitmap != null){
		            outputBitmap.recycle();
		            outputBitmap = null;
		        }
		    }finally{
                // On success the input bitmap is recycled, so callers must not draw or reuse
                // inputBitmap after a non-null result. On failure it is kept and null is returned.
                if(inputBitmap != null && outputBitmap != null){
                    inputBitmap.recycle();
                }		        
		        // Each RenderScript object is destroyed whether the blur succeeded or not, and the
		        // context is destroyed last.
		        if(blurInput != null){
		            blurInput.destroy();
		        }
		        if(blurOutput != null){
		            blurOutput.destroy();
		        }
		        if(blur != null){
		            blur.destroy();
		        }
		        if (renderScript != null ){
		            renderScript.destroy();
		        }
		    }
		         	 
		}
		return outputBitmap;
	}
	
	/**
	 * Enough means at least 5% of the maximum heap is still unreserved and that headroom exceeds
	 * the bitmap's size. With a 256 MB maximum and 200 MB reserved, 21.875% is left, and 56 MB of
	 * headroom fits a 10 MB bitmap. A failure latches sStopBlurImage, clears the image loader's
	 * memory cache and asks for garbage collection.
	 */
	public static boolean isThereEnoughMemory(int newBitmapSize) {
	   if(sStopBlurImage) return false;
	    long availableAppMemory = getAppAvailableMemory();
	    long used = getAppUsedMemory();
	    float availablePercent = 100*(1-(float)used / (float)availableAppMemory);
	    CDLog.getLogger().log(Level.FINE, "Memory - available: " + availableAppMemory + ", used: " + used + ", free: " + (availableAppMemory - used)  + ", percentAvailable: " + availablePercent);
	    boolean isThereEnoughMemory = (availablePercent >= 5 && Utils.getAppFreeMemory() > newBitmapSize);
	    if(!isThereEnoughMemory){
	        sStopBlurImage = true;
            //Clear memory cache
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
	    }
        return isThereEnoughMemory;
    }

    /**
     * Computes the same percentage that isThereEnoughMemory compares against 5.
     */
    public static float getAppFreeMemoryPercent() {
	    return 100*(1-(float)getAppUsedMemory() / (float)getAppAvailableMemory());
	}

    public static long getAppUsedMemory() {
	    // totalMemory is the heap currently reserved by the runtime, which includes free space
	    // inside it, not only live objects.
	    return Runtime.getRuntime().totalMemory();
	}    

    public static long getAppAvailableMemory() {
	    // maxMemory is the largest heap the runtime will try to use, so getAppFreeMemory is the
	    // room left to grow the heap.
	    return Runtime.getRuntime().maxMemory();
	}

    public static long getAppFreeMemory() {
	    return getAppAvailableMemory() - getAppUsedMemory();
	}	

    /**
     * Passing false is the only way to re-enable blurring after a failed memory check has set the
     * latch.
     */
    public static void setStopBlurImage(boolean disable){
        sStopBlurImage = disable;
    }

}
