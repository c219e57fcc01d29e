/*
 * Thin wrapper over one private SharedPreferences file named after CDApplication plus
 * "_APP_CACHE". Every save commits at once, and integer lists are stored as a bracketed,
 * comma-separated string.
 */
package app.tordavia.shared.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.tordavia.shared.CDApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsHelper
{
	protected static final String	SHARED_PREF_APP_CACHE	= CDApplication.class.getSimpleName() + "_APP_CACHE";
	protected SharedPreferences		mPreferences;


	public SettingsHelper(Context context)
	{
		mPreferences = context.getSharedPreferences(SHARED_PREF_APP_CACHE, Context.MODE_PRIVATE);
	}

	public String loadString(String key, String defaultValue)
	{
		return mPreferences.getString(key, defaultValue);
	}

	public Integer loadInteger(String key, Integer defaultValue)
	{

		// getInt takes a primitive, so a null defaultValue throws NullPointerException when
		// unboxed.
		return mPreferences.getInt(key, defaultValue);
	}

	public List<Integer> loadIntegerList(String key)
	{
		// A missing key reads as "[]", which becomes an empty list.
		String array = mPreferences.getString(key, "[]");
		return deserializeIntegerList(array);
	}

	public Boolean loadBoolean(String key)
	{
		// Returns null when the key is absent, so callers can tell an unset value from false.
		return mPreferences.contains(key) ? mPreferences.getBoolean(key, false) : null;
	}

	public void save(String key, String value)
	{
		// commit writes synchronously, and its success result is discarded.
		mPreferences.edit().putString(key, value).commit();
	}

	public void save(String key, Integer value)
	{
		mPreferences.edit().putInt(key, value).commit();
	}

	public void save(String key, List<Integer> values)
	{
		mPreferences.edit().putString(key, serialize(values)).commit();
	}

	public void save(String key, Boolean value)
	{
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public void delete(String key)
	{
		mPreferences.edit().remove(key).commit();
	}

	/**
	 * Example: [3, 7] becomes "[3,7]" and an empty list becomes "[]".
	 */
	private String serialize(List<Integer> values)
	{
		String result = "";

		for (Integer value : values)
		{
			if (!result.equals(""))
				result += ",";

			result += value;
		}

		return "[" + result + "]";
	}

	private List<Integer> deserializeIntegerList(String serializedValues)
	{
		List<Integer> list = new ArrayList<Integer>();

		if (serializedValues != null)
		{
			// Strips the brackets and splits on commas with any surrounding whitespace: "[3, 7]"
			// gives 3 and 7, while "[]" gives a single empty string, which the check below skips.
			// A non-numeric item makes parseInt throw NumberFormatException.
			List<String> tempIDList = Arrays.asList(serializedValues.replace("[", "").replace("]", "").split("\\s*,\\s*"));

			for (String item : tempIDList)
			{
				if (item != null && !item.isEmpty())
				{
					list.add(Integer.parseInt(item));
				}
			}
		}

		return list;
	}
}
