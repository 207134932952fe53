/*
 * Callback for a status event: class, event, selector and attribute ints, plus a data buffer.
 */
package com.BriteTor.tommsframework.UVCCamera;

import java.nio.ByteBuffer;

public interface IStatusCallback {
    public void onStatus(final int statusClass, final int event, final int selector,
                         final int statusAttribute, final ByteBuffer data);
}
