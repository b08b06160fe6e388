/*
 * Feeds hand-built reddit listing JSON through MainPresenter.mapRedditData and checks what lands
 * in the default Realm. Each test calls map, which sets the three filter flags in Constants and
 * parses one listing whose after tag is t3_last, then reads results back with stored and ids.
 * Stored posts are not cleared between map calls within a test, so later assertions see earlier
 * posts too, and the filter flags stay as the last map call left them.
 */
package com.melberel.repost.subreddit;

import com.google.gson.Gson;
import com.melberel.repost.AppTestCase;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.data.reddit.Reddit;
import com.melberel.repost.util.Constants;

import io.realm.Realm;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** MainPresenter.mapRedditData: listing posts to stored PostItems, the gfycat look-ups answered by the stand-in. */
public class MapRedditDataTest extends AppTestCase {

    /**
     * Builds one listing child whose title is "T " plus the id and whose permalink sits under
     * /r/pics/comments/; the preview block, with a single source image, is added only when preview
     * is non-null.
     */
    private static String post(String id, String url, String thumb, String preview, boolean nsfw) {
        return "{\"data\":{\"id\":\"" + id + "\",\"url\":\"" + url + "\",\"thumbnail\":\"" + thumb
                + "\",\"title\":\"T " + id + "\",\"permalink\":\"/r/pics/comments/" + id + "/\",\"over_18\":" + nsfw
                + (preview == null ? "" : ",\"preview\":{\"images\":[{\"source\":{\"url\":\"" + preview + "\"}}]}") + "}}";
    }

    /**
     * A plain i.redd.it png post with its own thumbnail, no preview and not over 18, which each
     * filter setting used here keeps.
     */
    private static String img(String id) {
        return post(id, "https://i.redd.it/" + id + ".png", "https://b.thumbs.example/" + id + ".jpg", null, false);
    }

    /**
     * The flags are set before mapping because mapRedditData reads them from Constants; the posts
     * are joined into one listing's children, so they are mapped in the order given.
     */
    private static void map(boolean nsfw, boolean gifs, boolean giant, String... posts) {
        Constants.filter_nsfw = nsfw;
        Constants.filter_all_gifs = gifs;
        Constants.filter_giant_gfycat = giant;
        new MainPresenter().mapRedditData(new Gson().fromJson("{\"data\":{\"after\":\"t3_last\",\"children\":["
                + String.join(",", posts) + "]}}", Reddit.class));
    }

    /**
     * Returns null when no post with that id is stored, which the duplicate test relies on for d4.
     */
    private static PostItem stored(String id) {
        Realm realm = Realm.getDefaultInstance();
        PostItem item = realm.where(PostItem.class).equalTo("id", id).findFirst();
        realm.close();
        return item;
    }

    /**
     * The query's ids joined by spaces with the trailing space trimmed, e.g. "d1 d2 d3".
     */
    private static String ids() {
        Realm realm = Realm.getDefaultInstance();
        StringBuilder ids = new StringBuilder();
        for (PostItem item : realm.where(PostItem.class).findAll()) ids.append(item.getId()).append(' ');
        realm.close();
        return ids.toString().trim();
    }

