/*
 * Stand-in for libVLC's Java API (org.videolan.libvlc.LibVLC): a plain stand-in with no native
 * engine, no decoding and no rendering. It logs its calls under the tag "LibVLC-stub" and, once
 * released, can make no more media.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class LibVLC {
    static final String TAG = "LibVLC-stub";

    boolean released;

    public LibVLC(Context context, List<String> options) {
        Log.i(TAG, "LibVLC " + options);
    }

    public void setUserAgent(String name, String http) {
        Log.i(TAG, "LibVLC.setUserAgent name=" + name + " http=" + http);
    }

    public void release() {
        Log.i(TAG, "LibVLC.release");
        released = true;
    }
}
