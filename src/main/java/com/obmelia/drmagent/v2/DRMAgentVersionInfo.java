/*
 * Holds the agent's API version and build date as two strings, set once by the constructor and
 * never changed afterwards because no setter exists. equals, hashCode and toString all use both
 * strings, so two instances holding the same pair can stand in for each other as map keys.
 */
package com.obmelia.drmagent.v2;

public class DRMAgentVersionInfo {
	private String mAPIVersion;
	private String mAPIBuildDate;

	public DRMAgentVersionInfo(String APIVersion, String APIBuildDate) {
		mAPIVersion = APIVersion;
		mAPIBuildDate = APIBuildDate;
	}

	/**
	 * @return the version of the Java/Android drm agent
	 */
	public String getAPIVersion() {
		return mAPIVersion;
	}

	/**
	 * @return The build date of the Java/Android API
	 */
	public String getAPIBuildDate() {
		return mAPIBuildDate;
	}

	@Override
	public String toString() {
		return "DRMAgentVersionInfo{" + "mAPIBuildDate='" + mAPIBuildDate + '\'' + ", mAPIVersion='" + mAPIVersion + '\'' + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DRMAgentVersionInfo)) return false;

		DRMAgentVersionInfo that = (DRMAgentVersionInfo) o;

		// Null-safe comparison: two null build dates count as equal, but null against non-null
		// does not.
		if (mAPIBuildDate != null ? !mAPIBuildDate.equals(that.mAPIBuildDate) : that.mAPIBuildDate != null)
			return false;
		if (mAPIVersion != null ? !mAPIVersion.equals(that.mAPIVersion) : that.mAPIVersion != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = mAPIVersion != null ? mAPIVersion.hashCode() : 0;
		result = 31 * result + (mAPIBuildDate != null ? mAPIBuildDate.hashCode() : 0);
		return result;
	}
}
