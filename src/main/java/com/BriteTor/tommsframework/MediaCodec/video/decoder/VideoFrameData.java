/*
 * Plain holder for one assembled frame: key-frame flag, resolution, concatenated NAL bytes, media
 * time and a per-NAL table.
 */
package com.BriteTor.tommsframework.MediaCodec.video.decoder;

import java.util.ArrayList;

public class VideoFrameData {

    public boolean isKeyFrame = false;

    public int width = 0;

    public int height = 0;

    public long bufferSize = 0;

    public byte[] buffer = null;

    public long mediaTime = 0;

    public ArrayList<TNALUnit> nals = new ArrayList<TNALUnit>();
}
