/*
 * Checks strings against an http or https URL pattern and splits query strings into key-value
 * maps.
 */
package com.BriteTor.tommsframework.util;

import java.util.HashMap;

public class URL {

	public static boolean IsValidURL(String url)
	{		
	     String regEx =
	                "^(https?)://"+
	                        "([^:/\\s]+)" +
	                        "(:([0-9]*))?"+
	                        "((/[^\\s/]+)*)?"+
	                        "([^\\?\\s])?$";
	 
	     // Requires a scheme, a host without colon, slash or whitespace, an optional port that may
	     // be empty, and optional path segments.
	     return url.matches(regEx);			
	}
	
	public static HashMap<String, String> parseParamFromQueryString(String query) {
		
		if (null == query) {
			return null;
		}
		
		HashMap<String, String> hmap = new HashMap<String, String>();
		
		String[] conds = query.split("&");
		
		for (int i = 0; i < conds.length; i++) {
			
			String[] subConds = conds[i].split("=");
			
			// A pair like "a=b=c" keeps only "b". Pairs without a value are skipped, and repeated
			// keys keep the last value.
			if (subConds.length < 2) {
				continue;
			}
			
			hmap.put(subConds[0], subConds[1]);			
		}
		
		return hmap;
	}
}
