/*
 * Host callbacks for a new server address and for the end of a conference.
 */
package com.BriteTor.tommsframework.SDKInterface;

public interface ITOMMSClientListener {

    public void shouldUpdateServerAddress(String newServerAddr);

    /**
     * called when finished conference
     */
    public void didFinishedConference();
}
