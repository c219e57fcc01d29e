/*
 * Parses a TTML subtitle document held in a byte range into a list of Subtitle objects, using a
 * namespace-aware XmlPullParser. parseSubtitles builds a PNG image map from the blobs and hands
 * the first blob to startParse. startParse walks the pull events and keeps parallel stacks of
 * parser state, interval, style, region and xml:space flag, pushing them at start tags and popping
 * them at end tags. Styles and regions declared under head are recorded by id, so body, div and p
 * elements can reference them. Each p, and each div with a background image, becomes a Subtitle
 * whose times come from the nearest timed ancestor, offset by relativeTime.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Region;
import com.obmelia.drmagent.v2.subtitles.Style;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.subtitles.TextFragment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TTMLParser
{

	/**
	 * Created on the first startParse and then shared by every instance; it is namespace-aware so
	 * getNamespace returns the URIs that isMatchingTag compares.
	 */
	private static XmlPullParserFactory _parserFactory = null;

	/**
	 * One entry per open recognized element, with START as the bottom sentinel; enterState checks
	 * the top against the allowed parent states before pushing.
	 */
	private Stack<ParserState> parserStateStack = new Stack<ParserState>();
	/**
	 * One entry per open element; untimed elements push UNDEFINED_INTERVAL, which
	 * getCurrentInterval and processForInterval skip over.
	 */
	private Stack<Interval> intervalStack = new Stack<Interval>();
	/**
	 * Pushed when region, body, div and p start; the end tags of body, div and p pop it.
	 */
	private Stack<Region> regionStack = new Stack<Region>();
	private Stack<Style> styleStack = new Stack<Style>();

	/**
	 * Copied into the name of every Subtitle this parser creates.
	 */
	private String textTrackName;

	/**
	 * Set when a br or span starts, and cleared by the next non-whitespace text event, so only
	 * that one fragment is flagged.
	 */
	private boolean _textHasBR;
	private boolean _textHasSpan;

	/**
	 * Filled from style elements under styling, keyed by xml:id; looked up by the style attribute
	 * in processForStyle.
	 */
	private Map<String, Style> styles = new HashMap<String, Style>();
	/**
	 * Filled from region elements under layout, keyed by xml:id; looked up by the region attribute
	 * in setupRegion and processForStyle.
	 */
	private Map<String, Region> regions = new HashMap<String, Region>();

	/**
	 * Millisecond offset added to every time that has no timed parent.
	 */
	private long relativeTime = 0;
	/**
	 * Recomputed at each handled start tag: true when that element is in the effective main
	 * namespace.
	 */
	private boolean _defaultNamespaceTTML = false;
	/**
	 * Groups: 1 hours, 2 minutes, 3 seconds, 4 separator '.' or ':', 5 fraction digits or frame
	 * count.
	 */
	public static final Pattern TIMESTAMP_PATTERN = Pattern
			.compile("(\\d+):(\\d+):(\\d+)(?:(\\.|:)([\\d\\.]+))?");

	private static String TAG = TTMLParser.class.getSimpleName();

	/**
	 * Same order as the multipliers array in parseTimeStamp; a unit's index selects its
	 * multiplier.
	 */
	static final String[] metrics = { "h", "m", "s", "ms", "f", "t" };

	/**
	 * Sentinels are compared by identity, so only these exact instances mean "undefined"; an
	 * equal-valued Interval does not.
	 */
	private static final Interval UNDEFINED_INTERVAL = new Interval(
			(long) -1, (long) -1);
	private static final Region UNDEFINED_REGION = new Region();
	private static final Style UNDEFINED_STYLE = new Style();

	/**
	 * Replaced at each startParse; enterState reads its line and column for error messages.
	 */
	public XmlPullParser _parser;

	/**
	 * Overwritten on the first start tag of every parse, so a value set through setLegacyMode does
	 * not survive into parsing.
	 */
	private boolean _legacyMode = false;

	/**
	 * The legacy main and styling pair is chosen when the root element is in this namespace.
	 */
	private static final String TTML_MAIN_NAMESPACE_LEGACY = "http://www.w3.org/2006/10/ttaf1";

	private static final String TTML_STYLING_NAMESPACE_LEGACY = "http://www.w3.org/2006/10/ttaf1#styling";

	private static final String TTML_MAIN_NAMESPACE = "http://www.w3.org/ns/ttml";

	private static final String TTML_STYLING_NAMESPACE = "http://www.w3.org/ns/ttml#styling";

	/**
	 * Namespace of xml:id and xml:space.
	 */
	private static final String DEFAULT_XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	/**
	 * Namespace of the backgroundImage attribute that marks image subtitles on div.
	 */
	private static final String SMPTE_TT_NAMESPACE = "http://www.smpte-ra.org/schemas/2052-1/2010/smpte-tt";

	/**
	 * Set when a style element is found inside a region.
	 */
	boolean _mergingRegion = false;

	/**
	 * Reset to the current namespaces at each startParse, and switched to the legacy pair by the
	 * root element.
	 */
	private String _effectiveTTMLMainNamespace = TTML_MAIN_NAMESPACE;

	private String _effectiveTTMLStyleNamespace = TTML_STYLING_NAMESPACE;

	public static List<Subtitle> parseSubtitles(final String name,
			final List<TTMLExtractor.TTMLBlob> ttmlBlobs, final long timeStampOffset,
			final boolean discardable)
	{
		try
		{
			// With no blobs the immutable empty list is returned and no parser is created.
			List<Subtitle> subtitles = Collections.emptyList();
			if (ttmlBlobs.size() >= 1)
			{
				// Every blob is scanned for images, but only the first blob is parsed as TTML
				// below.
				final Map<String, byte[]> imageMap = createImageMap(ttmlBlobs);

				final TTMLParser ttmlParser = new TTMLParser();
				ttmlParser.relativeTime = timeStampOffset;
				ttmlParser.textTrackName = name;

				final TTMLExtractor.TTMLBlob ttmlBlob = ttmlBlobs.get(0);
				subtitles = ttmlParser.startParse(ttmlBlob.bytes,
						ttmlBlob.offset, ttmlBlob.length, imageMap,
						discardable);
			}

			return subtitles;
		}
		catch (final DRMAgentException e)
		{
			throw e;
		}
		catch (final Exception e)
		{
			throw new DRMAgentException("Error while parsing subtitles: "
					+ e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
		}
	}

	private static Map<String, byte[]> createImageMap(
			final List<TTMLExtractor.TTMLBlob> ttmlBlobs)
	{
		final Map<String, byte[]> imageMap;
		// A single blob can only be the document itself, so no images are collected.
		if (ttmlBlobs.size() == 1)
		{
			imageMap = Collections.emptyMap();
		}
		else
		{
			imageMap = new HashMap<String, byte[]>();
			for (final TTMLExtractor.TTMLBlob ttmlBlob : ttmlBlobs)
				if (ttmlBlob.type == TTMLExtractor.TTMLBlobType.IMAGE_PNG)
				{
					// Each PNG slice is copied into its own array keyed by imageURN; with a
					// duplicate URN the later blob replaces the earlier one.
					final byte[] bytes = new byte[ttmlBlob.length];
					System.arraycopy(ttmlBlob.bytes, ttmlBlob.offset, bytes, 0,
							ttmlBlob.length);
					imageMap.put(ttmlBlob.imageURN, bytes);
				}
		}
		return imageMap;
	}

	private static long parseTimeStamp(final String timeStampString)
	{
		DRMUtilities.v(TAG, "Parsing timestamp: %s", timeStampString);
		long res = 0;
		// A trailing digit selects clock-time form ("00:00:01.5"); a trailing letter selects
		// offset form ("1.5s", "250ms"). A digit-ending string that fails the pattern yields 0.
		final boolean clockTimeFormat = Character.isDigit(timeStampString
				.charAt(timeStampString.length() - 1));
		if (clockTimeFormat)
		{
			final Matcher matcher = TIMESTAMP_PATTERN.matcher(timeStampString);
			if (matcher.matches())
			{
				// Whole units are converted to milliseconds: "01:02:03" gives 3600000 + 120000 +
				// 3000 = 3723000.
				res += Integer.valueOf(matcher.group(1)) * 60 * 60 * 1000;
				res += Integer.valueOf(matcher.group(2)) * 60 * 1000;
				res += Integer.valueOf(matcher.group(3)) * 1000;

				// the fraction part is optional
				if (":".equals(matcher.group(4)))
				{
					// A ':' separator means a frame count, 33 ms each: "00:00:01:12" gives 1000 +
					// 396 = 1396. The compound assignment truncates the double to long.
					res += 33 * Double.valueOf(matcher.group(5));
				}
				else if (matcher.group(5) != null)
				{
					// Prefixing "0." turns the digits into a fraction of a second: "00:00:01.5"
					// gives 1000 + 500 = 1500.
					res += 1000 * Double.valueOf("0." + matcher.group(5));
				}
			}
		}
		else
		{
			// one multiplier per entry in metrics, converting to milliseconds
			final double[] multipliers = { 3.6E06, 60000.0, 1000.0, 1.0,
					33.333333333333336, 0.0001 };
			// All characters but the last are the number, unless the second-to-last is 'm', which
			// makes the unit the two letters "ms": "250ms" gives number "250" and unit "ms", while
			// "2m" gives "2" and "m".
			int timeCountLen = timeStampString.length() - 1;
			if (timeStampString.charAt(timeStampString.length() - 2) == 'm')
				timeCountLen--;
			final double offset = Double.valueOf(timeStampString.substring(0,
					timeCountLen));
			final String metric = timeStampString.substring(timeCountLen);
			int i;
			for (i = 0; i < metrics.length; i++)
				if (metrics[i].equals(metric))
					break;
			// An unknown unit is logged and yields 0 instead of throwing.
			if (i == metrics.length)
			{
				DRMUtilities.e(TAG, "Invalid metric in subtitle timestamp: "
						+ metric);
				return 0l;
			}
			// The cast truncates: "1.5s" gives 1000.0 * 1.5 = 1500, and "2m" gives 120000.
			res = (long) (multipliers[i] * offset);
		}
		DRMUtilities.v(TAG, "Timestamp parsing complete: %d", res);
		return res;
	}

	public Interval getCurrentInterval()
	{
		if (intervalStack.isEmpty())
		{
		}

		// Returns the nearest defined interval from the top of the stack down; if every entry is
		// UNDEFINED_INTERVAL, including the sentinel startParse pushes, parsing fails with
		// MEDIA_DESCRIPTOR_PARSE_ERROR.
		Interval peek = intervalStack.peek();
		if (peek == UNDEFINED_INTERVAL)
		{
			for (int x = intervalStack.size(); x > 0; x--)
			{
				peek = intervalStack.get(x - 1);
				if (peek != UNDEFINED_INTERVAL)
				{
					return peek;
				}
			}
			throw new DRMAgentException("Unable to extract interval for current tag", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
		}
		return peek;
	}

	public void setLegacyMode(final boolean legacyMode)
	{
		this._legacyMode = legacyMode;
	}

	public List<Subtitle> startParse(final byte[] bytes, final int offset,
			final int length, final Map<String, byte[]> imageMap,
			final boolean discardable)
	{
		try
		{
			// The detected encoding is passed to setInput, so the parser does not have to guess
			// it.
			final String encoding = DRMUtilities.resolveEncodingAsString(bytes);

			final InputStream is = new ByteArrayInputStream(bytes, offset,
					length);
			String tagName = null;
			boolean processingUnhandled = false;
			int processingUnhandledCount = 0;
			if (_parserFactory == null)
			{
				_parserFactory = XmlPullParserFactory.newInstance();
				_parserFactory.setNamespaceAware(true);
			}
			_parser = _parserFactory.newPullParser();
			_parser.setInput(new BufferedInputStream(is), encoding);
			int eventType = _parser.getEventType();
			Subtitle currentSubtitle = null;
			List<Subtitle> subtitles = new ArrayList<Subtitle>();
			boolean versionDetected = false;
			// Reset so that a legacy namespace chosen in an earlier parse does not carry over.
			_effectiveTTMLMainNamespace = TTML_MAIN_NAMESPACE;
			_effectiveTTMLStyleNamespace = TTML_STYLING_NAMESPACE;
			boolean docLevelPreserveSpace = false;
			final Stack<Boolean> preserveSpaceStack = new Stack<Boolean>();

			// Sentinels at the bottom of each stack let the root element peek at a parent; tt is
			// accepted only directly above START.
			preserveSpaceStack.push(false);

			intervalStack.push(UNDEFINED_INTERVAL);
			regionStack.push(UNDEFINED_REGION);
			styleStack.push(UNDEFINED_STYLE);
			parserStateStack.push(ParserState.START);

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:

					tagName = _parser.getName();
					final String namespace = _parser.getNamespace();
					// Only the first start tag, the root, decides between the legacy and current
					// TTML namespaces.
					if (!versionDetected)
					{
						_legacyMode = TTML_MAIN_NAMESPACE_LEGACY
								.equals(namespace);
						if (_legacyMode)
						{
							_effectiveTTMLMainNamespace = TTML_MAIN_NAMESPACE_LEGACY;
							_effectiveTTMLStyleNamespace = TTML_STYLING_NAMESPACE_LEGACY;
						}

						versionDetected = true;
					}
					if (!processingUnhandled)
					{
						final String defaultNamespace = _parser.getNamespace();
						_defaultNamespaceTTML = _effectiveTTMLMainNamespace
								.equals(defaultNamespace);

						// Each recognized element pushes its own xml:space flag; preserve, once
						// set, stays set for all descendants because isPreserveSpace ORs with the
						// parent value.
						preserveSpaceStack.push(isPreserveSpace(_parser,
								preserveSpaceStack.peek()));

						// handle interval timing info
						final Interval interval = processForInterval(_parser,
								intervalStack);
						// Pushed for every element not being skipped, timed or not, so the END_TAG
						// branch can pop it unconditionally.
						intervalStack.push(interval);

						// handle all style information
						final Style style = processForStyle(_parser);
						// Computed before the tag is identified, so style and region attributes
						// take effect on every element, and the style element itself reuses this
						// result.
						styleStack.push(style);

						// Both the local name and the namespace must match, so TTML-named elements
						// in any other namespace fall through to the unrecognized branch.
						if (isMatchingTag(tagName, namespace, "tt",
								_effectiveTTMLMainNamespace))
						{
							enterState(ParserState.TT, ParserState.START);
							docLevelPreserveSpace = isPreserveSpace(_parser,
									docLevelPreserveSpace);
						}
						else if (isMatchingTag(tagName, namespace, "head",
								_effectiveTTMLMainNamespace))
						{
							enterState(ParserState.HEAD, ParserState.TT);
						}
						else if (isMatchingTag(tagName, namespace, "styling",
								_effectiveTTMLMainNamespace))
						{
							enterState(ParserState.STYLING, ParserState.HEAD);
						}
						else if (isMatchingTag(tagName, namespace, "style",
								_effectiveTTMLMainNamespace))
						{
							// Read before enterState pushes STYLE, to learn whether this style is
							// a styling definition or is nested in a region.
							final ParserState oldState = parserStateStack
									.peek();
							enterState(ParserState.STYLE, ParserState.STYLING,
									ParserState.REGION);
							switch (oldState)
							{
							case STYLING:
							{
								// Registered by xml:id; a later style with the same id replaces
								// the earlier one.
								styles.put(style.mId, style);
								break;
							}
							case REGION:

								// A style nested in region is applied to that region's style,
								// which is the top of regionStack pushed by the region element.
								regionStack.peek().mStyle.apply(style);
								_mergingRegion = true;
								break;
							default:
								throw new IllegalStateException(
										"Unhandled state: " + oldState);
							}
						}
						else if (isMatchingTag(tagName, namespace, "layout",
								_effectiveTTMLMainNamespace))
						{
							enterState(ParserState.LAYOUT, ParserState.HEAD);
						}
						else if (isMatchingTag(tagName, namespace, "region",
								_effectiveTTMLMainNamespace))
						{
							Region currentRegion;
							enterState(ParserState.REGION, ParserState.LAYOUT);

							// Layout regions start without a parent region and are registered by
							// xml:id for later region attributes.
							currentRegion = createRegion(_parser, null);
							regionStack.push(currentRegion);
							regions.put(currentRegion.mId, currentRegion);
						}
						else if (isMatchingTag(tagName, namespace, "body",
								_effectiveTTMLMainNamespace))
						{
							Region currentRegion;
							enterState(ParserState.BODY, ParserState.TT);
							isPreserveSpace(_parser, docLevelPreserveSpace);
							// The body region inherits from the enclosing region or from a region
							// named in its region attribute.
							currentRegion = setupRegion(_parser);
							regionStack.push(currentRegion);
						}
						else if (isMatchingTag(tagName, namespace, "div",
								_effectiveTTMLMainNamespace))
						{
							Region currentRegion;
							enterState(ParserState.DIV, ParserState.BODY,
									ParserState.DIV);
							isPreserveSpace(_parser, docLevelPreserveSpace);

							// handle image

							final String imageURN = getAttributeValue(_parser,
									"backgroundImage", SMPTE_TT_NAMESPACE);
							if (imageURN != null)
							{
								currentSubtitle = new Subtitle();
								currentSubtitle.setDiscardable(discardable);
								currentSubtitle.setName(textTrackName);
								currentSubtitle.setInterval(getCurrentInterval());
								currentSubtitle.setStyle(styleStack.peek());
								currentSubtitle.setImage(imageMap.get(imageURN));
							}
							currentRegion = setupRegion(_parser);
							regionStack.push(currentRegion);
						}
						else if (isMatchingTag(tagName, namespace, "p",
								_effectiveTTMLMainNamespace))
						{
							Region currentRegion;
							enterState(ParserState.P, ParserState.DIV);
							// Starts the text subtitle that TEXT events fill; its interval comes
							// from the nearest timed ancestor.
							currentSubtitle = new Subtitle();
							currentSubtitle.setDiscardable(discardable);
							currentSubtitle.setName(textTrackName);
							currentSubtitle.setInterval(getCurrentInterval());
							currentSubtitle.setStyle(styleStack.peek());
							currentRegion = setupRegion(_parser);
							regionStack.push(currentRegion);
						}
						else if (isMatchingTag(tagName, namespace, "span",
								_effectiveTTMLMainNamespace))
						{
							enterState(ParserState.SPAN, ParserState.P);
							_textHasSpan = true;
						}
						else if (isMatchingTag(tagName, namespace, "br",
								_effectiveTTMLMainNamespace))
						{
							enterState(ParserState.BR, ParserState.P,
									ParserState.SPAN);
							_textHasBR = true;
						}
						else
						{
							DRMUtilities
									.w(TAG,
											"Unrecognized element, "
													+ "will ignore content: "
													+ tagName);
							// Skipping starts here: interval, style and xml:space were already
							// pushed for this element, but no parser state or region, so leaving
							// it must pop exactly those three.
							processingUnhandled = true;
							processingUnhandledCount = 1;
						}
					}
					else
					{
						DRMUtilities.w(TAG,
								"Currently in an unrecognized element, "
										+ "will ignore child content: "
										+ tagName);
						// Nested elements inside a skipped one push nothing; only the depth
						// counter grows.
						processingUnhandledCount++;
					}
					break;
				case XmlPullParser.END_TAG:
					if (!processingUnhandled)
					{
						// Recognized elements always pushed one interval, style, parser state and
						// xml:space entry, so all four are popped together.
						intervalStack.pop();
						styleStack.pop();

						final ParserState parserState = parserStateStack.pop();
						preserveSpaceStack.pop();

						switch (parserState)
						{
						case BODY:
							// Only body, div and p pushed a region in the START_TAG branch, so
							// only they pop one here.
							regionStack.pop();
							break;
						case DIV:
							regionStack.pop();
							// Adds the image subtitle created when this div started; divs without
							// a background image have none.
							if (currentSubtitle != null)
							{
								subtitles.add(currentSubtitle);
								currentSubtitle = null;
							}
							break;
						case P:
							if (currentSubtitle != null)
							{
								if (!currentSubtitle.getTextFragments()
										.isEmpty())
								{

									if (!subtitles.isEmpty())
									{
										final Subtitle previousSubtitle = subtitles
												.get(subtitles.size() - 1);
										// Identity comparison: p elements without their own timing
										// get the same Interval object from getCurrentInterval, so
										// consecutive untimed p elements under one timed div merge
										// into one subtitle. Example: a div with begin 1s and end
										// 2s holding two untimed p elements yields one subtitle
										// with both texts; blank fragments are dropped in the
										// merge.
										if (currentSubtitle.getInterval() == previousSubtitle
												.getInterval())
										{
											for (int textIndex = 0; textIndex < currentSubtitle
													.getTextFragments().size(); textIndex++)
											{
												if (!currentSubtitle
														.getTextFragments()
														.get(textIndex)
														.getText().trim()
														.isEmpty())
												{
													previousSubtitle
															.addTextFragment(currentSubtitle
																	.getTextFragments()
																	.get(textIndex));
												}
											}
											subtitles.set(
													subtitles.size() - 1,
													previousSubtitle);

										}
										else
											subtitles.add(currentSubtitle);
									}
									else
									{
										subtitles.add(currentSubtitle);
									}
									currentSubtitle = null;
								}
							}
							currentSubtitle = null;
							regionStack.pop();
							break;
						default:
							break;
						}
					}
					else
					{
						DRMUtilities.w(TAG, "Leaving unrecognized element: "
								+ tagName + "(" + processingUnhandledCount + ")");
						// Each end tag inside skipped content lowers the depth; at zero the
						// skipped element itself has closed, so its three pushed entries are
						// removed and normal handling resumes.
						processingUnhandledCount--;
						if (processingUnhandledCount == 0)
						{
							processingUnhandled = false;
							intervalStack.pop();
							styleStack.pop();
							preserveSpaceStack.pop();
						}
					}
					break;
				case XmlPullParser.TEXT:
					if (!processingUnhandled)
					{
						// Whitespace-only text is ignored and leaves the br and span flags set for
						// the next real text.
						if (!_parser.isWhitespace())
						{
							final String text = _parser.getText();
							// Text is attached with the innermost element's style, and the flags
							// are then cleared so only this fragment is marked as following a br
							// or span.
							processText(currentSubtitle, styleStack.peek(),
									text, _textHasBR, _textHasSpan,
									preserveSpaceStack.peek());
							_textHasBR = false;
							_textHasSpan = false;
						}
					}
					break;
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_DOCUMENT:
				case XmlPullParser.IGNORABLE_WHITESPACE:
				case XmlPullParser.ENTITY_REF:
				case XmlPullParser.COMMENT:
				case XmlPullParser.CDSECT:
				case XmlPullParser.DOCDECL:
				case XmlPullParser.PROCESSING_INSTRUCTION:
					break;
				}
				eventType = _parser.next();
			}
			return subtitles;
		}
		catch (final DRMAgentException e)
		{
			throw e;
		}
		catch (final Exception e)
		{
			throw new DRMAgentException("Error while parsing subtitles: "
					+ e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
		}
	}

	/**
	 * Runs of two or more spaces become one space; single spaces, tabs and newlines are left
	 * alone.
	 */
	private static String removeInsignificantSpaces(final String textToProcess)
	{
		// collapse runs of two or more spaces into a single space
		return textToProcess.replaceAll("  +", " ");
	}

	private static void processText(final Subtitle currentSubtitle,
			final Style style, final String text, final boolean textHasBreak,
			final boolean textHasSpan, final boolean preserveSpace)
	{
		String textToProcess;

		// One leading newline is dropped, so text that starts on the line after its opening tag
		// does not begin with an empty line.
		if (text.startsWith("\n"))
			textToProcess = text.substring(1);
		else
			textToProcess = text;

		final boolean previousPreserveSpaceValue = preserveSpace;

		if (previousPreserveSpaceValue == false)
			textToProcess = removeInsignificantSpaces(textToProcess);

		// The first piece becomes the head fragment carrying the break and span flags; each later
		// non-blank piece becomes a child fragment marked as a new line. Example without preserve:
		// "Hello\n   world" becomes "Hello\n world", giving head "Hello" and child " world".
		final String[] textFragments = textToProcess.split("\n");
		final TextFragment textFragment = new TextFragment(textFragments[0]);
		textFragment.setPreserveSpace(preserveSpace);
		// A preceding br sets both the new-line and the break flag on the head fragment.
		textFragment.setNewLine(textHasBreak);
		textFragment.setStyle(style);
		textFragment.setBreak(textHasBreak);
		textFragment.setSpan(textHasSpan);
		if (textFragments.length > 1)
		{
			for (int i = 1; i < textFragments.length; i++)
			{
				final String subTextFragmentText = textFragments[i];
				if (!subTextFragmentText.trim().isEmpty())
				{
					final TextFragment subTextFragment = new TextFragment(
							subTextFragmentText);
					subTextFragment.setNewLine(true);
					subTextFragment.setPreserveSpace(preserveSpace);
					textFragment.addTextFragment(subTextFragment);
				}
			}
		}
		currentSubtitle.addTextFragment(textFragment);
	}

	private Region setupRegion(final XmlPullParser parser)
	{
		Region region = null;

		// The enclosing region is used as the parent unless it is the sentinel; a region attribute
		// replaces it, and an unknown id gives null, so the new region starts from an empty style.
		if (regionStack.peek() != UNDEFINED_REGION)
			region = regionStack.peek();

		final String regionId = getAttributeValue(parser, "region",
				_effectiveTTMLMainNamespace);
		if (regionId != null)
			region = regions.get(regionId);

		return createRegion(parser, region);
	}

	private Style processForStyle(final XmlPullParser parser)
	{
		// handle region
		Style style = null;
		Style parentStyle = null;

		Region region;
		final String regionId = getAttributeValue(parser, "region",
				_effectiveTTMLMainNamespace);
		if (regionId != null)
		{
			// A referenced region contributes its style as the first parent; an unknown region id
			// contributes nothing.
			region = regions.get(regionId);
			if (region != null)
				parentStyle = region.mStyle;
		}

		// inherit the style of the enclosing element
		if (styleStack.peek() != UNDEFINED_STYLE)
		{
			// By default the enclosing element's style is inherited.
			style = styleStack.peek();
		}

		// handle referenced style
		final String id = getAttributeValue(parser, "style",
				_effectiveTTMLMainNamespace);
		if (id != null)
		{
			// A style attribute replaces the inherited style rather than adding to it; an unknown
			// id gives null, so neither is applied.
			style = styles.get(id);
		}

		// Parents are applied in order, region style first, then inherited or referenced style,
		// then this element's own attributes. Example: p region="r1" style="s1" applies r1's
		// style, then s1, then p's styling attributes.
		return createStyle(parser, parentStyle, style);
	}

	private Region createRegion(final XmlPullParser parser,
			final Region regionParent)
	{
		final Region region = new Region();

		if (regionParent != null)
		{
			// Copies the parent region; the style copied here is replaced below.
			region.apply(regionParent);
		}
		else
		{
			region.mStyle = new Style();
		}

		final String id = getAttributeValue(parser, "id", DEFAULT_XML_NAMESPACE);
		region.mId = id;

		// The region's style is recomputed from its own attributes, its region attribute and the
		// style of the enclosing element.
		region.mStyle = processForStyle(parser);
		return region;
	}

	private Style createStyle(final XmlPullParser parser,
			final Style... parentStyles)
	{
		final Style newStyle = new Style();
		return processStyleInformation(parser, newStyle, parentStyles);
	}

	private Style processStyleInformation(final XmlPullParser parser,
			final Style newStyle, final Style... parentStyles)
	{
		if (parentStyles != null)
		{
			// Parents are applied in array order and null entries are skipped.
			for (final Style parentStyle : parentStyles)
			{
				if (parentStyle != null)
				{
					newStyle.apply(parentStyle);
				}
			}
		}

		// Set on every style, so the id is null when the element has no xml:id.
		newStyle.mId = getAttributeValue(parser, "id", DEFAULT_XML_NAMESPACE);

		String styleString;

		styleString = getAttributeValue(parser, "backgroundColor",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mBackgroundColor = styleString;

		styleString = getAttributeValue(parser, "color",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mColor = styleString;

		styleString = getAttributeValue(parser, "fontFamily",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mFontFamily = styleString;

		styleString = getAttributeValue(parser, "fontSize",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mFontSize = styleString;

		styleString = getAttributeValue(parser, "fontStyle",
				_effectiveTTMLStyleNamespace);
		// Enum attributes are upper-cased before valueOf, e.g. "italic" becomes ITALIC; an
		// unrecognized value throws IllegalArgumentException, which startParse wraps as a parse
		// error.
		if (styleString != null)
			newStyle.mFontStyle = Style.FontStyle
					.valueOf(styleString.toUpperCase());

		styleString = getAttributeValue(parser, "fontWeight",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mFontWeight = Style.FontWeight.valueOf(styleString
					.toUpperCase());

		styleString = getAttributeValue(parser, "textDecoration",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
		{
			// The value is split on the literal "||", e.g. "underline||overline" gives two
			// entries, each trimmed before conversion.
			final String[] splitTextDecoration = styleString.split("\\|\\|");
			final List<Style.TextDecoration> textDecorations = new ArrayList<Style.TextDecoration>();
			for (final String s : splitTextDecoration)
			{
				final Style.TextDecoration textDecorationType = Style.TextDecoration
						.fromString(s.trim());
				textDecorations.add(textDecorationType);
			}
			newStyle.mTextDecoration = textDecorations;
		}

		styleString = getAttributeValue(parser, "zIndex",
				_effectiveTTMLStyleNamespace);
		// A non-integer zIndex throws NumberFormatException, wrapped by startParse like other
		// failures.
		if (styleString != null)
			newStyle.mZIndex = Integer.parseInt(styleString);

		styleString = getAttributeValue(parser, "textAlign",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mTextAlign = Style.TextAlign.valueOf(styleString
					.toUpperCase());

		styleString = getAttributeValue(parser, "displayAlign",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mDisplayAlign = Style.DisplayAlign.valueOf(styleString
					.toUpperCase());

		styleString = getAttributeValue(parser, "showBackground",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mShowBackground = Style.ShowBackground
					.fromString(styleString);

		styleString = getAttributeValue(parser, "origin",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mOrigin = styleString;

		styleString = getAttributeValue(parser, "extent",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mExtent = styleString;

		styleString = getAttributeValue(parser, "textOutline",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mTextOutline = styleString;

		styleString = getAttributeValue(parser, "visibility",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mVisibility = Style.Visibility.valueOf(styleString
					.toUpperCase());

		styleString = getAttributeValue(parser, "opacity",
				_effectiveTTMLStyleNamespace);
		// Parsed as a float, e.g. "0.5"; malformed values abort the parse through startParse's
		// wrapper.
		if (styleString != null)
			newStyle.mOpacity = Float.parseFloat(styleString);

		styleString = getAttributeValue(parser, "wrapOption",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mWrapOption = Style.WrapOption.fromString(styleString);

		styleString = getAttributeValue(parser, "padding",
				_effectiveTTMLStyleNamespace);
		if (styleString != null)
			newStyle.mPadding = styleString;

		return newStyle;
	}

	// ////////////////////////////
	// /// UTILITY FUNCTIONS
	// ////////////////////////////

	/***
	 * returns the value of the attribute, assuming that the attribute can be
	 * defined in any of the namespaces specified, falling back to the
	 * attribute without a namespace
	 */
	private static String getAttributeValue(final XmlPullParser parser,
			final String attributeName, final String... namespaces)
	{
		String attributeValue;
		if (namespaces == null || namespaces.length == 0)
		{
			parser.getAttributeValue("", attributeName);
		}
		else
		{
			// The first namespace in which the attribute is present wins.
			for (final String namespace : namespaces)
			{
				attributeValue = parser.getAttributeValue(namespace,
						attributeName);
				if (attributeValue != null)
					return attributeValue;
			}
		}
		// Falls back to the attribute with no namespace, so an unqualified begin or style
		// attribute is also accepted.
		attributeValue = parser.getAttributeValue("", attributeName);
		return attributeValue;
	}

	/**
	 * Computes an element's interval relative to the enclosing element's start, which already
	 * includes relativeTime, or to relativeTime when there is no enclosing interval.
	 * If dur is present, end is ignored. Example: relativeTime 0, parent begins at 2000,
	 * begin="1s" dur="2s" gives [3000, 5000].
	 */
	private Interval processForInterval(final XmlPullParser parser,
			final Stack<Interval> intervalStack)
	{
		Interval interval = UNDEFINED_INTERVAL;

		// Without a defined interval on top of the stack, times are measured from relativeTime.
		// Only the immediate top entry is consulted.
		long relativeStartTime = relativeTime;

		if (!intervalStack.isEmpty()
				&& intervalStack.peek() != UNDEFINED_INTERVAL)
		{
			final Interval stackedInterval = intervalStack.peek();
			relativeStartTime = stackedInterval.getStart();
		}

		Long beginTime = null;

		// begin time is the enclosing start time if begin is not set
		final String begin = getAttributeValue(parser, "begin",
				_effectiveTTMLMainNamespace);
		// Without begin, the element starts where its enclosing interval starts.
		if (begin == null)
		{
			beginTime = relativeStartTime;
		}
		else
		{
			final long millis = parseTimeStamp(begin);
			beginTime = millis + relativeStartTime;
		}

		// determine end time
		Long endTime = null;

		// if duration exists, will be added to begin time
		final String duration = getAttributeValue(parser, "dur",
				_effectiveTTMLMainNamespace);
		if (duration != null)
		{
			// add it to begin time
			final long millis = parseTimeStamp(duration);
			// dur takes precedence over end: begin="1s" dur="2s" under a parent starting at 2000
			// gives end 3000 + 2000 = 5000.
			endTime = millis + beginTime;
		}
		// if duration doesn't exist, but end does, end is set directly
		else
		{
			final String end = getAttributeValue(parser, "end",
					_effectiveTTMLMainNamespace);
			if (end != null)
			{
				final long millis = parseTimeStamp(end);
				// end is measured from the enclosing start, not from begin: parent at 2000 with
				// begin="1s" end="3s" gives [3000, 5000].
				endTime = millis + relativeStartTime;
			}
		}

		// beginTime is always set, so an interval is created only when dur or end is present; an
		// element with just begin pushes UNDEFINED_INTERVAL.
		if (beginTime != null && endTime != null)
		{
			interval = new Interval(beginTime, endTime);
		}

		return interval;
	}

	/**
	 * Returns true when the parent already preserves or this element has xml:space="preserve";
	 * xml:space="default" cannot turn off an inherited preserve.
	 */
	private static boolean isPreserveSpace(final XmlPullParser parser,
			final boolean defaultPreserveSpace)
	{
		final String spaceValue = parser.getAttributeValue(
				DEFAULT_XML_NAMESPACE, "space");
		return defaultPreserveSpace || "preserve".equals(spaceValue);
	}

	/**
	 * Enters the specified parser state, ensuring that the parser is currently
	 * in one of the states specified in expectedStates.
	 * 
	 * If the parser is not in any of the expected states, an appropriate
	 * DRMAgentException is thrown and parsing aborted.
	 * 
	 * The function does not validate the name of the tag matches the parser
	 * state.
	 */
	private void enterState(final ParserState newState,
			final ParserState... expectedStates)
	{
		final ParserState currentState = parserStateStack.peek();
		boolean validState = false;
		for (final ParserState sn : expectedStates)
		{
			// The current state must equal at least one of the expected states; with no expected
			// states the call always throws.
			validState |= (currentState == sn);
		}
		if (!validState)
			throw new DRMAgentException(
					"Invalid parser state: "
							+ parserStateStack.peek()
							+ " expected one of "
							+ Arrays.asList(expectedStates)
							+ " ("
							+ _parser.getLineNumber()
							+ "@"
							+ _parser.getColumnNumber()
							+ ")",
					DRMError.INVALID_STATE);
		parserStateStack.push(newState);
	}

	/**
	 * With namespace processing on, getNamespace returns "" for elements without a namespace, so
	 * such elements never match a TTML tag.
	 */
	private static boolean isMatchingTag(final String tag,
			final String namespace, final String expectedTag,
			final String expectedNamespace)
	{
		return tag.equals(expectedTag) && namespace.equals(expectedNamespace);
	}

	/**
	 * Parser states used while parsing TTML data.
	 */
	private enum ParserState
	{
		/**
		 * Each recognized element pushes one of these through enterState; START is the sentinel
		 * pushed by startParse.
		 */
		START, TT, HEAD, STYLING, STYLE, BODY, DIV, TEXT, REGION, LAYOUT, BR, SPAN, P
	}

}
