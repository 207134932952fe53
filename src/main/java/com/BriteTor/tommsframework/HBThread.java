/*
 * Thread that runs the given Runnable under a chosen name.
 */
package com.BriteTor.tommsframework;

public class HBThread extends Thread {
    public HBThread(String name, Runnable r) {
        super(r);
        setName(name);
    }
}
