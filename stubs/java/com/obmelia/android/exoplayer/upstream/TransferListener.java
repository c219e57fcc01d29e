// Stand-in for the player library's TransferListener: told when a data transfer starts, moves bytes, ends.
package com.obmelia.android.exoplayer.upstream;

public interface TransferListener {

  void onTransferStart();

  void onBytesTransferred(int bytesTransferred);

  void onTransferEnd();
}
