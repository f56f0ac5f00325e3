// Stand-in for PickiT (com.hbisoft.pickit.PickiTCallbacks): the callbacks PickiT.getPath reports to.
package com.hbisoft.pickit;

public interface PickiTCallbacks {
    /** A file is about to be copied because the Uri has no readable file path. */
    void PickiTonUriReturned();

    /** The copy has started. */
    void PickiTonStartListener();

    /** Copy progress in percent. */
    void PickiTonProgressUpdate(int progress);

    /** The result: the file path (null on failure) and how it was obtained. */
    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider,
                                  boolean wasSuccessful, String reason);
}
