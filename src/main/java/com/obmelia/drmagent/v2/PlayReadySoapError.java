/*
 * Parses a PlayReady SOAP fault XML string into a fault code, fault string, actor, status code,
 * service id, custom data and redirect URL, each exposed through a getter. The constructor walks
 * the document with a pull parser, remembers the most recent start-tag name, and stores each
 * non-blank text node in the field whose element name matches. One parser factory and one parser
 * are shared by all instances and used only under the class lock. If anything throws, parsing
 * stops and whatever was already captured is kept. A fault code or fault string still missing at
 * that point gets a default.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayReadySoapError
{

    // ***********************************************************************
    // *** CONSTANTS ********************************************************
    // ***********************************************************************

    public static final String TAG = "PlayReadySoapError";
    
    // ***********************************************************************
    // *** VARIABLES ********************************************************
    // ***********************************************************************

    private String mFaultCode;
    private String mFaultString;
    private String mFaultActor;
    private String mStatusCode;
    private String mServiceId;
    private String mCustomData;
    private String mRedirectUrl;
    /**
     * Created lazily on the first construction and reused afterwards. The shared parser is touched
     * only inside the synchronized block, because setInput resets it and concurrent use would mix
     * documents.
     */
    private static XmlPullParserFactory mParserFactory;
    private static XmlPullParser mParser;
    
    // ***********************************************************************
    // *** FACTORIES *********************************************************
    // ***********************************************************************

    public PlayReadySoapError(String soapError)
    {
        try
        {
            // The lock covers both the lazy setup and the whole parse. Instances constructed on
            // several threads therefore parse one after another on the single static parser.
            synchronized (PlayReadySoapError.class) {
            DRMUtilities.d(TAG, "Attempting to parse SOAP Fault response");
            
            long parseStartTime = System.currentTimeMillis();

            if (mParserFactory == null) {
                mParserFactory = XmlPullParserFactory.newInstance();
            }
            
            if (mParser == null){
                mParser = mParserFactory.newPullParser();
            }

            // Rebinding the input restarts the shared parser on the new string and discards any
            // state left from the previous document.
            mParser.setInput(new StringReader(soapError));

            long parseStopTime = System.currentTimeMillis();
            DRMUtilities.d(TAG, "Parser setup and initialized in " + (parseStopTime - parseStartTime) + " millisecond(s)");

            parseStartTime = System.currentTimeMillis();

            int eventType = mParser.getEventType();
            String lastTag = null;
            String text;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only the element name is kept, and it stays set after the element
                        // closes. A later text node is therefore attributed to the most recently
                        // opened element.
                        lastTag = mParser.getName();
                        break;

                    case XmlPullParser.TEXT:
                        text = mParser.getText();

                        // Whitespace-only text, such as indentation between elements, is skipped
                        // so it never overwrites a value. Stored values keep their original,
                        // untrimmed text.
                        if (text.trim().length() == 0) {
                            break;
                        }
                        
                        if (text.trim().length() == 0) {
                            break;
                        }

                        // Names are matched exactly and case-sensitively against the name the
                        // parser reports. For example, text inside faultstring fills mFaultString,
                        // while FaultString is ignored. A repeated element overwrites the earlier
                        // value.
                        if(lastTag.compareTo("faultcode") == 0){
                            mFaultCode = text;
                        }else if(lastTag.compareTo("faultstring") == 0){
                            mFaultString = text;
                        }else if(lastTag.compareTo("faultactor") == 0){
                            mFaultActor = text;
                        }else if (lastTag.compareTo("StatusCode") == 0){
                            mStatusCode = text;
                        }else if (lastTag.compareTo("ServiceId") == 0){
                            mServiceId = text;
                        }else if (lastTag.compareTo("CustomData") == 0){
                            mCustomData = text;
                        }else if (lastTag.compareTo("RedirectUrl") == 0){
                            mRedirectUrl = text;
                        }
                        break;

                    default:
                        break;
                }

                eventType = mParser.next();
            }

            parseStopTime = System.currentTimeMillis();
            DRMUtilities.d(TAG, "Soap fault parsed in " + (parseStopTime - parseStartTime) + " millisecond(s)");
            }

        }
        catch (Exception ex)
        {
            // Any failure lands here, from parser creation to malformed XML. Fields filled before
            // the failure keep their values.
            DRMUtilities.e(TAG, "Error while parsing soap fault message" + ex.getMessage(), ex);
            
            // Defaults apply only after an exception, and only to fields that are still null. A
            // parse that failed after faultcode was read keeps that code, but gets "Internal
            // Server Error" if no faultstring was reached. A successful parse with no faultcode
            // leaves the fault code null.
            if (mFaultCode == null){
                mFaultCode = "500";
            }
            
            if (mFaultString == null){
                mFaultString = "Internal Server Error";
            }            
        }
        
    }
        
    // ***********************************************************************
    // *** GETTERS/SETTERS **************************************************
    // ***********************************************************************
    
    public String getFaultCode()
    {
        return mFaultCode;
    }
    
    public String getFaultString()
    {
        return mFaultString;
    }
    
    public String getFaultActor()
    {
        return mFaultActor;
    }
    
    public String getStatusCode()
    {
        return mStatusCode;
    }
    
    public String getServiceId()
    {
        return mServiceId;
    }
    
    public String getCustomData()
    {
        return mCustomData;
    }
    
    public String getRedirectUrl(){
        return mRedirectUrl;
    }
    
}
