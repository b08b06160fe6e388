package com.melberel.repost.albumdetails;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.koushikdutta.ion.Ion;
import com.melberel.repost.R;
import com.melberel.repost.subredditpost.ImageItemMvpView;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.MultiDexApplication;
import com.melberel.repost.util.Utils;

import javax.inject.Inject;

/**
 * One album pager page: the album image at its position, shown as a zoomable bitmap, a plain
 * Ion-loaded image (GIFs) or a looping video, as the presenter decides. Taps go to
 * AlbumImageActivity.onImageClicked.
 */
public class AlbumItemFragment extends Fragment implements ImageItemMvpView {
    /**
     * The thumbnail fade duration, and the wait before the full image replaces the start image.
     */
    private static final long CROSS_FADE_DELAY = 250;

    /**
     * Injected in onCreate and attached there; detached only in onDestroy.
     */
    @Inject AlbumImageItemPresenter presenter;
    /**
     * These views are null after onDestroyView unbinds them, so callbacks that arrive later check
     * them first.
     */
    @BindView(R.id.pager_image_full) SubsamplingScaleImageView imageFull;
    @BindView(R.id.pager_thumb) ImageView imageThumb;
    @BindView(R.id.loading) FrameLayout spinner;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.pager_video) VideoView videoView;
    private Unbinder unbinder;

    /**
     * The position goes in the arguments so a recreated fragment still knows its page.
     */
    public static AlbumItemFragment newInstance(int pos) {
        AlbumItemFragment frag = new AlbumItemFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        frag.setArguments(args);
        return frag;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the page shows the first image.
        int pos = getArguments() != null ? getArguments().getInt("pos") : 0;

        ((MultiDexApplication) getActivity().getApplication()).getMainComponent().inject(this);

        // attachView opens the Realm instance that setAlbumPos reads.
        presenter.attachView(this);
        presenter.setAlbumPos(pos);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_pager_image, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (Utils.getInstance().hasLollipop()) {
            // The image link is the transition name of the album grid cell too.
            imageThumb.setTransitionName(presenter.getCurrentImage());
        }
        // Called after binding, since the presenter's answers fill these views.
        presenter.getImage();
        return view;
    }

    /**
     * A tap listener that hands the tap position to the album image screen.
     */
    private View.OnTouchListener tapListener(final View target) {
        final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A zoomable image handles its own touches; the other views need the down event
                // for the tap to be seen.
                return !(target instanceof SubsamplingScaleImageView);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap that arrives after the activity is gone or the view is torn down is
                // ignored.
                if (AlbumImageActivity.getInstance() != null && getView() != null)
                    AlbumImageActivity.getInstance().onImageClicked(target, e.getX());
                return true;
            }
        });
        // A false return leaves the event to the view, so the zoomable image still pans and zooms
        // while taps are seen.
        return (view, motionEvent) -> tapDetector.onTouchEvent(motionEvent);
    }

    private void loadFullImage(final Bitmap bitmap) {
        // Only the image the album viewer opened on waits for the cross-fade.
        boolean shouldDelay = Constants.subGalleryPosition == Constants.subGalleryStartPosition;
        // The view may be unbound by the time this runs, even with no delay.
        imageThumb.postDelayed(() -> {
            if (imageFull == null) return;
            fadeOutThumbnail();
            imageFull.setVisibility(View.VISIBLE);
            imageFull.setImage(ImageSource.cachedBitmap(bitmap));
            imageFull.setMinimumDpi(60);
            // Double tap zooms until the image fills the view.
            float maxScale = Math.max((float) imageFull.getWidth() / bitmap.getWidth(),
                (float) imageFull.getHeight() / bitmap.getHeight());
            // E.g. a 1080x1920 view and a 2000x1000 bitmap give max(0.54, 1.92) = 1.92: the height
            // fills and the width overflows.
            imageFull.setDoubleTapZoomScale(maxScale);
            imageFull.setDoubleTapZoomDuration(300);
            // Taps are handled only once the full image is in place.
            imageFull.setOnTouchListener(tapListener(imageFull));
            // After a new image, the view opens at its base scale and centred.
            imageFull.resetScaleAndCenter();
        }, shouldDelay ? CROSS_FADE_DELAY : 0);
    }

    private void fadeOutThumbnail() {
        if (imageThumb == null) return;
        // The fade takes as long as the delay. Alpha stays 0 afterwards, and showThumbnail sets it
        // back to 1.
        imageThumb.animate().setDuration(CROSS_FADE_DELAY).alpha(0f)
            .setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    hideThumbnail();
                }
            });
    }

    /**
     * Back to the thumbnail alone: the full image is recycled and hidden, and so is the video.
     */
    @Override public void showThumbnail() {
        if (imageThumb != null) {
            imageThumb.setVisibility(View.VISIBLE);
            imageThumb.setAlpha(1f);
        }
        if (imageFull != null) {
            imageFull.recycle();
            imageFull.setVisibility(View.INVISIBLE);
        }
        if (videoView != null) videoView.setVisibility(View.INVISIBLE);
    }

    @Override public void hideThumbnail() {
        if (imageThumb != null) imageThumb.setVisibility(View.INVISIBLE);
    }

    /**
     * Videos: the still imgur keeps for the clip ("abc.mp4" gives "abch.jpg") stays shown 600 ms,
     * so the shared-element transition has an image to animate.
     */
    @Override public void hideThumbnailDelayed() {
        String url = presenter.getCurrentImage();
        // Before Lollipop there is no shared-element transition, and a link with no dot past its
        // start has no still to derive, so both hide at once.
        if (Utils.getInstance().hasLollipop() && url.lastIndexOf('.') > 0)
            Ion.with(getActivity()).load(url.substring(0, url.lastIndexOf('.')) + "h.jpg")
                .intoImageView(imageThumb)
                .setCallback((e, result) -> {
                    // Runs whether the still loaded or failed; the view may be unbound by then.
                    if (imageThumb != null) imageThumb.postDelayed(this::hideThumbnail, 600);
                });
        else
            hideThumbnail();
    }

    @Override public void showLoadingProgress() {
        if (spinner != null) spinner.setVisibility(View.VISIBLE);
    }

    @Override public void hideLoadingProgress() {
        if (spinner != null) spinner.setVisibility(View.GONE);
    }

    @Override public void showVideoGif(String url) {
        if (videoView == null) return;
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(url);
        videoView.setKeepScreenOn(true);
        // Playback waits until the clip is prepared, and the spinner goes at that point.
        videoView.setOnPreparedListener(mp -> {
            hideLoadingProgress();
            videoView.start();
        });
        // Restarting on completion loops the clip like a GIF.
        videoView.setOnCompletionListener(mp -> {
            if (videoView != null) videoView.start();
        });
        videoView.setOnTouchListener(tapListener(videoView));
    }

    @Override public void showClassicImageView() {
        // Skipped when the fragment is no longer attached.
        if (getActivity() == null) return;
        // GIFs animate in the thumbnail view itself.
        Ion.with(getActivity()).load(presenter.getCurrentImage())
            .progressBar(progressBar).intoImageView(imageThumb)
            .setCallback((e, result) -> hideLoadingProgress());
        // For GIFs, taps come through the thumbnail view.
        imageThumb.setOnTouchListener(tapListener(imageThumb));
    }

    @Override public void showFullImage() {
        Ion.with(getActivity()).load(presenter.getCurrentImage())
            .progressBar(progressBar).asBitmap().setCallback((e, bitmap) -> {
                hideLoadingProgress();
                if (bitmap != null && imageThumb != null) {
                    // The thumbnail takes the full bitmap first, so the cross-fade runs between
                    // identical images.
                    imageThumb.setImageBitmap(bitmap);
                    loadFullImage(bitmap);
                }
            });
    }

    /**
     * The thumbnail, while it lies within the page, for the return transition; otherwise null.
     */
    @Nullable public ImageView getSharedElement() {
        if (getView() != null && Utils.getInstance().isViewInBounds(
                getView().findViewById(R.id.pager_item_layout), imageThumb)) {
            return imageThumb;
        }
        return null;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Views become null here; the presenter stays attached until onDestroy.
        unbinder.unbind();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Matches attachView in onCreate.
        presenter.detachView();
    }
}
