/*
 * Singleton string helpers for subreddit and media addresses: formatUrl turns a bare subreddit
 * name into its JSON listing address, parseDisplayName strips such an address back to a name, and
 * gifToMp4 swaps a gifv extension for mp4.
 */
package com.melberel.repost.util;

import hugo.weaving.DebugLog;

public class TextUtils {

	private static TextUtils instance;

	protected TextUtils(){
		// Called only for the singleton pattern
	}

	public static TextUtils getInstance(){
		if (instance == null){
			instance = new TextUtils();
		}
		return instance;
	}

	@DebugLog
	public String gifToMp4(String url){
		String newUrl;
		if(url.contains(".gifv")) {
			// Everything after the first ".gifv" is dropped, so "a/b.gifv?1" becomes "a/b.mp4"; a
			// null url throws NullPointerException.
			newUrl = url.substring(0, url.indexOf(".gifv")) + ".mp4";
		}else{
			newUrl = url;
		}
		return newUrl;
	}

	@DebugLog
	public String formatUrl(String targetSub) {
		String urlString;

		if(!targetSub.contains("http://") && !targetSub.contains("reddit.com/r/")){
			// must come in format http://www.reddit.com/r/*subreddit*/.json?limit=18
			urlString    = "http://www.reddit.com/r/" + targetSub +
						   "/.json?limit=18";
		}else{
			urlString = targetSub;
		}
		return urlString;
	}

	@DebugLog
	public String parseDisplayName(String displayName){
		if(displayName.contains("http://"))
			displayName = displayName.replace("http://", "");
		if(displayName.contains("/.json?limit=18"))
			displayName = displayName.replace("/.json?limit=18", "");
		if(displayName.contains("www."))
			displayName = displayName.replace("www.", "");
		if(displayName.contains("reddit.com/r/"))
			displayName = displayName.replace("reddit.com/r/", "");
		if(displayName.contains("&sort=top&t="))
			displayName = displayName.replace("&sort=top&t=", "/");
		return displayName;
	}
}
