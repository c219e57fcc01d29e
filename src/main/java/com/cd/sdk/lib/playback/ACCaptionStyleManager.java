/*
 * Reads closed caption styling and applies it to a TextView. One shared instance comes from
 * getInstance, and setupEnvironment must run before any getter, because it stores the Context,
 * loads the default SharedPreferences and, above JELLY_BEAN_MR2, fetches the CaptioningManager.
 * Each getter branches on the running API level: newer devices read the system user caption style,
 * while older ones read string preferences with fixed defaults. updateSubtitleStyle combines the
 * getters to set size, background, typeface, colour and shadow, and setDefaultVisuals resets a
 * TextView to plain white text.
 */
package com.cd.sdk.lib.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

/**
 * Closed caption styling, read from the system captioning settings on KitKat and later,
 * or from the shared preferences on older devices.
 */


@SuppressLint("NewApi")
public class ACCaptionStyleManager {
	
	static 
	{
		CDLog.makeLogTag(ACCaptionStyleManager.class);
	}
	
	private CaptioningManager captioningManager;
	private Context context;
	/**
	 * Static, so it is shared by every caller. Keyed by family name, so each distinct name is
	 * created once and then reused.
	 */
	private static final HashMap<String,Typeface> typefaceCache = new HashMap<String, Typeface>();
	private static ACCaptionStyleManager instance;
	private SharedPreferences preferences;
	
	
	private ACCaptionStyleManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; its fields stay
	 * null until setupEnvironment runs.
	 */
	public static ACCaptionStyleManager getInstance(){
		
		if(instance==null){
			instance = new ACCaptionStyleManager();			
		}		
		
		return instance;
	}
	
	public void initialize(){		
	}
	
