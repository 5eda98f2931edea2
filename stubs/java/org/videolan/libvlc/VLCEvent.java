/*
 * Stand-in for libVLC's Java API (org.videolan.libvlc.VLCEvent): a plain stand-in, no decoding
 * or rendering. An event carries only its type.
 */
package org.videolan.libvlc;

public abstract class VLCEvent {
    public final int type;

    VLCEvent(int type) {
        this.type = type;
    }
}