    @Test
    public void linksBecomePlayableMediaAndOthersAreDropped() {
        // Album, gallery, direct imgur, redditmedia, gfycat and webm links are kept; a7, an
        // article link, is the one post dropped.
        map(false, false, false,
                post("a1", "https://imgur.com/a/Alb1", "default", null, false),
                post("a2", "https://imgur.com/gallery/Gal2", "default", null, false),
                post("a3", "https://i.imgur.com/Pic3", "default", null, false),
                post("a4", "https://i.redditmedia.com/x4.jpg?s=abc", "default", null, false),
                post("a5", "https://gfycat.com/gifs/detail/HappyBlueDog-dog.gif#?x=1", "https://b.thumbs.example/a5.jpg",
                        "https://i.redditmedia.com/a5.jpg", false),
                post("a6", "https://v.example/clip6.webm", "default", null, false),
                post("a7", "https://news.example/story7", "default", null, false));

        assertEquals("a1 a2 a3 a4 a5 a6", ids());
        assertEquals("t3_last", Constants.lastAfterTag);
        PostItem album = stored("a1");
        assertEquals("https://imgur.com/a/Alb1", album.getImage());
        assertEquals("https://imgur.com/a/Alb1", album.getAlbum());
        // A post with no animation stores the four-character string "null" as its gif, not a Java
        // null.
        assertEquals("null", album.getGif());
        assertEquals("http://reddit.com/r/pics/comments/a1/", album.getUrl());
        // A gallery link is stored as an album under /a/ with the same id.
        assertEquals("https://imgur.com/a/Gal2", stored("a2").getAlbum());
        // An i.imgur link without an extension gets .jpg appended.
        assertEquals("https://i.imgur.com/Pic3.jpg", stored("a3").getImage());
        assertEquals("null", stored("a3").getAlbum());
        // The query after the extension is stripped from the image url.
        assertEquals("https://i.redditmedia.com/x4.jpg", stored("a4").getImage());
        PostItem gfy = stored("a5");
        // From .../detail/HappyBlueDog-dog.gif#?x=1 only the name HappyBlueDog is kept, and the
        // lookup goes to server, so the mp4 url starts with its base url.
        assertEquals(server.getBaseUrl() + "zippy.gfycat.com/HappyBlueDog.mp4", gfy.getImage());
        assertEquals(gfy.getImage(), gfy.getGif());
        // For this gfycat post the plain thumbnail is kept even though a redditmedia preview is
        // given.
        assertEquals("https://b.thumbs.example/a5.jpg", gfy.getThumb());
        // A webm link is rewritten to gifv and used both as image and as gif.
        assertEquals("https://v.example/clip6.gifv", stored("a6").getImage());
        assertEquals("https://v.example/clip6.gifv", stored("a6").getGif());
    }

    @Test
    public void thumbnailsFallBackFromPreviewToThumbnailToStub() {
        map(false, false, false,
                post("t1", "https://i.redd.it/t1.png", "https://b.thumbs.example/t1.jpg", "https://i.redditmedia.com/t1.jpg?s=1", false),
                post("t2", "https://i.redd.it/t2.png", "https://b.thumbs.example/t2.jpg", "https://preview.example/t2", false),
                post("t3", "https://i.redd.it/t3.png", "nsfw", null, false),
                post("t4", "https://i.redd.it/t4.gif", "https://b.thumbs.example/t4.jpg", "https://i.redditmedia.com/t4.png", false));

        // A redditmedia preview wins over the thumbnail, with its query stripped.
        assertEquals("https://i.redditmedia.com/t1.jpg", stored("t1").getThumb());
        // A preview on any other host is passed over for the thumbnail.
        assertEquals("https://b.thumbs.example/t2.jpg", stored("t2").getThumb());
        // A thumbnail of "nsfw" with no preview gives no usable url, so the stub image constant is
        // stored.
        assertEquals(Constants.NETWORK_STUB_IMAGE, stored("t3").getThumb());
        // For a gif link even a redditmedia preview gives way to the thumbnail, and the gif is the
        // link itself.
        assertEquals("https://b.thumbs.example/t4.jpg", stored("t4").getThumb());
        assertEquals("https://i.redd.it/t4.gif", stored("t4").getGif());
        assertEquals("null", stored("t1").getGif());
    }

    @Test
    public void eachFilterDropsItsPosts() {
        // With the nsfw and giant-gfycat filters on, n1 goes for over_18, g1 is dropped while g2,
        // looked up the same way, passes, m1 is dropped, and k1 stays.
        map(true, false, true,
                post("n1", "https://i.redd.it/n1.png", "nsfw", null, true),
                post("g1", "https://gfycat.com/BigGreenCat", "default", null, false),
                post("g2", "https://gfycat.com/HappyBlueDog", "default", null, false),
                post("m1", "https://i.example/minus/m1.png", "default", null, false),
                img("k1"));
        assertEquals("g2 k1", ids());

        // Now over-18 posts pass, but the all-gifs filter drops both the .gif link g3 and the
        // gfycat post g4, although that gfycat name passed before.
        map(false, true, true,
                post("n2", "https://i.redd.it/n2.png", "nsfw", null, true),
                post("g3", "https://i.redd.it/g3.gif", "default", null, false),
                post("g4", "https://gfycat.com/HappyBlueDog", "default", null, false),
                img("k2"));
        // The posts from the first call remain, so the second call only adds n2 and k2.
        assertEquals("g2 k1 n2 k2", ids());
    }

    @Test
    public void postsAlreadyStoredAreNotWrittenAgain() {
        // d2 arrives in both listings but is stored once; d4 never arrives at all.
        map(false, false, false, img("d1"), img("d2"));
        map(false, false, false, img("d2"), img("d3"));
        assertEquals("d1 d2 d3", ids());
        assertNull(stored("d4"));
    }
}
