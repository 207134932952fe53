/*
 * Holds one chat line's sender name, its text and its one-on-one prefix.
 */
package com.BriteTor.tommsframework.ui;

public class MainChatItem
{
	public String mszName = "";
	public String mszChat = "";
	public String mszOneOnOne = "";
}
