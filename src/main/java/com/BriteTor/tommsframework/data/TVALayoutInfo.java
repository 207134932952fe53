/*
 * Records one layout cell: the user code and index it belongs to, plus a rectangle used for hit
 * testing.
 */
package com.BriteTor.tommsframework.data;

import android.graphics.Point;

public class TVALayoutInfo {
    private long userCode_;
    private int index_;
    private int x_;
    private int y_;
    private int width_;
    private int height_;

    public long userCode() { return userCode_; }
    public int index() { return index_; }

    public TVALayoutInfo(long userCode, int index, int x, int y, int width, int height) {
        this.userCode_ = userCode;
        this.index_ = index;
        this.x_ = x;
        this.y_ = y;
        this.width_ = width;
        this.height_ = height;
    }

    /**
     * All four edges count as inside: with x 10 and width 20, points from x 10 to 30 inclusive
     * hit.
     */
    public boolean hitTest(Point pos) {
        if( (x_ <= pos.x && pos.x <= (x_ + width_)) && (y_ <= pos.y && pos.y <= (y_ + height_)) ) {
            return true;
        }

        return false;
    }
}
