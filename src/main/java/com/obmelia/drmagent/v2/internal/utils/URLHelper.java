/*
 * Builds, parses and rewrites java.net URLs and URIs. Query strings are assembled from
 * URLParameter name/value pairs, which can be URL-encoded or not, and parsed back into such pairs,
 * which can be decoded or not. packURL and unpack form a pair: every query parameter is folded
 * into a single hex-valued parameter on the bare scheme/host/port/path URL, and unpack turns that
 * value back into pairs. The remaining helpers strip queries, escape a URL for XML, or turn a URI
 * into a path or string.
 */
package com.obmelia.drmagent.v2.internal.utils;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class URLHelper
{
	/**
	 * Used by packURL(URL) as the name of the single parameter that carries the packed query.
	 */
	public static final String DEFAULT_HEX_ENCODED_PARAMETER = "b";

	private static final boolean ENCODE = true;
	private static final boolean NOT_ENCODE = false;

	private static final String UTF8_ENCODING = "UTF-8";

	private static final String EMPTY_STRING = "";

	private URLHelper()
	{
	}

	/**
	 * Only values are URL-encoded; names are appended as given. The caught exception comes from
	 * UTF-8 encoding, a charset every Java platform must support, and would leave the result null.
	 */
	public static URL createEncodedURL(final URL baseURL, final List<URLParameter> urlParameters) throws MalformedURLException
	{
		DRMUtilities.DEFENSE("baseURL", baseURL);
		DRMUtilities.DEFENSE("urlParameters", urlParameters);

		URL result = null;

		try
		{
			result = new URL(createURLString(baseURL, urlParameters, ENCODE));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static URL createURL(final URL baseURL, final List<URLParameter> urlParameters) throws MalformedURLException
	{
		DRMUtilities.DEFENSE("baseURL", baseURL);
		DRMUtilities.DEFENSE("urlParameters", urlParameters);

		return new URL(createURLString(baseURL, urlParameters));
	}

	public static URL createURL(final URL baseURL, final URLParameter... urlParameters) throws MalformedURLException
	{
		DRMUtilities.DEFENSE("baseURL", baseURL);
		DRMUtilities.DEFENSE("urlParameters", urlParameters);

		return new URL(createURLString(baseURL, Arrays.asList(urlParameters)));
	}

	public static String createURLString(final URL baseURL, final List<URLParameter> urlParameters)
	{
		DRMUtilities.DEFENSE("baseURL", baseURL);
		DRMUtilities.DEFENSE("urlParameters", urlParameters);

		String result = null;

		try
		{
			result = createURLString(baseURL, urlParameters, NOT_ENCODE);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static String createURLString(final URL baseURL, final List<URLParameter> urlParameters, boolean encode) throws UnsupportedEncodingException
	{
		DRMUtilities.DEFENSE("baseURL", baseURL);
		DRMUtilities.DEFENSE("urlParameters", urlParameters);

		String result;

		if ((urlParameters == null) || (urlParameters.size() == 0))
		{
			result = baseURL.toString();
		}
		else
		{
			StringBuffer urlStr = new StringBuffer(baseURL.toString());

			if (baseURL.getQuery() == null)
			{
				urlStr.append('?');
			}
			else
			{
				urlStr.append('&');
			}

			StringBuffer parameters = new StringBuffer();

			Iterator<URLParameter> iterator = urlParameters.iterator();

			while (iterator.hasNext())
			{
				URLParameter urlParameter = iterator.next();

				parameters.append(urlParameter.getName());
				parameters.append('=');

				String value;

				value = urlParameter.getValue();

				if (encode)
				{
					value = URLEncoder.encode(value, UTF8_ENCODING);
				}

				parameters.append(value);

				if (iterator.hasNext())
				{
					parameters.append('&');
				}
			}

			urlStr.append(parameters.toString());
			result = urlStr.toString();
		}

		return result;
	}

	public static String getURLParameter(final URL url, final String name)
	{
		return getURLParameter(url, name, true);
	}

	/**
	 * Returns the value of the first parameter with this exact, case-sensitive name, so later
	 * duplicates are ignored. Returns null when the name is absent.
	 */
	public static String getURLParameter(final URL url, final String name, boolean decode)
	{
		DRMUtilities.DEFENSE("url", url);
		DRMUtilities.DEFENSE("name", name);

		List<URLParameter> urlParameters = getParameters(url, decode);

		String result = null;

		for (URLParameter urlParameter : urlParameters)
		{
			if (urlParameter.getName().equals(name))
			{
				result = urlParameter.getValue();

				break;
			}
		}

		return result;
	}

	/**
	 * Decoding turns '+' into a space and %XX sequences into UTF-8 characters; malformed escapes
	 * make URLDecoder throw IllegalArgumentException.
	 */
	public static String urlDecode(final String string)
	{
		DRMUtilities.DEFENSE("string", string);

		String result = null;

		try
		{
			result = URLDecoder.decode(string, UTF8_ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Only '&', '<' and '>' are escaped, so ?a=1&b=2 becomes ?a=1&amp;b=2.
	 */
	public static String encodeForXML(final URL url)
	{
		DRMUtilities.DEFENSE("url", url);

		String result;
		String urlStr = url.toString();

		StringBuffer newURLStr = new StringBuffer();

		for (int i = 0; i < urlStr.length(); i++)
		{
			char c = urlStr.charAt(i);

			if (c == '&')
			{
				newURLStr.append("&amp;");
			}
			else if (c == '<')
			{
				newURLStr.append("&lt;");
			}
			else if (c == '>')
			{
				newURLStr.append("&gt;");
			}
			else
			{
				newURLStr.append(c);
			}
		}

		result = newURLStr.toString();

		return result;
	}

	public static List<URLParameter> getParameters(URL url)
	{
		return getParameters(url, true);
	}

	/**
	 * Parses only the query part; the fragment is not included. Parameters keep their query order,
	 * and repeated names each produce their own entry. With no query, the shared immutable empty
	 * list is returned, so callers must not add to it.
	 */
	public static List<URLParameter> getParameters(URL url, boolean decode)
	{
		DRMUtilities.DEFENSE("url", url);

		List<URLParameter> result;

		String query = url.getQuery();

		if (query == null)
		{
			result = Collections.emptyList();
		}
		else
		{
			result = new ArrayList<URLParameter>();

			// Split the string of &'s to get out the individual parameters
			String[] urlParameterPairs = query.split("&");

			for (int i = 0; i < urlParameterPairs.length; i++)
			{
				// Split the name/value string of the parameter into separate var's
				String[] urlParameterStr = urlParameterPairs[i].split("=", -1);
				// Get the parameter value and decode the characters

				String value;

				String s;

				// The limit -1 keeps a trailing empty piece, so "a=" gives ["a", ""]. A bare "a",
				// or "a=b=c" (three pieces), falls through to the empty value.
				if (urlParameterStr.length == 2)
				{
					value = urlParameterStr[1];
				}
				else
				{
					value = EMPTY_STRING;
				}

				if (decode)
				{
					s = urlDecode(urlParameterStr[0]);
				}
				else
				{
					s = urlParameterStr[0];
				}

				String v;

				if (decode)
				{
					v = urlDecode(value);
				}
				else
				{
					v = value;
				}

				result.add(new URLParameter(s, v));
			}
		}

		return result;
	}

	/**
	 * Keeps protocol, host, port and path and drops user info, query and fragment. A port of -1,
	 * meaning none given, stays absent in the result.
	 */
	public static URL getBaseURL(URL baseURL)
	{
		DRMUtilities.DEFENSE("baseURL", baseURL);

		URL result;

		try
		{
			result = new URL(baseURL.getProtocol(),
				baseURL.getHost(),
				baseURL.getPort(),
				baseURL.getPath());
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException("Invalid URL created from URL elements of: " + baseURL, e);
		}

		return result;
	}

	public static URL packURL(URL fullURL)
	{
		return packURL(DEFAULT_HEX_ENCODED_PARAMETER, fullURL);
	}

	public static URL packURL(String parameterName, URL fullURL)
	{
		List<URLParameter> parametersFromURL = getParameters(fullURL);
		URL rootURL = getBaseURL(fullURL);
		List<URLParameter> urlParameterList = new ArrayList<URLParameter>();
		urlParameterList.addAll(parametersFromURL);
		StringBuilder urlBuffer = new StringBuilder();

		for (Iterator<URLParameter> urlParameterIterator = urlParameterList.iterator(); urlParameterIterator.hasNext(); )
		{
			URLParameter urlParameter = urlParameterIterator.next();

			urlBuffer.append(urlParameter.getName());
			urlBuffer.append("=");
			urlBuffer.append(urlParameter.getValue());

			if (urlParameterIterator.hasNext())
			{
				urlBuffer.append("||");
			}
		}

		URL result;

		try
		{
			final byte[] urlBytes = urlBuffer.toString().getBytes("UTF-8");
			final String encodedURLBytes = new String(DRMUtilities.hex(urlBytes));

			result = createURL(rootURL, new URLParameter(parameterName, encodedURLBytes));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException("UTF-8 encoding not supported.", e);
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException("Invalid URL created from URL elements of: " + fullURL, e);
		}

		return result;
	}

	/**
	 * Reverses packURL's value: dehex, decode as UTF-8, split on "||", then split each piece on
	 * '='.
	 */
	public static List<URLParameter> unpack(String hexEncodedParameterArray)
	{
		try
		{
			List<URLParameter> urlParameters = new ArrayList<URLParameter>();

			byte[] byteArray = DRMUtilities.dehex(hexEncodedParameterArray);

			String[] nameValuePairs = new String(byteArray, "UTF-8").split("\\|\\|");

			for (String s : nameValuePairs)
			{
				String[] values = s.split("=");
				// A parameter packed with an empty value has no second element
				URLParameter urParameter = new URLParameter(values[0], values.length == 2 ? values[1] : EMPTY_STRING);
				urlParameters.add(urParameter);
			}

			return urlParameters;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException("UTF-8 encoding not supported.", e);
		}
	}

	public static URL stripQuery(URL urlWithQueryToBeRemoved) throws MalformedURLException
	{
		StringBuilder sb = new StringBuilder(urlWithQueryToBeRemoved.getProtocol());

		sb.append("://");

		sb.append(urlWithQueryToBeRemoved.getHost());

		if (urlWithQueryToBeRemoved.getPort() != -1)
		{
			sb.append(":").append(urlWithQueryToBeRemoved.getPort());
		}

		sb.append(urlWithQueryToBeRemoved.getPath());

		return new URL(sb.toString());
	}

	public static String convertToPath(final URI uri)
	{
		// Any URI that isHTTPScheme accepts is rejected. For every other URI the path is returned
		// in decoded form.
		if (DRMUtilities.isHTTPScheme(uri))
		{
			throw new DRMAgentException("Specified URI is not a file path: " + uri, DRMError.INVALID_PARAMETER);
		}

		return uri.getPath();
	}

	public static String convertToString(final URI uri)
	{
		return convertToString(uri, false);
	}

	public static String convertToString(final URI uri, final boolean skipQuery)
	{
		String result;

		if (!skipQuery)
		{
			result = uri.toString();
		}
		else
		{
			if (DRMUtilities.isHTTPScheme(uri))
			{
				StringBuilder sb = new StringBuilder(uri.getScheme());

				sb.append("://");

				sb.append(uri.getHost());

				if (uri.getPort() != -1)
				{
					sb.append(":").append(uri.getPort());
				}

				sb.append(uri.getPath());

				result = sb.toString();
			}
			else
			{
				result = uri.toString();
			}
		}

		return result;
	}

	/**
	 * A name/value pair that both DEFENSE checks at construction. equals and hashCode compare the
	 * name and the value.
	 */
	public static class URLParameter
	{
		private String _name;
		private String _value;

		public URLParameter(String name, String value)
		{
			DRMUtilities.DEFENSE("name", name);
			DRMUtilities.DEFENSE("value", value);

			_name = name;
			_value = value;
		}

		public String getName()
		{
			return _name;
		}

		public String getValue()
		{
			return _value;
		}

		/**
		 * Changes the value that equals and hashCode use, so an instance should not be changed
		 * while it sits in a hash-based collection.
		 */
		public void setValue(String value)
		{
			_value = value;
		}

		@Override
		public String toString()
		{
			return "URLParameter{" +
				"_name='" + _name + '\'' +
				", _value='" + _value + '\'' +
				'}';
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (!(o instanceof URLParameter))
			{
				return false;
			}

			URLParameter that = (URLParameter) o;

			if (_name != null ?
				!_name.equals(that._name) :
				that._name != null)
			{
				return false;
			}

			return !(_value != null ?
				!_value.equals(that._value) :
				that._value != null);
		}

		@Override
		public int hashCode()
		{
			int result = _name != null ? _name.hashCode() : 0;

			result = 31 * result + (_value != null ? _value.hashCode() : 0);

			return result;
		}
	}
}