	public void setupEnvironment(Context ctx){
		
		context = ctx;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Above JELLY_BEAN_MR2 means API 19 (KitKat) and later. Below that, captioningManager
		// stays null, so only the preference branches of the getters can be used.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){			
			// for KitKat, get values from CaptioningManager
			captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);				
		}
		
		
	}
	

	public float getTextScale(){
		
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
			// for KitKat, get value from CaptioningManager
			return captioningManager.getFontScale();
		}else{			
			// Float.parseFloat accepts a trailing f, so the default "1.0f" parses to 1.0. A
			// non-numeric stored value throws NumberFormatException.
			String scale =  preferences.getString("textScale", "1.0f");
			return Float.parseFloat(scale);
		}
	}
	
	
	public Typeface getFontFamily(){
		
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
			// for KitKat, get value from CaptioningManager
			return captioningManager.getUserStyle().getTypeface();

		}else{			
			String fontFamilyName = preferences.getString("fontFamily", "default");			
			return getTypefaceFromFontCache(fontFamilyName);			
		}		
	}

	/**
	 * On a miss, Typeface.create builds a NORMAL-style face for the name and stores it; later
	 * calls return the cached object.
	 */
	public Typeface getTypefaceFromFontCache(String fontFamilyName){
		
		if(!typefaceCache.containsKey(fontFamilyName)){
			typefaceCache.put(fontFamilyName, Typeface.create(fontFamilyName, Typeface.NORMAL));
		}
		
		return typefaceCache.get(fontFamilyName);
		
	}
	
	public int getTextColor(){
		
		
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
			// for KitKat, get value from CaptioningManager
			return captioningManager.getUserStyle().foregroundColor;

		}else{			
			String textColor = preferences.getString("textColor", "#FFFFFF");			
    		// Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
    		// for other text.
    		return Color.parseColor(textColor);			

		}
		
	}
	
	public int getEdgeType(){

		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){			
			// for KitKat, get value from CaptioningManager
			return captioningManager.getUserStyle().edgeType;
		}else{			
			String edgeType = preferences.getString("edgeType", "0");
			return Integer.parseInt(edgeType);			
		}		
	}

	public int getBackgroundColor(){
		
		int result = 0;
		
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){			
			// for KitKat, get value from CaptioningManager
			result = captioningManager.getUserStyle().backgroundColor;
		}else{			
			// The default "#00000000" parses to 0, which leaves result at 0 below, giving a
			// transparent background.
			String backgroundColor = preferences.getString("backgroundColor", "#00000000");
			int colorInt = Color.parseColor(backgroundColor);

			String alphaValue = preferences.getString("backgroundOpacity", "1");
			// Opacity is a 0 to 1 fraction scaled to 0 to 255. For example, "0.5" gives
			// round(127.5) = 128.
			int alphaInt = Math.round((255 * Float.parseFloat(alphaValue)));

			int red = Color.red(colorInt);
			int green = Color.green(colorInt);
			int blue = Color.blue(colorInt);

			// The colour's own alpha is discarded and replaced by the opacity. For example,
			// "#000000" parses to 0xFF000000, which is non-zero, so with opacity 0.5 the result is
			// argb(128,0,0,0). If either value is 0, result stays 0.
			if(colorInt!=0 && alphaInt!=0){
				result = Color.argb(alphaInt,red,green,blue);
			}
			
		}		
		
		return result;	
	}
	
	public int getEdgeColor(){
		
		int result = 0;
		
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){			
			// for KitKat, get value from CaptioningManager
			result = captioningManager.getUserStyle().edgeColor;
		}else{			
			String edgeColor = preferences.getString("edgeColor", "#00000000");
			result = Color.parseColor(edgeColor);			
		}		
		
		return result;		
	}
	
	/**
	 * Always returns the base size 16; getTextScale multiplies it in updateSubtitleStyle.
	 */
	public float getTextSize(){
		
		String defaultTextSize = "16";
		return Float.parseFloat(defaultTextSize);
	}
	
	/**
	 * Resets the view to size 16, the default typeface, white text and no shadow. The body must be
	 * non-null; it is trimmed, parsed as HTML, and given a transparent background span.
	 */
	public void setDefaultVisuals(TextView entry, String body){
		
		entry.setTextSize(getTextSize());
		entry.setTypeface(Typeface.DEFAULT);
		entry.setTextColor(Color.parseColor("#FFFFFF"));
		entry.setShadowLayer(0, 0, 0, 0);
		body = body.trim();  
        
        Spanned html = Html.fromHtml(body);
        Spannable spannable = new SpannableString(html);
        spannable.setSpan(new BackgroundColorSpan(0), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		entry.setText(spannable);
			
	}
	
	/**
	 * True when either the pre-KitKat preference flag or the system caption setting is on.
	 */
	public boolean shouldUseAdvancedClosedCaptionSettings(){
		
		boolean result = false;
		
		if(isPreKitKatAdvancedCCEnabled() || isKitKatAdvancedCCEnabled()){
			
			result = true;
			SdkLog.getLogger().log(Level.FINE, "Advanced closed caption settings are enabled.");
			
		}
		
		
		
		return result;
	}
	
	public void updateSubtitleStyle(TextView entry, SpannableStringBuilder body){
		
		// For example, a scale of 1.5 gives a text size of 16 × 1.5 = 24.
		entry.setTextSize(getTextSize()*getTextScale());
		body.setSpan(new BackgroundColorSpan(getBackgroundColor()), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		entry.setText(body);
		
		// The typeface is replaced only when it differs from the configured one.
		if(entry.getTypeface()==null || !entry.getTypeface().equals(getFontFamily()))entry.setTypeface(getFontFamily());		
		
		entry.setTextColor(getTextColor());
		
		
		// An edge colour of 0 clears the shadow. Otherwise type 0 uses radius 0, type 1 uses
		// radius 2.5×scale with no offset, and type 2 also offsets by 2×scale. With scale 2, type
		// 2 gives radius 5 and dx = dy = 4. Any other type leaves the current shadow unchanged.
		if(getEdgeColor()==0)entry.setShadowLayer(0, 0, 0, 0);
		else if(getEdgeType()==Integer.parseInt("0")){
			entry.setShadowLayer(0, 0, 0, getEdgeColor());
		}else if(getEdgeType()==Integer.parseInt("1")){			
			entry.setShadowLayer(2.5f*getTextScale(), 0, 0, getEdgeColor());
		}else if(getEdgeType()==Integer.parseInt("2")){			
			float shadowRadius = 2.5f * getTextScale();
			float dx = 2 * getTextScale();
			float dy = 2 * getTextScale();
			entry.setShadowLayer(shadowRadius, dx, dy, getEdgeColor());
		}
		
	
		
		
	}
	
	
	public boolean isPreKitKatAdvancedCCEnabled(){
		// Reads the "advancedCC" preference, which defaults to false.
		return preferences.getBoolean("advancedCC", false);		
	}
	
	public boolean isKitKatAdvancedCCEnabled(){
		
		boolean result = false;
		
		// Reflects whether the user turned captions on in the system settings; a
		// NoClassDefFoundError leaves the result false.
		try{			
			result = captioningManager.isEnabled();
		}catch (NoClassDefFoundError e){
			// CaptioningManager is not available before KitKat
		}
		
		return result;	
	}

}
