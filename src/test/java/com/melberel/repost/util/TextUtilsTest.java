/*
 * Checks three conversions of the shared TextUtils instance: gifv links become mp4 while other
 * links stay as they are, a bare feed name expands to its JSON feed URL with limit 18 while a full
 * URL passes through, and display names are read from feed URLs, top-sort URLs and bare names.
 */
package com.melberel.repost.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TextUtilsTest {
    private final TextUtils text = TextUtils.getInstance();

    @Test
    public void gifvBecomesMp4AndOtherLinksStay() {
        assertEquals("https://i.imgur.com/abc.mp4", text.gifToMp4("https://i.imgur.com/abc.gifv"));
        assertEquals("https://i.imgur.com/abc.gif", text.gifToMp4("https://i.imgur.com/abc.gif"));
    }

    @Test
    public void aNameBecomesItsFeedUrlAndAUrlStays() {
        assertEquals("http://www.reddit.com/r/pics+aww/.json?limit=18", text.formatUrl("pics+aww"));
        assertEquals("https://www.reddit.com/r/aww", text.formatUrl("https://www.reddit.com/r/aww"));
    }

    @Test
    public void displayNamesAreParsedFromFeedUrlsAndTopSorts() {
        assertEquals("pics+funny", text.parseDisplayName("http://www.reddit.com/r/pics+funny/.json?limit=18"));
        // With a top sort, the period from t=week follows the feed name after a slash.
        assertEquals("pics/week", text.parseDisplayName("reddit.com/r/pics&sort=top&t=week"));
        assertEquals("earthporn", text.parseDisplayName("earthporn"));
    }
}
