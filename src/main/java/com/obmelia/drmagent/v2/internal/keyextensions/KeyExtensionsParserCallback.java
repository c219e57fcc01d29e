package com.obmelia.drmagent.v2.internal.keyextensions;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.media.playlist.AbstractParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.media.playlist.PlaylistAttributeParser;
import com.obmelia.drmagent.v2.utils.Base64;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects Cisco and Krypton key tags from playlists. Each tag is matched to an earlier protection
 * header by KID or ID, and every following encrypted segment URI is recorded on the current key
 * holder along with an index used for its IV.
 */
public class KeyExtensionsParserCallback extends AbstractParserCallback {

  /** The name used to identify events coming from this class. */
  public static final String TAG = "KeyExtensionsParserCallback";
  
  /** Tag name for the cisco extension that delivers key info. */
  public static final String X_CISCO_KEY_TAG = "#EXT-X-CISCO-KEY";

  /** Tag name for the cisco extension that delivers key info. Older style. */
  public static final String X_CISCO_KEY_TAG_OTHER = "#EXT-CISCO-X-KEY";
  
  /** Tag name for the cisco extension that contains the header for the DRM. */
  public static final String X_CISCO_PROT_HEADER_TAG = "#EXT-X-CISCO-PROT-HEADER";

  /** Tag name for the cisco extension that contains the header for the DRM. Older style. */
  public static final String X_CISCO_PROT_HEADER_TAG_OTHER = "#EXT-CISCO-PROT-HEADER";
  
  /** Tag name for the krypton extension that contains the header for DRM */
  public static final String X_KRYPTON_INIT_TAG = "#EXT-X-KRYPTON-INIT";
  
  /** Tag name for the krypton extension that indicates number of clear segments */
  public static final String X_KRYPTON_CLEAR_TEXT_TAG = "#EXT-X-KRYPTON-CLEAR-TEXT";
  
  
  /** Tag name for the krypton extension that contains the IV to use */
  public static final String X_KRYPTON_KEY_TAG = "#EXT-X-KRYPTON-KEY";
  
  /** tag name for krypton version. */
  public static final String X_KRYPTON_VERSION_TAG = "#EXT-X-KRYPTON-VERSION";
  
  /** Attribute name for URI of the cisco extension. */
  public static final String CISCO_ATTRIBUTE_URI = "URI";

  /** Attribute name for the KID of the cisco extension. */
  public static final String CISCO_ATTRIBUTE_KID = "KID";
  
  /** Attribute name for the optional method of the cisco extension. */
  public static final String CISCO_ATTRIBUTE_METHOD = "METHOD";
  
  /** Attribute name for the optional IV key attribute. */
  public static final String CISCO_ATTRIBUTE_IV = "IV";

  /** Attribute name for the optional DRM attribute in the #EXT-X-PROT-HEADER tag. */
  public static final String CISCO_ATTRIBUTE_DRM = "DRM";

  /** Attribute name for the optional DRM-TYPE attribute in the #EXT-X-PROT-HEADER tag. */
  public static final String CISCO_ATTRIBUTE_DRM_TYPE = "DRM-TYPE";
  
  /** Attribute name for the krypton payload, which is base64 */
  public static final String KRYPTON_ATTRIBUTE_PAYLOAD = "PAYLOAD";

  /** Attribute name for the IV for krypton */
  public static final String KRYPTON_ATTRIBUTE_IV = "IV";

  /** Attribute name for the ID */
  public static final String KRYPTON_ATTRIBUTE_ID = "ID";
  
  /** Attribute name for the system ID */
  public static final String KRYPTON_ATTRIBUTE_SYSTEM = "SYSTEM";
  
  //--------------------------------------------------------------------------
  // PRIVATE VARIABLE
  //--------------------------------------------------------------------------

  /** The list of KeyExtensionInformation found. */
  private List<KeyExtensionInformation> _keyExtensionInformations;
  
  /** The list of protection headers found. */
  private Map<String, String> _foundProtectionHeaders;
  
  /** The current key extension found. */
  private KeyExtensionInformation _currentKeyExtensionInformationHolder;
  
