/*
 * Breakout lifecycle states; BreakoutInfo starts every instance at Unknown.
 */
package com.BriteTor.tommsframework.data;

public enum BreakoutStatus {
    Unknown,
    Ready,
    Started,
    Stopped,
    Closed,
}
