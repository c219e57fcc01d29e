package com.cd.sdk.lib.interfaces.utilities;

/**
 * Reads and writes whole text files by name.
 */
public interface IFileStorage {
    boolean Write(String filename, String fileContents);

    String Read(String filename);
}