  /** The list of URIs captured so far. */
  private List<String> _capturedURIList;
  
  /** The default id in case no id is found in the tag #EXT-X-KRYPTON-KEY. */
  private final String _defaultId = "00000000-0000-0000-0000-000000000000";
  
  /** The number of clear text segments still to come. */
  private int _clearTextSegments = 0;
  
  /** keeps track of the index of current media seg. This is because we need to count the 
   * number of segments that have come to determine the correct IV value of the current segment. */
  private int _index = 0;
  
  /** number of segments we skipped in a live playlist */
  private int _skipped = 0;

  /** this is the supported version of krypton */
  private final String KRYPTON_VERSION = "1.0";
  
  /** whether we are using krypton or not... */
  private boolean _useKrypton = false;
  

  //--------------------------------------------------------------------------
  // PUBLIC METHODS
  //--------------------------------------------------------------------------

  /**
   * Instantiates a new parser callback.
   */
  public KeyExtensionsParserCallback()
  {
    _keyExtensionInformations = new ArrayList<KeyExtensionInformation>();
    _foundProtectionHeaders = new HashMap<String, String>();
    _currentKeyExtensionInformationHolder = null;
    _capturedURIList = new ArrayList<String>();
  }
  
  
  @Override
  public void startParse(final URL url, final int hintAtLength)
  {
    // Skip counts are per playlist load. _index is not reset here, so it carries across reloads
    // until the next key tag.
    _skipped = 0;
    _capturedURIList.add(url.toString());
    
    super.startParse(url, hintAtLength);
  }
  
  @Override
  public void finishParse(final PlayList playList)
  {
    _skipped = 0;
    super.finishParse(playList);
  }
  
  @Override
  public void mediaSegmentSkippedInLive() {
    // Counts live segments dropped before the first found one. It is used to offset segment
    // indexes.
    _skipped++;
  }

  @Override
  public void mediaSegmentFound(
    final MediaSegment    segment)
  {
    // While clear-text segments remain, a segment is not attached to any key holder but still
    // advances _index. With CLEAR-TEXT:2, the third segment after the key tag is added with index
    // 2.
    if (_clearTextSegments == 0) {
      if (_currentKeyExtensionInformationHolder != null) {
        
        if (_currentKeyExtensionInformationHolder.mUsesDefaultIV) {
          // With no IV in the key tag, the index is the segment's own number minus the segments
          // skipped in this live reload. With an explicit IV, it is the count since the last key
          // tag plus the skipped count. For example, two skipped segments followed by a third
          // found segment give an index of 2 + 2 = 4.
          int index = segment.getMediaSegmentNumber() - _skipped;
          _currentKeyExtensionInformationHolder.addURI(getUriToAdd(segment), index);
        } else{
          int index = _index + _skipped;
          _currentKeyExtensionInformationHolder.addURI(getUriToAdd(segment), index);
        }
        
      }
    } else {
      _clearTextSegments--;
    }
    _index++;
    super.mediaSegmentFound(segment);
  }

  private static String getUriToAdd(final MediaSegment segment) {
    // Byte-range segments are keyed as "url@start", so ranges of the same file stay distinct
    // entries.
    return segment.hasByteRange() ? segment.getMediaSegmentURL().toString() + "@" + segment.getByteRangeStart() : segment.getMediaSegmentURL().toString();
  }
  
