/*
 * Splits the attribute list of a playlist tag line (the text after its first colon) into an
 * ordered map from attribute name to PlayList.PlayListAttribute. parse calls readToken, a
 * byte-at-a-time state machine over a pushback stream, and passes each name and value to
 * setupAttribute. parse and readToken share the current state, token type and raw-value builder
 * through fields, so one instance must not parse two lines at once. The map stays in a field
 * across calls, so reset is needed between lines to start empty. The static helpers look up values
 * in a returned map, with defaults, required checks or a fixed set of allowed values.
 */
package com.obmelia.drmagent.v2.internal.media.playlist;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlaylistAttributeParser
{
	private static String TAG = PlaylistAttributeParser.class.getSimpleName();

	/**
	 * Kind of token readToken last returned. A value starting with a digit begins as DECIMAL_INT
	 * and is relabelled RESOLUTION on an x or FLOATING_POINT on a dot.
	 */
	public enum TokenType
	{
		NAME,
		QUOTED_STRING,
		DECIMAL_INT,
		HEX_INT,
		FLOATING_POINT,
		ENUMERATION,
		RESOLUTION,
	}

	/**
	 * Where readToken is in the input. Floating point and resolution values are both read in the
	 * DECIMAL_INT state and told apart only by TokenType.
	 */
	public enum AttributeParsingState
	{
		START,
		NAME,
		VALUE,
		QUOTED_STRING,
		DECIMAL_INT,
		HEX_INT,
		FLOATING_POINT,
		ENUMERATION,
		RESOLUTION,
		END
	}

	public PlaylistAttributeParser()
	{
		
	}

	/**
	 * Shared by parse and readToken: END tells parse to stop, and START after a NAME token means
	 * the name ended without an equals sign.
	 */
	private AttributeParsingState mAttributeParsingState;
	/**
	 * Raw text of the current value, filled by readToken alongside the token. For quoted strings
	 * it keeps both quotes, so KEY="a,b" gives value a,b and raw "a,b".
	 */
	private StringBuilder mRawValueBuilder;
	
	/**
	 * Created on the first attribute and kept across parse calls; parse returns this same
	 * instance, so reset also empties a map handed out earlier.
	 */
	private Map<String, PlayList.PlayListAttribute> _attributes;

	private TokenType mTokenType;
	
	/**
	 * The two-byte pushback lets the VALUE state look at a digit and the byte after it, then put
	 * both back.
	 */
	private PushbackInputStream mInputStream;

	public Map<String, PlayList.PlayListAttribute> parse(String s)
	{
		try
		{
			// chop up everything before the :
			String attributeStr = s.substring(s.indexOf(":") + 1);
			// Each byte read is cast to one char, so multi-byte UTF-8 text arrives split into
			// chars 0 to 255 and is rejoined by decodeBytes.
			mInputStream = new PushbackInputStream(new ByteArrayInputStream(attributeStr.getBytes(StandardCharsets.UTF_8)), 2);

			mAttributeParsingState = AttributeParsingState.START;

			String name = null;

			// An empty or separator-only input ends in state END here, so the loop is skipped and
			// a fresh parser returns null.
			String token = readToken();
			// The first token always passes through START and NAME, which leave the raw builder
			// alone, so creating the builder after it is enough.
			mRawValueBuilder = new StringBuilder();

			while (mAttributeParsingState != AttributeParsingState.END)
			{
				switch (mTokenType)
				{
					case NAME: // this signals the start of a new token
						// A NAME returned while the state is already START was ended by a comma,
						// space or end of input. In KEY1,KEY2=3, KEY1 is stored here with a null
						// value.
						if (null != token && mAttributeParsingState == AttributeParsingState.START)
						{
							// a name without a value
							setupAttribute(token, null, mRawValueBuilder.toString());
							mRawValueBuilder = new StringBuilder();
						}
						name = token;
					break;

					// Any value token pairs with the preceding name. The name is then cleared, so
					// a later value with no name reaches the exception in setupAttribute.
					default:
						setupAttribute(name, token, mRawValueBuilder.toString());
						mRawValueBuilder = new StringBuilder();
						name = null;
					break;
				}

				token = readToken();
			}

			// For KEY= the value is never read: the loop exits with name set and a null token, so
			// KEY is stored with a null value.
			if (null != name)
			{
				setupAttribute(name, token, mRawValueBuilder.toString());
			}
			return _attributes;
		}
		catch (IOException e)
		{
			DRMUtilities.e(TAG, "Error parsing attributes: " + e.getMessage(), e); 
			throw new DRMAgentException("Error parsing attributes for input: " + s, DRMError.IO_ERROR);
		}
	}

	/**
	 * parse sets START itself, so the effect that carries over to the next parse is the emptied
	 * map.
	 */
	public void reset()
	{
		if (_attributes != null)
		{
			_attributes.clear();
		}

		mAttributeParsingState = null;
		mTokenType = null;
	}

	/**
	 * Decodes name, value and raw text back from UTF-8 bytes and stores them under the decoded
	 * name; a repeated name replaces the earlier entry but keeps its first position.
	 */
	private void setupAttribute(String name, String token, String rawEntry)
	{
		if (null != name)
		{
			if (null == _attributes)
			{
				_attributes = new LinkedHashMap<String, PlayList.PlayListAttribute>();
			}

			_attributes.put(decodeBytes(name), new PlayList.PlayListAttribute(decodeBytes(name),
				decodeBytes(token), decodeBytes(rawEntry)));
		}
		else
		{
			throw new RuntimeException("Error setting up attribute - have value but no name: " + token);
		}
	}

	/**
	 * Turns a string holding one char per UTF-8 byte back into the text it encodes.
	 */
	private static String decodeBytes(String s)
	{
		// ISO-8859-1 maps each char from 0 to 255 back to the single byte it came from, so the
		// bytes can be decoded as UTF-8 together.
		return s == null ? null : new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/**
	 * Returns one token with mTokenType set, or null with state END once input runs out. Each pass
	 * of the loop reads a byte and then stays in the state, moves to another state or returns.
	 */
	private String readToken()
			throws IOException
	{
		StringBuffer sb = new StringBuffer();

		int value;
		char charValue;
		mTokenType = null;

		while (true)
		{
			switch (mAttributeParsingState)
			{
				case START:
					value = mInputStream.read();
					// End of input, -1, casts to a char that is neither space nor comma, so it
					// reaches the -1 check below.
					charValue = (char) value;

					if (charValue == ' ' || charValue == ',')
					{
						continue;
					}

					if (value != -1)
					{
						// The name's first byte is pushed back so the NAME state reads it.
						mAttributeParsingState = AttributeParsingState.NAME;

						// put char back
						mInputStream.unread(charValue);
					}
					else
					{
						mAttributeParsingState = AttributeParsingState.END;

						return null;
					}
				break;

				case NAME:
					mTokenType = TokenType.NAME;
					value = mInputStream.read();
					charValue = (char) value;
					
					if (value != -1)
					{
						// An equals sign ends the name and sends the next call into VALUE; a comma
						// or space ends a name that has no value.
						if (charValue == '=')
						{
							mAttributeParsingState = AttributeParsingState.VALUE;
							mTokenType = TokenType.NAME;
							return sb.toString();
						}
						else if (charValue == ',' || charValue == ' ')
						{
							mAttributeParsingState = AttributeParsingState.START;
							return sb.toString();
						}

						sb.append((char)value);
					}
					else
					{
						mAttributeParsingState = AttributeParsingState.START;
						
						return sb.toString();
					}
				break;

				case ENUMERATION:
					value = mInputStream.read();
					charValue = (char) value;

					mTokenType = TokenType.ENUMERATION;

					if (value != -1)
					{
						// Enumerated values cannot contain commas or spaces; either one ends the
						// token and is consumed.
						if (charValue == ',' || charValue == ' ')
						{
							mAttributeParsingState = AttributeParsingState.START;
							return sb.toString();
						}
						
						mRawValueBuilder.append(charValue);
						sb.append(charValue);
					}
					else
					{
						mAttributeParsingState = AttributeParsingState.START;
						return sb.toString();
					}
				break;

				case VALUE:
					value = mInputStream.read();
					charValue = (char) value;

					// VALUE only chooses the value kind from the first byte; the chosen state
					// reads the value on the next pass.
					if (value != -1)
					{
						if (charValue == '"')
						{
							// The opening quote goes into the raw text but not into the token.
							mRawValueBuilder.append(charValue);
							mAttributeParsingState = AttributeParsingState.QUOTED_STRING;
						}
						else if (charValue >= '0' && charValue <= '9')
						{
							mAttributeParsingState = AttributeParsingState.DECIMAL_INT;

							// push back up to 2 characters (hex int or floating point)
							int nextValue = mInputStream.read();

							// For 0x1F the byte after 0 is x, giving HEX_INT. For 1920x1080 it is
							// 9, giving DECIMAL_INT, which later relabels the token RESOLUTION.
							if (nextValue != -1)
							{
								if (nextValue == 'x' || nextValue == 'X')
								{
									mAttributeParsingState = AttributeParsingState.HEX_INT;
								}
								if (nextValue == '.')
								{
									mAttributeParsingState = AttributeParsingState.DECIMAL_INT;
								}
								mInputStream.unread(nextValue);
							}

							// Pushed back after the second byte, so the digit is read first again.
							mInputStream.unread(charValue);
						}
						else
						{
							mAttributeParsingState = AttributeParsingState.ENUMERATION;

							mInputStream.unread(charValue);
						}
					}
					else
					{
						// With an equals sign at end of input there is no value; START then sees
						// the end and returns null.
						mAttributeParsingState = AttributeParsingState.START;
					}
				break;

				case QUOTED_STRING:
					mTokenType = TokenType.QUOTED_STRING;
					value = mInputStream.read();
					charValue = (char) value;
					if (value != -1)
					{
						mRawValueBuilder.append(charValue);
						// The closing quote ends the token, so commas and spaces inside the quotes
						// are kept.
						if (charValue == '"')
						{
							mAttributeParsingState = AttributeParsingState.START;
							return sb.toString();
						}
						sb.append(charValue);
					}
					else
					{
						// An unterminated quote takes the rest of the input as its value.
						mAttributeParsingState = AttributeParsingState.START;
						return sb.toString();
					}
				break;

				case DECIMAL_INT:
					// mTokenType is null when readToken starts, so this sets DECIMAL_INT once and
					// does not undo a RESOLUTION or FLOATING_POINT set earlier in the same call.
					if (null == mTokenType || mTokenType == TokenType.DECIMAL_INT)
					{
						mTokenType = TokenType.DECIMAL_INT;
					}

					value = mInputStream.read();
					charValue = (char) value;

					if (value != -1)
					{
						if (charValue == ',' || charValue == ' ')
						{
							mAttributeParsingState = AttributeParsingState.START;
							return sb.toString();
						}

						mRawValueBuilder.append(charValue);
						
						// 1.5 becomes FLOATING_POINT and 1920x1080 becomes RESOLUTION; in both
						// cases the text is kept exactly as read.
						if (charValue == 'x' || charValue == 'X')
						{
							mTokenType = TokenType.RESOLUTION;
						}
						else if (charValue == '.')
						{
							mTokenType = TokenType.FLOATING_POINT;
						}
						sb.append(charValue);
					}
					else
					{
						mAttributeParsingState = AttributeParsingState.START;
						return sb.toString();
					}
				break;

				case HEX_INT:
					// The token keeps its 0x prefix, as in 0x1F.
					mTokenType = TokenType.HEX_INT;
					value = mInputStream.read();
					charValue = (char) value;

					if (value != -1)
					{
						if (charValue == ',' || charValue == ' ')
						{
							mAttributeParsingState = AttributeParsingState.START;
							return sb.toString();
						}

						mRawValueBuilder.append(charValue);
						sb.append(charValue);
					}
					else
					{
						mAttributeParsingState = AttributeParsingState.START;
						return sb.toString();
					}
				break;

				default:
					throw new RuntimeException("Unhandled state:" + mAttributeParsingState);
			}
		}
	}

	/**
	 * Returns the stored value (null for a name with no value), or defaultValue when the name is
	 * absent.
	 */
	public static String getOptionalAttribute(
		Map<String, PlayList.PlayListAttribute> tagAttributes, String attributeName,
		String defaultValue)
	{
		if (tagAttributes.containsKey(attributeName))
		{
			return tagAttributes.get(attributeName).mValue;
		}

		return defaultValue;
	}

	/**
	 * Like getOptionalAttribute, but throws DRMAgentException when the name is absent.
	 */
	public static String getRequiredAttribute(
		Map<String, PlayList.PlayListAttribute> tagAttributes, String attributeName)
	{
		if (tagAttributes.containsKey(attributeName)) return tagAttributes.get(attributeName).mValue;
		else
			throw new DRMAgentException("Required attribute with name " + attributeName + " could not be found");
	}

	/**
	 * Requires the attribute and accepts it only if it equals one of enumeratedValues exactly,
	 * including case; otherwise it logs and throws.
	 */
	private String validateRequiredEnumeratedTag(String attributeName,
		Map<String, PlayList.PlayListAttribute> tagAttributes, String... enumeratedValues)
	{
		String attribute = validateRequiredAttribute(tagAttributes, attributeName);
		for (String enumeratedValue : enumeratedValues)
		{
			if (enumeratedValue.equals(attribute))
			{
				return attribute;
			}
		}
		String message = String.format(
			"Unsupported attribute value %s found for attribute %s in attribute list", attribute,
			attributeName);
		DRMUtilities.e(TAG, message);
		throw new DRMAgentException(message);
	}

	/**
	 * An absent attribute gives defaultValue. A present one outside enumeratedValues throws, and
	 * so does a name with no value, because its null value matches nothing.
	 */
	public static String validateOptionalEnumeratedAttribute(String attributeName,
		String defaultValue, Map<String, PlayList.PlayListAttribute> tagAttributes,
		String... enumeratedValues)
	{
		PlayList.PlayListAttribute playListAttribute = tagAttributes.get(attributeName);
		if (null != playListAttribute)
		{
			for (String enumeratedValue : enumeratedValues)
			{
				if (enumeratedValue.equals(playListAttribute.mValue))
				{
					return playListAttribute.mValue;
				}
			}
			String message =
				String.format(
					"Unsupported attribute value %s found for attribute %s in attribute list",
					playListAttribute.mValue, attributeName);
			DRMUtilities.e(TAG, message);
			throw new DRMAgentException(message);
		}
		else
		{
			return defaultValue;
		}
	}

	/**
	 * Same lookup as getRequiredAttribute, but logs before throwing; a name present with a null
	 * value is returned as null.
	 */
	public static String validateRequiredAttribute(Map<String, PlayList.PlayListAttribute> tagAttributes,
		String attributeName)
	{
		PlayList.PlayListAttribute playListAttribute = tagAttributes.get(attributeName);

		if (null != playListAttribute)
		{
			return playListAttribute.mValue;
		}
		else
		{
			String errorMessage =
				String.format("Required attribute %s was not found in attribute list",
					attributeName);
			DRMUtilities.e(TAG, errorMessage);
			throw new DRMAgentException(errorMessage);
		}
	}
}
