// Stand-in for Google Play Games' com.google.android.gms.games.event.EventBuffer.
package com.google.android.gms.games.event;

/**
 * The events a load returned; released when read.
 */
public interface EventBuffer {

    int getCount();

    Event get(int position);

    void release();
}
