/*
 * Gives one static check, read from Environment, that callers run before touching offline videos.
 */
package com.obnozo.dkids.brightcove;

import android.content.Context;
import android.os.Environment;

/**
 * Checks shared by the offline module and the player before they open an offline catalog.
 */
public class OfflineCatalogHelper {

  /**
   * Offline videos are kept on the external storage, so they can be listed, played or downloaded
   * only while it is mounted.
   */
  public static boolean isStorageMounted(Context context) {
    // A read-only mount is a separate state, so it counts as not mounted.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
}
