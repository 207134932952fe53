package com.BriteTor.tommsframework;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.FileDescriptor;

/**
 * Supplies what Robolectric's host lacks: its libcore Linux leaves the native dup returning null, so
 * ExifInterface(FileDescriptor) (a gallery image, Functions.loadRescaledImageFile) fails with an NPE. The host
 * cannot duplicate a descriptor, so the "copy" is the same one (closing either closes both). Registered for all
 * tests in robolectric.properties.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowLinuxDup extends ShadowLinux {
    /**
     * Only dup is overridden here; every other libcore.io.Linux call keeps whatever ShadowLinux or
     * the real class does.
     */
    @Implementation
    protected FileDescriptor dup(FileDescriptor fd) {
        return fd;
    }
}
