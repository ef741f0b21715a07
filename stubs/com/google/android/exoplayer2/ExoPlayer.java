// Stand-in for ExoPlayer 2.7/2.8 (served 2.14+ has another API): plain, only the members this project uses.
package com.google.android.exoplayer2;

public interface ExoPlayer {
}
