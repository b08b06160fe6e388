/*
 * Shows one post's media on a pager page, letting ImageItemPresenter choose how: a looping
 * VideoView for .gifv/.mp4 links, an Ion-loaded ImageView for .gif images, or a downloaded bitmap
 * handed to a zoomable SubsamplingScaleImageView after a thumbnail cross-fade. onCreate injects
 * the presenter, attaches this view and selects the post from the "pos" argument. onCreateView
 * then binds the views and calls presenter.getImage(), which drives the show and hide callbacks
 * below. Each media view forwards confirmed single taps, with their x coordinate, to
 * ImageActivity.getInstance(). The unbinder nulls the view fields in onDestroyView, so delayed
 * callbacks check them before use.
 */
package com.melberel.repost.subredditpost;

import android.animation.Animator;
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
import com.melberel.repost.R;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.MultiDexApplication;
import com.melberel.repost.util.Utils;
import com.koushikdutta.ion.Ion;

import javax.inject.Inject;

public class ImageItemFragment extends Fragment implements ImageItemMvpView {
    /**
     * Milliseconds used both for the thumbnail fade-out and, on the start page, for the delay
     * before the full image appears, so the two line up.
     */
    private static final long CROSS_FADE_DELAY = 250;

    @Inject ImageItemPresenter presenter;
    @BindView(R.id.pager_image_full) SubsamplingScaleImageView imageFull;
    @BindView(R.id.pager_thumb) ImageView imageThumb;
    @BindView(R.id.loading) FrameLayout spinner;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.pager_video) VideoView videoView;
    private Unbinder unbinder;

    /**
     * Stores the pager position under "pos". onCreate reads it back, and a fragment created
     * without arguments falls back to position 1.
     */
    public static ImageItemFragment newInstance(int pos) {
        ImageItemFragment frag = new ImageItemFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        frag.setArguments(args);
        return frag;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pos = 1;
        if (getArguments() != null) {
            pos = getArguments().getInt("pos");
        }

        ((MultiDexApplication) getActivity().getApplication()).getMainComponent().inject(this);

        // Injection has to come first because presenter is null until inject runs. attachView must
        // also precede setPostPos, since it opens the Realm that setPostPos queries.
        presenter.attachView(this);
        presenter.setPostPos(pos);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_pager_image, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (Utils.getInstance().hasLollipop()) {
            // The post id becomes the thumbnail's transition name so a shared-element transition
            // can match it. getCurrentPost is non-null here only because onCreate already called
            // setPostPos.
            imageThumb.setTransitionName(presenter.getCurrentPost().getId());
        }

        // Runs after binding so that the view callbacks it triggers find non-null views.
        presenter.getImage();

        return view;
    }

    private void loadFullImage(final Bitmap bitmap) {
        // The cross-fade delay applies only when this page is the gallery's start position; other
        // pages show the full image with zero delay.
        boolean shouldDelay = Constants.galleryPosition == Constants.startPosition;

        // A null bitmap falls back to loading the URL into the plain ImageView.
        if (bitmap == null) {
            showClassicImageView();
        } else {
            imageThumb.postDelayed(() -> {
                // A GestureDetector is used so a single tap is reported only once it cannot become
                // a double tap, which leaves double taps to the zoom view.
                final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return super.onDown(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (ImageActivity.getInstance() != null && imageFull != null)
                            ImageActivity.getInstance().onImageClicked(imageFull, e.getX());
                        return true;
                    }
                });
                final View.OnTouchListener touchListener = (view, motionEvent) -> tapDetector.onTouchEvent(motionEvent);

                fadeOutThumbnail();
                if (imageFull != null) {
                    imageFull.setVisibility(View.VISIBLE);
                    imageFull.setImage(ImageSource.cachedBitmap(bitmap));
                    imageFull.setMinimumDpi(60);
                    // Zoom used if reading the view or image size throws.
                    float maxScale = 90f;
                    try {
                        int bw = imageFull.getWidth();
                        int bh = imageFull.getHeight();
                        int iw = imageFull.getSWidth();
                        int ih = imageFull.getSHeight();
                        float scaleX = (float) bw / iw;
                        float scaleY = (float) bh / ih;
                        // The larger of the two view-to-image ratios. For example, a 1080x1920
                        // view with a 1000x500 image gives scaleX 1.08 and scaleY 3.84, so a
                        // double tap zooms to 3.84, where the image's height fills the view.
                        maxScale = Math.max(scaleX, scaleY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageFull.setDoubleTapZoomScale(maxScale);

                    imageFull.setDoubleTapZoomDuration(300);
                    imageFull.setOnTouchListener(touchListener);
                    imageFull.resetScaleAndCenter();
                }
            }, (shouldDelay ? CROSS_FADE_DELAY : 0));
        }
    }

    /**
     * Fades the thumbnail to transparent over CROSS_FADE_DELAY, then makes it invisible to uncover
     * the full image beneath it.
     */
    void fadeOutThumbnail() {
        if (imageThumb == null) {
            return;
        }
        imageThumb.animate()
            .setDuration(CROSS_FADE_DELAY)
            .alpha(0.0f)
            .setListener(new Animator.AnimatorListener() {

                @Override public void onAnimationStart(Animator animation) {
                }

                @Override public void onAnimationEnd(Animator animation) {
                    hideThumbnail();
                }

                @Override public void onAnimationCancel(Animator animation) {
                }

                @Override public void onAnimationRepeat(Animator animation) {
                }
            });
    }

    /**
     * Resets the page to show only the thumbnail before getImage picks a mode. It drops the zoom
     * view's listener, recycles its image and hides the video.
     */
    @Override public void showThumbnail() {
        if (imageThumb != null) {
            imageThumb.setVisibility(View.VISIBLE);
            imageThumb.setAlpha(1.0f);
        }
        if (imageFull != null) {
            imageFull.setOnImageEventListener(null);
            imageFull.recycle();
            imageFull.setVisibility(View.INVISIBLE);
        }
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void hideThumbnail() {
        if (imageThumb != null) imageThumb.setVisibility(View.INVISIBLE);
    }

    /**
     * On Lollipop and later, reloads the post thumbnail into the ImageView and hides it 600 ms
     * after that load finishes, whether or not the load succeeded. Older versions hide it at once.
     */
    @Override public void hideThumbnailDelayed() {
        if (Utils.getInstance().hasLollipop())
            Ion.with(getActivity()).load(presenter.getCurrentPost().getThumb()).intoImageView(imageThumb)
            .setCallback((e, result) -> {
                if (imageThumb != null)
                    imageThumb.postDelayed(this::hideThumbnail, 600);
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
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(url);
        videoView.setKeepScreenOn(true);
        // Playback starts once the player is prepared. The spinner is hidden, and playback
        // restarted, only when the player reports a video size.
        videoView.setOnPreparedListener(mp -> {
            videoView.start();
            mp.setOnVideoSizeChangedListener((mediaPlayer, i, i1) -> {
                hideLoadingProgress();
                videoView.start();
            });
        });
        // Restarting on completion makes the clip loop.
        videoView.setOnCompletionListener(mp -> {
            if (videoView != null) {
                videoView.start();
            }
        });
        videoView.start();

        final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector receive the rest of the gesture, so
                // it can report the single tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (ImageActivity.getInstance() != null && videoView != null && e != null)
                    ImageActivity.getInstance().onImageClicked(videoView, e.getX());
                return true;
            }

        });
        View.OnTouchListener touchListener = (view, motionEvent) -> tapDetector.onTouchEvent(motionEvent);
        videoView.setOnTouchListener(touchListener);
    }

    @Override public void showClassicImageView() {
        if (getActivity() == null) {
            return;
        }
        // The progress bar tracks the download, and the callback hides the spinner when the load
        // ends, whether it succeeded or failed.
        Ion.with(getActivity()).load(presenter.getCurrentPost().getImage())
            .progressBar(progressBar).intoImageView(imageThumb)
            .setCallback((e, result) -> hideLoadingProgress());

        final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (ImageActivity.getInstance() != null && imageThumb != null)
                    ImageActivity.getInstance().onImageClicked(imageThumb, e.getX());
                return true;
            }
        });
        View.OnTouchListener touchListener = (view, motionEvent) -> tapDetector.onTouchEvent(motionEvent);
        imageThumb.setOnTouchListener(touchListener);
    }

    @Override public void showFullImage() {
        // Fetches the whole image as a Bitmap, shows it in the thumbnail view, then passes it to
        // loadFullImage for zooming. If the load fails the bitmap is null, so only the spinner is
        // hidden.
        Ion.with(getActivity()).load(presenter.getCurrentPost().getImage())
            .progressBar(progressBar).asBitmap().setCallback((e, bitmap) -> {
            hideLoadingProgress();
            if (bitmap != null && imageThumb != null) {
                imageThumb.setImageBitmap(bitmap);
                loadFullImage(bitmap);
            }

        });
    }

    /**
     * Returns the thumbnail for a shared-element transition only while it lies within the page
     * layout. Otherwise, or once the view is gone, it returns null.
     */
    @Nullable public ImageView getSharedElement() {
        if (getView() != null &&
            Utils.getInstance().isViewInBounds(getView().findViewById(R.id.pager_item_layout),
                imageThumb)) {
            return imageThumb;
        }
        return null;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, which is why callbacks that may run later test them for
        // null.
        unbinder.unbind();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Closes the presenter's Realm, so no presenter call that reads the post may follow.
        presenter.detachView();
    }

}
