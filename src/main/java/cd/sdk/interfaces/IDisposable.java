package cd.sdk.interfaces;

/**
 * Holds resources (streams, files) that must be released once the object is no longer used.
 */
public interface IDisposable {
    void Dispose();
}
