/*
 * String constants naming products; only one key, UIBOT, is defined.
 */
package com.BriteTor.tommsframework.keys;

public final class ProductKeys {
	public static final String UIBOT = "uibot";
}
