/*
 * Collects the outcome of several device integrity checks in public fields that callers fill in
 * directly, and reduces them to one verdict in isSecureDevice. The four boolean flags record
 * failed checks. The two lists name the blacklisted installed applications and Java packages that
 * were found. equals, hashCode and toString cover all six fields.
 */
package com.obmelia.drmagent.v2;

import java.util.List;

public class SecureDeviceResult {
    // ***********************************************************************
    // *** FIELDS ********************************************************
    // ***********************************************************************
    public List<String> mBlackListedInstalledApplications;
    public boolean mPropertyCheckFailed;
    public boolean mFileSystemCheckFailed;
    public boolean mExecutableCheckFailed;
    public boolean mDirectoryPermissionCheckFailed;
    public List<String> mBlackListedJavaPackages;

    /**
     * Determines whether or not the device is determined to be secure 
     * based on the result of multiple checks.
     * 
     * @return <code>true</code> if the device is determined to be secure; <code>false</code> otherwise.
     */
    public boolean isSecureDevice() {
        // Starts from true and ANDs in each condition, so the result is true only when all four
        // flags are false and both lists are empty. Both lists must be non-null before the call,
        // because isEmpty is called on them directly. For example, a single blacklisted package
        // name makes the device insecure even with every flag false.
        boolean isSecureDevice = true;

        // if any of the checks have failed, then the device is likely not secure
        isSecureDevice &= !mPropertyCheckFailed;
        isSecureDevice &= !mFileSystemCheckFailed;
        isSecureDevice &= !mExecutableCheckFailed;
        isSecureDevice &= !mDirectoryPermissionCheckFailed;
        isSecureDevice &= mBlackListedInstalledApplications.isEmpty();
        isSecureDevice &= mBlackListedJavaPackages.isEmpty();

        return isSecureDevice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof SecureDeviceResult) {
            SecureDeviceResult that = (SecureDeviceResult) o;

            // The lists are compared with List.equals, so the same names in a different order
            // count as a different result.
            return (mPropertyCheckFailed == that.mPropertyCheckFailed)
                    && mFileSystemCheckFailed == that.mFileSystemCheckFailed
                    && mExecutableCheckFailed == that.mExecutableCheckFailed
                    && mDirectoryPermissionCheckFailed == that.mDirectoryPermissionCheckFailed
                    && (mBlackListedJavaPackages != null ?
                        mBlackListedJavaPackages.equals(that.mBlackListedJavaPackages) :
                            that.mBlackListedJavaPackages == null)
                    && (mBlackListedInstalledApplications != null ?
                        mBlackListedInstalledApplications.equals(that.mBlackListedInstalledApplications) :
                            that.mBlackListedInstalledApplications == null);

        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Each boolean contributes 1 or 0, combined in field order with multiplier 31. For
        // example, only mPropertyCheckFailed true with both lists null gives 1*31^5 = 28629151.
        int result = (mPropertyCheckFailed ? 1 : 0);
        result = 31 * result + (mFileSystemCheckFailed ? 1 : 0);
        result = 31 * result + (mExecutableCheckFailed ? 1 : 0);
        result = 31 * result + (mDirectoryPermissionCheckFailed ? 1 : 0);
        result = 31 * result + (mBlackListedJavaPackages != null ? mBlackListedJavaPackages.hashCode() : 0);
        result = 31 * result + (mBlackListedInstalledApplications != null ? mBlackListedInstalledApplications.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        return "SecureDeviceResult{" +
                "mBlackListedInstalledApplications=" + mBlackListedInstalledApplications +
                ", mPropertyCheckFailed=" + mPropertyCheckFailed +
                ", mFileSystemCheckFailed=" + mFileSystemCheckFailed +
                ", mExecutableCheckFailed=" + mExecutableCheckFailed +
                ", mDirectoryPermissionCheckFailed=" + mDirectoryPermissionCheckFailed +
                ", mBlackListedJavaPackages=" + mBlackListedJavaPackages +
                '}';
    }
}
