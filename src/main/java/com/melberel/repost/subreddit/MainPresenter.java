/*
 * Presenter for the main post list. attachView opens a Realm instance on the UI thread, queries
 * the stored posts, subreddits and multireddits, and has the view refresh whenever the post table
 * changes. getPosts chooses between showing the cached posts, reloading from page 1, or fetching
 * the next page. getPage builds a Reddit request from the active names and sort choice, then
 * mapRedditData runs on a worker thread: it normalizes media URLs, filters posts, drops ids
 * already stored and writes new PostItems, so Realm's change notification drives the list. Paging,
 * navigation and filter state live in mutable static fields imported from Constants, and
 * attachView must run before any other call because it creates realm and the queries.
 */
package com.melberel.repost.subreddit;

import android.text.TextUtils;

import com.melberel.repost.data.MultiSubItem;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.data.api.ApiService;
import com.melberel.repost.data.reddit.Child;
import com.melberel.repost.data.reddit.Reddit;
import com.melberel.repost.util.Presenter;

import hugo.weaving.DebugLog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.melberel.repost.util.Constants.*;

public class MainPresenter implements Presenter<MainMvpView> {

    /**
     * Null means detached; every call to the view first checks isViewAttached, so callbacks that
     * arrive late are dropped.
     */
    private MainMvpView mainMvpView;
    /**
     * Live Realm results of every stored post, used as the list contents and for gallery lookups;
     * Realm refreshes them after writes from either Realm instance.
     */
    RealmResults<PostItem> postList;
    private RealmResults<SubredditItem> subredditList;
    private RealmResults<MultiredditItem> multiredditList;
    /**
     * Realm instances are confined to the thread that opened them, so the worker thread in
     * mapRedditData opens and closes its own realmBg instead of using realm.
     */
    private Realm realm, realmBg;
    /**
     * Holds whichever chain is current, first the page request and then the inner mapping chain
     * that replaces it in onNext.
     */
    Subscription subscription;

    @Override
    public void attachView(MainMvpView mvpView) {
        mainMvpView = mvpView;

        // Must come first, because the three queries below need an open instance; detachView
        // closes it.
        realm = Realm.getDefaultInstance();
        postList = realm.where(PostItem.class).findAll();
        subredditList = realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING);
        multiredditList = realm.where(MultiredditItem.class).findAllSorted("position", Sort.ASCENDING);

        final MainPresenter presenter = this;
        // Fires after any committed change to the PostItem table, including inserts from realmBg
        // and the delete in emptyPostList. Checking attachment keeps notifications that arrive
        // after detach away from the view.
        postList.addChangeListener(results -> {
            if (presenter.isViewAttached()) {
                presenter.getView().requestListUpdate();
            }
        });

