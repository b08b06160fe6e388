/*
 * Holds app-wide mutable static state and settings that other classes read and write directly,
 * such as layout sizes, paging, filters, save options and the active subreddit, together with
 * fixed feed URLs and the sort tables. Nothing here synchronizes access. saveDirectory, APP_NAME,
 * activeSubreddit and SAVE_TO_SUBFOLDER decide where BaseImagePresenter writes downloads.
 */
package com.melberel.repost.util;

import android.os.Environment;

public class Constants {

    public static String APP_NAME = "Repost";
    public static boolean isPortrait = true;

    public static boolean isSlideshowPlaying, isAlbumSlideshowPlaying;
    public static boolean drag_dismiss = true;
    public static int currentPage = 1;
    public static boolean nextPageLoading = true;
    public static int navHeight, insetRight, insetBottom, statusBarHeight, actionBarHeight;
    public static int defaultSort;
    public static String theme_text_bg = "Vibrant Color";
    public static int gridColumns_portrait = 2;
    public static int gridColumns_landscape = 3;
    public static int subGalleryPosition, subGalleryStartPosition=-1, galleryPosition, startPosition=-1;
    /**
     * Evaluated once when the class loads, not each time a download is saved.
     */
    public static String saveDirectory = Environment.getExternalStorageDirectory().toString();
    //The application version name
    public static String versionName = "null";
    /**
     * Flags without an initializer start as false.
     */
    public static boolean DISABLE_CAPTIONS, NOOB=true, flag_filter_changed, flag_user_logged_in,
        filter_all_gifs, flag_update_nav_adapter, filter_nsfw=true , filter_giant_gfycat=true,
        TEST_ADS, PAUSE_CASTING, flag_addURL=false, viewOnly, customSwipe=true,
        autoFullscreen=true, saveNotification=true;
    public static int SWIPE_DIRECTION,  sortPosition, slideshowTimer=5;
    public static boolean customTabs=true, blockImgur=false, SAVE_TO_SUBFOLDER=true, show_thumb_text = true;
    /**
     * BaseImagePresenter uses this as the subfolder name for saves when SAVE_TO_SUBFOLDER is true.
     */
    public static String activeSubreddit = "aww"; // set default active subreddit
    /**
     * PAGE_LOAD_COUNT matches the limit=18 query in newRedditURLs.
     */
    public static final int PAGE_LOAD_COUNT = 18, ANIM_DURATION = 275,  MULTI_NAV_POS=5;
    public static String baseURL = " ", baseURL_old = " ", PAUSED_URL="https://s3.amazonaws.com/Repost/images/repost_1050px.png", lastAfterTag, title;
    public static boolean reentering_PreK =false;

    public static int mSwipeCount = 0, navGroupPosition, navChildPosition;

    public static boolean askedForReview = false;

    /**
     * Defaults to the four-letter text "null", not a null reference, and the same holds for
     * versionName.
     */
    public static String userName = "null";

    public static final String NETWORK_STUB_IMAGE = "https://s3.amazonaws.com/Repost/images/stub_image_dark_r.png";

    public static final String[] newRedditURLs = {
            "http://www.reddit.com/r/pics+funny/.json?limit=18",
            "http://www.reddit.com/r/aww/.json?limit=18",
            "http://www.reddit.com/r/earthporn/.json?limit=18",
            "http://www.reddit.com/r/wallpapers/.json?limit=18"
    };

    /**
     * sortNames and sortExtensions are parallel arrays of 11 entries, so index 4 pairs "top (1
     * hr)" with "top&t=hour".
     */
    public static String[] sortNames = {"hot", "new", "rising", "controversial", "top (1 hr)", "top (24 hr)", "top (week)", "top (month)", "top (year)", "top (all time)", "gilded"};
    public static String[] sortExtensions = {"", "new", "rising", "controversial", "top&t=hour", "top", "top&t=week", "top&t=month", "top&t=year", "top&t=all", "gilded"};
}