  @Override
  public void unhandledEntryFound(
    final String entry)
  {
    try
    {
      if (entry.startsWith(X_CISCO_PROT_HEADER_TAG) || entry.startsWith(X_CISCO_PROT_HEADER_TAG_OTHER))
      {
        Map<String, PlayList.PlayListAttribute> attributes = PlayList.parseAttributes(entry);
        
        //validate the header tag
        validateProtectedHeaderAttributes(attributes, false);

        PlayList.PlayListAttribute kidAttribute = attributes.get(CISCO_ATTRIBUTE_KID);
        if (kidAttribute != null)
        {
          // The first header for a KID wins. Later ones with the same KID are only logged.
          if (_foundProtectionHeaders.containsKey(kidAttribute.mValue))
          {
            DRMUtilities.w(TAG, "Found another protected header with key id: "
                                 + kidAttribute);
          }
          else
          {
            _foundProtectionHeaders.put(kidAttribute.mValue, entry);
          }
        }
        else
        {
          DRMUtilities.w(TAG, "No KID attribute found in attributes: "
                               + attributes);
        }
      }
      else if (entry.startsWith(X_CISCO_KEY_TAG) || entry.startsWith(X_CISCO_KEY_TAG_OTHER))
      {
        Map<String, PlayList.PlayListAttribute> attributes = PlayList.parseAttributes(entry);
        
        // A key tag restarts the segment count, so indexes are counted from this tag.
        _index = 0;
        _skipped = 0;
        
        //validate it, set to false b/c not krypton
        validateKeyTagAttributes(attributes, false);
        String kid = resolveKID(attributes);
        
        if (kid != null)
        {
          //if IV is not found it is assumed to be the 0 array
          String iv = PlaylistAttributeParser.getOptionalAttribute(attributes, CISCO_ATTRIBUTE_IV, null);
          boolean uses_def_iv = false;
          // A missing IV becomes 32 hex zeros, which is 16 zero bytes. The flag switches segment
          // indexing to the media segment number.
          if (iv == null) {
            iv = "0x00000000000000000000000000000000";
            uses_def_iv = true;
          }

          //get or create the KeyExtensionInformation holder
          KeyExtensionInformation keHolder = findOrCreate(kid, iv);
          keHolder.mUsesDefaultIV = uses_def_iv;
          
          if (keHolder != null)
          {
            // Header, method and URL are filled only the first time a holder is seen. A reused
            // KID/IV pair keeps the values from the playlist where it first appeared.
            if (keHolder.mDRMHeader == null)
            {
              //we do not have a header for this key info holder
              DRMUtilities.v(TAG, "No header available for " + kid + "/" + iv + ", will be adding one");
              
              //we need the holder to be filled in
              String drmHeaderTag = _foundProtectionHeaders.get(kid);
              // If no protection header with this KID has been seen yet, the holder stays in the
              // list without a header and the previous current holder keeps receiving segments. So
              // header tags must come before their key tag.
              if (drmHeaderTag == null) {
                DRMUtilities.e(TAG, "No corresponding DRM header found for: " + kid);
                return;
              }
              
              //get out the DRM attribute
              Map<String, PlayList.PlayListAttribute> holderAttributes = PlayList.parseAttributes(drmHeaderTag);
              String drmHeaderStr = PlaylistAttributeParser.getRequiredAttribute(holderAttributes, CISCO_ATTRIBUTE_DRM);
              keHolder.mDRMHeader = Base64.decode(drmHeaderStr);
              // The method comes from the key tag, not the header, and defaults to AES-128-CTR.
              keHolder.mEncMethod = PlaylistAttributeParser.getOptionalAttribute(attributes, CISCO_ATTRIBUTE_METHOD, "AES-128-CTR");
              // The last captured URL is the playlist being parsed now, because startParse appends
              // it before any entry is seen.
              keHolder.mURL = _capturedURIList.get(_capturedURIList.size() - 1);
            }
            
            // The base IV is refreshed on every key tag, even for a reused holder.
            keHolder.mBaseIV = decodeIV(iv);
            _currentKeyExtensionInformationHolder = keHolder;
            
            if (DRMUtilities.isLoggableV()) {
              Object[] s = keHolder.mURIs.entrySet().toArray();
              for (int i = 0; i < s.length; i++) {
              }
            }
            
          }
          else
          {
            DRMUtilities.e(TAG, "Suddenly no key extension created for: "
                                 + kid);
          }
        }
        else
        {
          DRMUtilities.w(TAG, "No KID attribute found in attributes: "
                               + attributes);
        }
      }
      else if (entry.startsWith(X_KRYPTON_VERSION_TAG))
      {  
        //ensure the value is what we expect
        String value = getEntryValue(entry);
        // Only an exact "1.0" is accepted. The exception is caught below and rethrown wrapped like
        // any other parse error.
        if (!value.equals(KRYPTON_VERSION))
          throw new DRMAgentException("Not supported version of KRYPTON found (" + entry + "); expected version is=" + KRYPTON_VERSION + ".", DRMError.UNEXPECTED_CONTENT_ERROR);
        
        //the tag is present, so krypton is used
        _useKrypton = true;
      }
      else if (entry.startsWith(X_KRYPTON_INIT_TAG))
      {  
          Map<String, PlayList.PlayListAttribute> attributes = PlayList.parseAttributes(entry);
        
          //validate the header tag
          validateProtectedHeaderAttributes(attributes, true);
          
          PlayList.PlayListAttribute id = attributes.get(KRYPTON_ATTRIBUTE_ID);
          if (id != null)
          {
            if (_foundProtectionHeaders.containsKey(id.mValue))
            {
              DRMUtilities.w(TAG, "Found another protected header with key id: " + id);
            }
            else
            {
              _foundProtectionHeaders.put(id.mValue, entry);
            }
          }
          else 
          {
              // An init tag without an ID is stored under the same all-zero ID that a key tag
              // without an ID falls back to, so the two still pair up. Only the first such tag is
              // kept.
              DRMUtilities.w(TAG, "No ID attribute found for init tag in attributes: " + attributes + " will use default.");
              //add the tag under the default id, unless one is already there
              if (_foundProtectionHeaders.containsKey("00000000-0000-0000-0000-000000000000")) {
                  //do nothing
              } else {
                  _foundProtectionHeaders.put("00000000-0000-0000-0000-000000000000", entry);
              }
          }
          
          
      }
      else if (entry.startsWith(X_KRYPTON_KEY_TAG))
      {        
          Map<String, PlayList.PlayListAttribute> attributes = PlayList.parseAttributes(entry);
         
          //start at 0 for the source
          _index = 0;
          _skipped = 0;
          
          //validate it, set to true it is krypton
          validateKeyTagAttributes(attributes, true);
          String iv = PlaylistAttributeParser.getRequiredAttribute(attributes, KRYPTON_ATTRIBUTE_IV);
          
          if (iv == null) {
            DRMUtilities.w(TAG, "No " + KRYPTON_ATTRIBUTE_IV + " attribute found in attributes: " + attributes);
            DRMUtilities.e(TAG, "Error while parsing entry - no " + KRYPTON_ATTRIBUTE_IV + " found for: " + attributes + " for entry: " + entry);
              throw new DRMAgentException("Error while parsing entry: " + entry, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
          } else {
            
            String id = PlaylistAttributeParser.getOptionalAttribute(attributes, KRYPTON_ATTRIBUTE_ID, _defaultId);
            
            //get or create the KeyExtensionInformation holder
            KeyExtensionInformation keHolder = findOrCreate(id, iv);
            if (keHolder != null) {
              
              if (keHolder.mDRMHeader == null) {
                //we do not have a header for this key info holder
                
                //we need the holder to be filled in
                String drmHeaderTag = _foundProtectionHeaders.get(id);
                if (drmHeaderTag == null) {
                  DRMUtilities.e(TAG, "No corresponding DRM header found for: " + id);
                  return;
                }
                
                //get out the payload
                Map<String, PlayList.PlayListAttribute> holderAttributes = PlayList.parseAttributes(drmHeaderTag);
                String drmHeaderStr = PlaylistAttributeParser.getRequiredAttribute(holderAttributes, KRYPTON_ATTRIBUTE_PAYLOAD);
                keHolder.mDRMHeader = Base64.decode(drmHeaderStr);
                keHolder.mEncMethod = "AES-128-CTR";
                keHolder.mURL = _capturedURIList.get(_capturedURIList.size() - 1);
              }
              
              keHolder.mBaseIV = decodeIV(iv);
              // The Krypton flag is copied when the key tag is parsed, so the version tag must
              // come before the key tag for the holder to be marked.
              keHolder.mUseKrypton = _useKrypton;
              _currentKeyExtensionInformationHolder = keHolder;
              
            } else {
              DRMUtilities.e(TAG, "Suddenly no key extension created for: " + iv);
            }
          }
      }
      else if (entry.startsWith(X_KRYPTON_CLEAR_TEXT_TAG))
      {  
          // A value that is not a number throws and is wrapped below. The new count replaces any
          // remaining count rather than adding to it.
          int newClearTextSegments = Integer.parseInt(getEntryValue(entry));
          DRMUtilities.w(TAG, "EXT-X-KRYPTON-CLEAR-TEXT found, setting clearTextSegments=" + newClearTextSegments);
          _clearTextSegments = newClearTextSegments;
      }
      else
      {
        super.unhandledEntryFound(entry);
      }
    }
    catch (Exception e)
    {
      DRMUtilities.e(TAG, "Error while parsing entry: " + entry, e);
        throw new DRMAgentException("Error while parsing entry: " + entry, e);
    }
  }
  
  /**
   * Gets the value from the line, which is every character after the ':'.
   * 
   * @param entry
   *          the entry from which the value is extracted
   * @return the value (i.e. value after ':')
   */
  private String getEntryValue(String entry) {
      // "#EXT-X-KRYPTON-VERSION:1.0" gives "1.0". A line with no ':' yields the whole line,
      // because indexOf returns -1.
      return entry.substring(entry.indexOf(":") + 1);
  }

  /**
   * Validate key tag attributes. Both krypton tags and non-krypton tags are
   * supported. So if krypton is true we look only for the parts related to
   * krypton. If krypton parsing is false we look for the cisco tags.
   * @param tagAttributes The map of attributes.
   * @param uses_krypton if true, validate krypton, otherwise cisco
   */
  private void validateKeyTagAttributes(
    final Map<String, PlayList.PlayListAttribute> tagAttributes,
    final boolean uses_krypton)
  {
    if (uses_krypton) {
      //validate the required ones for kryptons these are all that is required
      PlaylistAttributeParser.validateRequiredAttribute(tagAttributes, KRYPTON_ATTRIBUTE_IV);
      
      //skip id and system since these are optional
      
    } else { 
      
      // A Cisco key tag always needs URI, even when a KID attribute is present.
      PlaylistAttributeParser.validateRequiredAttribute(tagAttributes, CISCO_ATTRIBUTE_URI);
  
      PlaylistAttributeParser.validateOptionalEnumeratedAttribute(CISCO_ATTRIBUTE_METHOD, 
        "AES-128-CTR", 
        tagAttributes, 
        "AES-128-CTR");
      
    }
  }
  
  /**
   * Validate protected header tag attributes.
   * @param tagAttributes The map of attributes.
   * @param isKrypton if true krypton, else cisco
   */
  private void validateProtectedHeaderAttributes(
    final Map<String, PlayList.PlayListAttribute> tagAttributes,
    final boolean isKrypton)
  {
    //allow both
    if (isKrypton) {
      
      //validate the required ones for kryptons these are all that is required
      PlaylistAttributeParser.validateRequiredAttribute(tagAttributes, KRYPTON_ATTRIBUTE_SYSTEM);
      PlaylistAttributeParser.validateRequiredAttribute(tagAttributes, KRYPTON_ATTRIBUTE_PAYLOAD);
      
      
    } else {
      PlaylistAttributeParser.validateOptionalEnumeratedAttribute(CISCO_ATTRIBUTE_DRM_TYPE, 
          "PLAYREADY", 
          tagAttributes, 
          "PLAYREADY");
      
      PlaylistAttributeParser.validateRequiredAttribute(tagAttributes, CISCO_ATTRIBUTE_DRM);

      PlaylistAttributeParser.validateRequiredAttribute(tagAttributes, CISCO_ATTRIBUTE_KID);
    }       

  }

  /**
   * Find an existing KeyExtensionInformation holder for the given kid and iv or create one.
   * The holder is appended to the list in both cases.
   * 
   * @param kid
   *          the kid of the holder
   * @param iv
   *          the iv of the holder
   * @return the (found or created) KeyExtensionInformation holder
   */
  private KeyExtensionInformation findOrCreate(
    String kid,
    String iv)
  {
    
    // The holder identity is the KID and IV string joined together, so "abc" with IV "0x01"
    // becomes "abc0x01". A null IV contributes nothing.
    String id = kid + (iv == null ? "" : iv);
    
    //DEBUG
    if (DRMUtilities.isLoggableV()) {
      for (int i = 0; i < _keyExtensionInformations.size(); i++) {
        Object[] s = _keyExtensionInformations.get(i).mURIs.entrySet().toArray();
        for (int j = 0; j < s.length; j++) {
        }
      }
    }
    
    
    
    
    // find in the existing list
    KeyExtensionInformation holder = find(kid, iv);
    
    if (holder == null)
    {
      // build a new one
      holder = new KeyExtensionInformation();
      holder.mID = id;
      holder.mKeyID = kid;
    }
    // The holder is appended even when it was found, so the list holds one entry per key tag and
    // can contain the same holder more than once.
    _keyExtensionInformations.add(holder);
    
    return holder;
  }

  /**
   * Find an existing KeyExtensionInformation holder for the given kid and iv.
   * 
   * @param kid
   *          the kid of the holder
   * @param iv
   *          the iv of the holder
   * @return the KeyExtensionInformation holder found or null if none found
   */
  private KeyExtensionInformation find(
    String kid,
    String iv)
  {
    String id = kid + (iv == null ? "" : iv);
    KeyExtensionInformation result = null;
    for (KeyExtensionInformation holder : _keyExtensionInformations)
    {
      if (holder.mID.equals(id))
      {
        result = holder;
        break;
      }
    }

    return result;
  }

  /**
   * Resolve the KID to use for the given attributes. This is done either direct from the KID attribute or from the query of the
   * URI attribute.
   * 
   * @param attributes
   *          the attributes from which the KID is extracted
   * @return the extracted KID or null if none found
   */
  private String resolveKID(
    Map<String, PlayList.PlayListAttribute> attributes)
  {
    String result = null;
    try
    {
      // A KID attribute takes precedence. Otherwise the KID comes from the first query pair of the
      // URI that starts with "KID", taking the text after its '='. For example, "key?KID=abc&x=1"
      // gives "abc".
      if (attributes.containsKey(CISCO_ATTRIBUTE_KID))
      {
        result = attributes.get(CISCO_ATTRIBUTE_KID).mValue;
      }
      else
      {
        PlayList.PlayListAttribute uriAttribute = attributes.get(CISCO_ATTRIBUTE_URI);
        if (uriAttribute != null)
        {
          URI uri = new URI(uriAttribute.mValue);
          String query = uri.getQuery();
          String[] pairs = query.split("&");
          for (String pair : pairs)
          {
            if (pair.startsWith(CISCO_ATTRIBUTE_KID))
            {
              result = pair.substring(pair.indexOf("=") + 1);
              break;
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Decodes the given IV from hexadecimal to byte array.
   * 
   * @param iv the IV to decode
   * @return the decoded value
   */
  private byte[] decodeIV(String iv) {
    byte[] result = null;
    if (iv == null){
        //no IV present: use all zero bytes
        result = new byte[16];
    } else {
        //skip the leading "0x"
        result = DRMUtilities.dehex(iv.substring(2));
    }
    return result;
  }
  
  /**
   * Indicates whether or not some usable key extension information was found.
   * @return true if some usable information was found.
   */
  public boolean hasKeyExtensions()
  {
    return !_keyExtensionInformations.isEmpty();
  }

  /**
   * Gets the key extension information found.
   * 
   * @return the list of key extension information found, empty if none found
   */
  public List<KeyExtensionInformation> getKeyExtensionInformation()
  {
    // The live list is returned, so callers see and share later additions.
    return _keyExtensionInformations;
  }
  
  /**
   * Gets the list of URIs of the playlists captured so far.
   * 
   * @return the list of URIs
   */
  public List<String> getCapturedURIList()
  {
    // The live list is returned, with one URL per parse, in parse order.
    return _capturedURIList;
  }
}