        // Runs last because init calls getPosts, which reads postList.
        init();
    }

    @Override
    public void detachView() {
        mainMvpView = null;
        // Unsubscribing first stops results from reaching the main thread after the view is gone,
        // and closing realm releases the UI-thread instance.
        if (subscription != null) subscription.unsubscribe();
        realm.close();
    }

    @Override
    public boolean isViewAttached() {
        return mainMvpView != null;
    }

    @Override
    public MainMvpView getView() {
        return mainMvpView;
    }

    private void init() {
        if (isViewAttached()) {
            getView().setupSharedElementCallback();
            getView().setupActionBar();
            getView().changeBackground();
            // The list is set up before getPosts, since getPosts can pass postList to the view
            // straight away on the cached path.
            getView().setupList();
            getView().setupNavDrawer();
            getPosts(false, true);
            getView().verifyLicense();
            getView().setupSortDrawer();
        }
    }

    /**
     * Decides the load: no read permission asks for it and stops; an empty table forces a page 1
     * reload; cachedTabChanged shows stored posts; pullToRefresh reloads from page 1; otherwise
     * the next page is fetched.
     */
    void getPosts(boolean pullToRefresh, boolean cachedTabChanged) {
        if (isViewAttached() && !getView().hasReadPermission()) {
            getView().requestReadPermission();
            return;
        }

        // With no stored posts there is nothing cached to show or append to, so a full refresh
        // replaces whatever the caller asked for.
        if (postList.isEmpty()) {
            cachedTabChanged = false;
            pullToRefresh = true;
        }

        if (cachedTabChanged) {
            if (isViewAttached()) {
                getView().hideLoadingProgress();
                getView().setListItems(postList);
            }
            return;
        }

        if (pullToRefresh) {
            emptyPostList();

            currentPage = 1;
            nextPageLoading = true;
            getPage();
        } else if (!nextPageLoading) {
            currentPage++;
            nextPageLoading = true;

            getPage();
        }
    }

    @DebugLog
    private void emptyPostList() {
        // An IllegalStateException from Realm is only logged, and the method returns without
        // deleting anything further.
        try {
            realm.beginTransaction();
            postList.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    private void getPage() {
        ApiService.RedditApiInterface request = ApiService.getRedditApiService().create(ApiService.RedditApiInterface.class);
        // Cancels any earlier chain so that a slower earlier page cannot deliver after this one.
        if (subscription != null) subscription.unsubscribe();

        if (isViewAttached())
            getView().showLoadingProgress();

        Observable<Reddit> observable;

        String subName = getDisplayNames();
        // Page 1 sends null for both count and after, so the listing starts at its first item. For
        // page 3, count is 3 × PAGE_LOAD_COUNT, and after is the cursor that mapRedditData saved
        // from the previous response.
        Integer count = (currentPage == 1) ? null : (currentPage * PAGE_LOAD_COUNT);
        String after = (currentPage == 1) ? null : lastAfterTag;
        // sortPosition indexes sortExtensions. Index 0 uses the plain getPosts listing, and any
        // other index uses getSortedPosts.
        String sortExt = sortExtensions[sortPosition];

        if (sortPosition == 0) observable = request.getPosts(subName, count, after);
        else {
            // Top posts have a sort parameter in both the sort and t fields
            if (sortExt.contains("&t=")) {
                observable = request.getSortedPosts(subName, "top", count, after, sortExt);
            } else {
                observable = request.getSortedPosts(subName, sortExt, count, after, null);
            }
        }

        // retry(3) resubscribes up to three more times before onError. The network call runs on
        // the io scheduler and the callbacks run on the main thread.
        subscription = observable.retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Reddit>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                onPageLoadFailed(e);
            }

            @Override
            public void onNext(final Reddit reddit) {
                reddit.getData().getChildren().size();
                // The mapping makes blocking Gfycat calls and Realm writes, so it runs on a new
                // thread. retry(2) can rerun mapRedditData, and any rerun skips posts already
                // written because doesPostExist removes ids that are stored.
                subscription = Observable.defer(() -> Observable.just(reddit)
                        .map(MainPresenter.this::mapRedditData)
                        .retry(2)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new Subscriber<Reddit>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // onPageLoadFailed clears nextPageLoading and hides the progress,
                                // which lets a later scroll try again.
                                if (e != null) onPageLoadFailed(e);
                                subscription.unsubscribe();
                            }

                            @Override
                            public void onNext(Reddit subscribeReddit) {
                                // The shared field now holds this inner chain, so the outer page
                                // request is no longer referenced here; unsubscribing stops this
                                // inner chain once its single item has arrived.
                                subscription.unsubscribe();

                                if (isViewAttached()) {
                                    getView().hideLoadingProgress();

                                    // Only page 1 hands the list to the view; later pages appear
                                    // through the change listener's requestListUpdate because
                                    // postList is live.
                                    if (currentPage == 1) {
                                        getView().setListItems(postList);
                                    }
                                }
                                nextPageLoading = false;
                            }
                        });
            }
        });
    }

    /**
     * Builds eight lists that run in parallel, one entry per post at the same index. Each filter
     * removes index i from all eight and then decrements i, so the element shifted into i is
     * checked next. Returns its input unchanged; its effects are the Realm write and lastAfterTag.
     */
    @DebugLog
    final Reddit mapRedditData(Reddit reddit) {
        // Create lists to store post information
        List<String> idList = new ArrayList<>();
        List<String> thumbList = new ArrayList<>();
        List<String> gifList = new ArrayList<>();
        List<String> albumList = new ArrayList<>();
        List<String> mp4List = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        List<String> permalinkList = new ArrayList<>();
        List<String> nsfwList = new ArrayList<>();

        List<Child> children = reddit.getData().getChildren();

        // Saved before filtering, so the paging cursor follows the API no matter how many posts
        // survive.
        lastAfterTag = reddit.getData().getAfter();

        // Map post information
        // This happens first since it's easier to read the properties like that
        // Then the blocked posts are removed
        for (int i = 0; i < children.size(); i++) {
            idList.add(i, children.get(i).getData().getId());

            String URL = children.get(i).getData().getUrl();

            if (URL.contains("imgur")) {
                boolean isAlbum = URL.contains("/a/") || URL.contains("/gallery/");

                if (isAlbum) {
                    // For example, a path ending in /gallery/abc becomes /a/abc, and the album URL
                    // itself is also stored as the post's media URL.
                    if (URL.contains("/gallery/")) {
                        // Change the Imgur URL to the album view rather than the gallery view
                        URL = URL.replace("/gallery/", "/a/");
                    }
                    albumList.add(i, URL);
                } else {
                    // Non-album Imgur links keep "null" as their album; the string "null" rather
                    // than a null reference is stored in every list.
                    albumList.add(i, "null");
                    // Ensures that the image has an extension
                    if (!hasExtension(URL))
                        URL = URL + ".jpg";
                }
            } else {
                // No album for non-Imgur posts
                albumList.add(i, "null");

                if (URL.contains("i.redditmedia.com/")) {
                    // Strip the query parameters
                    if (URL.contains("?"))
                        URL = URL.substring(0, URL.indexOf("?"));
                } else if (URL.contains("gfycat.com")) {
                    if (URL.contains("#?"))
                        URL = URL.substring(0, URL.indexOf("#?"));
                    if (URL.contains("#format=gif"))
                        URL = URL.replace("#format=gif", "");
                    if (URL.contains(".gif"))
                        URL = URL.replace(".gif", "");

                    // Extract the Gfycat ID from the URL
                    String gfyId = URL.substring(URL.lastIndexOf("/") + 1, URL.length());
                    // Drop the suffix after the last dash
                    if (gfyId.contains("-"))
                        gfyId = gfyId.substring(0, gfyId.lastIndexOf("-"));

                    try {
                        ApiService.GfycatApiInterface gfyRequest = ApiService.getGfycatApiService().create(ApiService.GfycatApiInterface.class);
                        // This is a blocking call, which is only possible because this method runs
                        // off the main thread. An IOException stores NETWORK_STUB_IMAGE, and other
                        // exceptions leave the method and reach retry(2) and then onError.
                        URL = gfyRequest.getGfycatInfo(gfyId).execute().body().getGfyItem().getMp4Url();
                    } catch (IOException e) {
                        e.printStackTrace();
                        URL = NETWORK_STUB_IMAGE;
                    }
                    if (!URL.contains(".mp4"))
                        URL = URL + ".mp4";
                }
            }

            // Change webm to gifv
            if (URL.contains(".webm"))
                URL = URL.replace(".webm", ".gifv");

            mp4List.add(i, URL);

            String thumbnailURL = null;

            // GIF and Gfycat posts take Reddit's thumbnail field, and other posts take the first
            // preview image's source. A missing result or one without an extension falls back to
            // the thumbnail field.
            if (URL.contains(".gif") || URL.contains("gfycat.com"))
                thumbnailURL = children.get(i).getData().getThumbnail();
            else if (children.get(i).getData().getPreview() != null) {
                thumbnailURL = children.get(i).getData().getPreview().getImages().get(0).getSource().getUrl();
            }

            if ((thumbnailURL == null) || (!hasExtension(thumbnailURL))) {
                // Fallback to getting the thumbnail

                thumbnailURL = children.get(i).getData().getThumbnail();

                // Thumbnail values containing "nsfw" or "default", or shorter than five
                // characters, are replaced by NETWORK_STUB_IMAGE.
                if (thumbnailURL.contains("nsfw") || thumbnailURL.contains("default") || thumbnailURL.length() < 5) {
                    thumbnailURL = NETWORK_STUB_IMAGE;
                }
            }

            if (thumbnailURL.contains("i.redditmedia.com/") && thumbnailURL.contains("?"))
                thumbnailURL = thumbnailURL.substring(0, thumbnailURL.indexOf("?"));

            thumbList.add(i, thumbnailURL);

            // ".gifv" also contains ".gif", so gifv links are kept here as animated; everything
            // else stores the string "null".
            if (URL.contains(".gif") || URL.contains(".mp4")) {
                gifList.add(i, URL);
            } else {
                gifList.add(i, "null");
            }

            nsfwList.add(i, children.get(i).getData().isOver18() ? "true" : "false");
            titleList.add(i, children.get(i).getData().getTitle());

            String link = children.get(i).getData().getPermalink();

            // A relative permalink gets the reddit.com prefix so it can be opened on its own.
            if (!link.contains("reddit.com"))
                link = "http://reddit.com" + link;

            permalinkList.add(i, link);
        }

        // Filter out any posts that we can't load images from
        for (int i = 0; i < mp4List.size(); i++) {
            // Keeps only entries whose media URL contains a listed extension or "imgur"; any other
            // link is dropped from all eight lists.
            if (!(mp4List.get(i).contains(".jpg")) && !(mp4List.get(i).contains(".png")) &&
                    !(mp4List.get(i).contains(".gif")) && !(mp4List.get(i).contains(".jpeg")) &&
                    !(mp4List.get(i).contains("imgur")) && !(mp4List.get(i).contains(".mp4"))) {

                idList.remove(i);
                thumbList.remove(i);
                mp4List.remove(i);
                titleList.remove(i);
                albumList.remove(i);
                permalinkList.remove(i);
                nsfwList.remove(i);
                gifList.remove(i);
                --i;
            }
        }

        // Filter out GIFs
        if (filter_all_gifs) {
            for (int i = 0; i < mp4List.size(); i++) {
                // This also removes every converted Gfycat post, since those URLs end in .mp4, and
                // every .gifv link.
                if (mp4List.get(i).contains(".gif") || gifList.get(i).contains(".gif") ||
                        mp4List.get(i).contains(".mp4") || gifList.get(i).contains(".mp4")) {
                    idList.remove(i);
                    thumbList.remove(i);
                    mp4List.remove(i);
                    titleList.remove(i);
                    albumList.remove(i);
                    permalinkList.remove(i);
                    nsfwList.remove(i);
                    gifList.remove(i);
                    --i;
                }
            }
        }

        // Filter out specifically large GIFs
        if (filter_giant_gfycat && !filter_all_gifs) {
            for (int i = 0; i < mp4List.size(); i++) {
                if (mp4List.get(i).contains("giant.gfycat") || gifList.get(i).contains("giant.gfycat")) {
                    idList.remove(i);
                    thumbList.remove(i);
                    mp4List.remove(i);
                    titleList.remove(i);
                    albumList.remove(i);
                    permalinkList.remove(i);
                    nsfwList.remove(i);
                    gifList.remove(i);
                    --i;
                }
            }
        }

        // Filter out posts whose URLs contain "minus"
        for (int i = 0; i < mp4List.size(); i++) {
            if (mp4List.get(i).contains("minus") || gifList.get(i).contains("minus")) {
                idList.remove(i);
                thumbList.remove(i);
                mp4List.remove(i);
                titleList.remove(i);
                albumList.remove(i);
                permalinkList.remove(i);
                nsfwList.remove(i);
                gifList.remove(i);
                --i;
            }
        }

        // Filter NSFW posts
        if (filter_nsfw) {
            for (int i = 0; i < nsfwList.size(); i++) {
                // The flag is stored as the string "true" or "false", so the check compares
                // strings.
                if (nsfwList.get(i).equalsIgnoreCase("true")) {
                    idList.remove(i);
                    thumbList.remove(i);
                    mp4List.remove(i);
                    titleList.remove(i);
                    albumList.remove(i);
                    permalinkList.remove(i);
                    nsfwList.remove(i);
                    gifList.remove(i);
                    --i;
                }
            }
        }

        // Opened on this worker thread, used by doesPostExist and by the write below, and closed
        // before returning.
        realmBg = Realm.getDefaultInstance();

        // Remove posts that have already been loaded (there's no need to write duplicates in the database)
        for (int i = 0; i < permalinkList.size(); i++) {
            if (doesPostExist(idList.get(i))) {

                idList.remove(i);
                thumbList.remove(i);
                mp4List.remove(i);
                titleList.remove(i);
                albumList.remove(i);
                permalinkList.remove(i);
                nsfwList.remove(i);
                gifList.remove(i);
                --i;
            }
        }

        // Exceptions are caught inside the lambda, so executeTransaction still commits any posts
        // copied before the failure. The NSFW flag is not passed to PostItem, and the last
        // argument is always false.
        realmBg.executeTransaction(realm -> {
            try {
                // Store the remaining posts
                for (int i = 0; i < mp4List.size(); i++) {
                    realm.copyToRealm(new PostItem(idList.get(i), thumbList.get(i), mp4List.get(i), albumList.get(i), gifList.get(i), titleList.get(i), permalinkList.get(i), false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        realmBg.close();

        return reddit;
    }

    @DebugLog
    private boolean doesPostExist(String id) {
        // Runs a linear scan that queries findAll again on each step, and returns true on the
        // first id match; TextUtils.equals also treats two nulls as equal.
        for (int i = 0; i < realmBg.where(PostItem.class).findAll().size(); ++i) {
            String elementId = realmBg.where(PostItem.class).findAll().get(i).getId();
            if (TextUtils.equals(elementId, id))
                return true;
        }
        return false;
    }

    @DebugLog
    private boolean hasExtension(String URL) {
        // Matches anywhere in the string, not only at the end, so a URL with ".gifv" or ".jpg?x"
        // counts as having an extension.
        return URL.contains(".jpg") || URL.contains(".png") || URL.contains(".gif") ||
                URL.contains(".webm") || URL.contains(".mp4") || URL.contains(".jpeg");
    }

    @DebugLog
    final void onPageLoadFailed(Throwable e) {
        if (e != null) e.printStackTrace();
        nextPageLoading = false;
        if (isViewAttached())
            getView().hideLoadingProgress();
    }

    @DebugLog
    void castImage(String imageUrl, String imageTitle) {
        try {
            String title = imageTitle;
            // Backslashes are escaped and double quotes removed, because the title is placed inside
            // a JSON string.
            title = title.replace("\\", "\\\\");
            if (title.contains("\"")) {
                title = title.replaceAll("\"", "");
            }

            String data = imageUrl;
            if (!hasExtension(data)) {
                data += ".jpg";
            }

            sendMessageToCast(createJsonMessage(data, title));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    private String createJsonMessage(String data, String text) {
        // Produces, for example, {"data":".../x.jpg", "text":"title"}; callers pass values that
        // castImage has already cleaned.
        return String.format("{\"data\":\"%s\", \"text\":\"%s\"}", data, text);
    }

    @DebugLog
    private void sendMessageToCast(String json) {
        if (isViewAttached()) {
            getView().sendMessageToCast(json);
        }
    }

    @DebugLog
    String getActiveDisplayName() {
        String activeName;

        if (isMultiActive())
            activeName = multiredditList.get(navChildPosition).getDisplayName();
        else
            activeName = com.melberel.repost.util.TextUtils.getInstance().parseDisplayName(baseURL);

        activeSubreddit = activeName;
        if (activeSubreddit.contains("/"))
            activeSubreddit = activeSubreddit.substring(0, activeSubreddit.indexOf("/"));

        return activeSubreddit;
    }

    @DebugLog
    String getDisplayNames() {
        String subName = "all";
        try {
            if (viewOnly) {
                subName = com.melberel.repost.util.TextUtils.getInstance().parseDisplayName(baseURL);
            } else if (isMultiActive()) {
                RealmList<MultiSubItem> list = multiredditList.get(navChildPosition).getSubList();

                if (list.size() == 0) return subName;
                subName = list.get(0).getDisplayName();

                for (int i = 1; i < list.size(); ++i) {
                    subName += ("+" + list.get(i).getDisplayName());
                }
            } else {
                subName = subredditList.get(navChildPosition).getDisplayName();
            }
        } catch (Exception e) {
            subName = "all";
        }

        return subName;
    }

    public String getCurrentImage() {
        // Uses the image field unless the gif field holds a .gifv link, in which case that link,
        // converted by gifToMp4, is returned.
        String image = postList.get(galleryPosition).getImage();

        String mp4 = postList.get(galleryPosition).getGif();
        if (mp4.contains(".gifv")) image = com.melberel.repost.util.TextUtils.getInstance().gifToMp4(mp4);

        return image;
    }

    String getCurrentTitle() {
        return postList.get(galleryPosition).getTitle();
    }

    @DebugLog
    private boolean isMultiActive() {
        // viewOnly overrides a multireddit selection, so the group position alone cannot make a
        // multireddit active.
        return navGroupPosition == MULTI_NAV_POS && !viewOnly;
    }

    /**
     * position indexes the live postList, so it must refer to the current contents after any
     * reload.
     */
    String getPostId(int position) {
        return postList.get(position).getId();
    }
}
