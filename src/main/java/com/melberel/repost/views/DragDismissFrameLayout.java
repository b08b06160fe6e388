package com.melberel.repost.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.melberel.repost.R;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Utils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows vertical drags, from its own touches or a child's nested scroll, and translates and
 * optionally scales itself. Releasing at dragDismissDistance or beyond dispatches a dismiss;
 * otherwise the view animates back.
 */
public class DragDismissFrameLayout extends FrameLayout{

	private List<DragDismissListener> listeners;

	/**
	 * Float.MAX_VALUE means no dismiss until the distance attribute or a fraction sets it. A
	 * fraction of -1 means unset.
	 */
	private float  dragDismissDistance = Float.MAX_VALUE;
	private float  dragDismissFraction = -1f;
	private float  dragDismissScale    = 0.7f;
	private boolean shouldScale         = true;

	private boolean draggingDown  = false;
	private boolean draggingUp    = false;
	private boolean draggingLeft  = false;
	private boolean draggingRight = false;

	/**
	 * Interface to be implemented by any object wishing to be notified of the dismiss state
	 */
	public interface DragDismissListener{
		/**
		 * Notify the listener that we're currently dragging.
		 *
		 * @param dragFraction Fraction of the distance that we've dragged in relation to the dismiss distance
		 * @param dragTo The YAxis value of the drag
		 */
		void onDrag(float dragFraction, float dragTo);

		/**
		 * Notify the listener that the drag has finished and the view has been dismissed
		 */
		void onDragDismissed();
	}

	private float totalDragY;
	private float totalDragX;

	public DragDismissFrameLayout(Context context) {
		this(context, null, 0);
	}

	public DragDismissFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragDismissFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DragDismissFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttrs(attrs);
	}

	/**
	 * initialize the custom attributes
	 * @param attrs: contains custom attribute information
	 */
	private void initAttrs(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DragDismissFrameLayout, 0, 0);
		// An explicit distance wins; the fraction is read only when no distance is given.
		if (a.hasValue(R.styleable.DragDismissFrameLayout_dragDismissDistance)) {
			dragDismissDistance = a.getDimensionPixelSize(
					R.styleable.DragDismissFrameLayout_dragDismissDistance, 0);
		} else if (a.hasValue(R.styleable.DragDismissFrameLayout_dragDismissFraction)) {
			dragDismissFraction = a.getFloat(R.styleable.DragDismissFrameLayout_dragDismissFraction,
					dragDismissFraction);
		}
		if (a.hasValue(R.styleable.DragDismissFrameLayout_dragDismissScale)) {
			dragDismissScale = a.getFloat(R.styleable.DragDismissFrameLayout_dragDismissScale,
					dragDismissScale);
			// A scale of exactly 1 turns off all pivot and scale changes.
			shouldScale = dragDismissScale != 1f;
		}
		a.recycle();
	}

	private float downX, downY, deltaX, deltaY;
	private static final float MIN_DISTANCE = 50f;
	private boolean isDragging = false;

	@Override
	@DebugLog
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With the global switch off, every touch goes to the children.
		if(!Constants.drag_dismiss){
			return false;
		}
		// only a move past the threshold intercepts the gesture
		boolean intercept = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isDragging = false;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				deltaX = downX - event.getX();
				deltaY = downY - event.getY();
				// Only vertical movement over 50 px starts a drag. Once dragging, the horizontal
				// offset is applied as well.
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					isDragging = true;
				}
				intercept = isDragging;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting or cancelling always ends the gesture: either dismiss or settle back.
				onStopNestedScroll(null);
				break;
		}
		return intercept;
	}

	@Override
	@DebugLog
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isDragging = false;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				deltaX = downX - event.getX();
				deltaY = downY - event.getY();
				// The whole pixels are taken as this step; a fraction left over carries to the next.
				downX -= (int) deltaX;
				downY -= (int) deltaY;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				deltaX = deltaY = 0;
				onStopNestedScroll(null);
				break;
		}
		// Each move adds its step since the previous one, the first measured from ACTION_DOWN; the
		// step is opposite in sign to the finger, so moving 80 px down gives -80.
		if (isDragging)
			dragScale((int) deltaY, (int) deltaX);
		return isDragging;
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		// Only vertical nested scrolls are accepted.
		return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;

	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		// Scroll back toward the start is taken here first, so the view returns to rest before the
		// child scrolls again.
		if((draggingDown && dy > 0) || (draggingUp && dy < 0)) {
			dragScale(dy, dx);
			consumed[1] = dy;
		}
	}

	@Override
	public void onNestedScroll(View target,
							   int dxConsumed,
							   int dyConsumed,
							   int dxUnconsumed,
							   int dyUnconsumed) {
		// Only the scroll the child could not use drives the drag.
		dragScale(dyUnconsumed, dxUnconsumed);
	}

	@Override
	public void onStopNestedScroll(View child) {
		// The absolute value is used because dragging down makes totalDragY negative.
		if (Math.abs(totalDragY) >= dragDismissDistance) {
			dispatchDismissCallback();
		} else { // settle back to natural position
			if(Utils.getInstance().hasLollipop()) {
				animate()
						.translationY(0f)
						.translationX(0f)
						.scaleX(1f)
						.scaleY(1f)
						.setDuration(200L)
						.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
								android.R.interpolator.fast_out_slow_in))
						.setListener(null)
						.start();
			} else {
				animate()
						.translationY(0f)
						.translationX(0f)
						.scaleX(1f)
						.scaleY(1f)
						.setDuration(200L)
						.setListener(null)
						.start();
			}
			// State is reset only when settling back, so the next gesture starts from zero. A
			// dismiss leaves translation, scale and totals in place.
			totalDragX = totalDragY = 0;
			draggingDown = draggingUp = draggingLeft = draggingRight = false;
			dispatchDragCallback(0f, 0f);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resolved against the height, e.g. a fraction of 0.5 on 1200 px gives 600 px.
		if (dragDismissFraction > 0f) {
			dragDismissDistance = h * dragDismissFraction;
		}
	}

	public void addListener(DragDismissListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		listeners.add(listener);
	}

	public void removeListener(DragDismissListener listener) {
		if (listeners != null && listeners.size() > 0) {
			listeners.remove(listener);
		}
	}

	/**
	 * Does the scaling of the actual referring view object
	 * @param dragScaleY: the distance the user had dragged on the screen
	 */
	private void dragScale(final int dragScaleY, final int dragScaleX) {
		// A zero vertical step also discards any horizontal step.
		if (dragScaleY == 0)
			return;

		totalDragY += dragScaleY;
		totalDragX += dragScaleX;

		// track the direction & set the pivot point for scaling
		// don't double track i.e. if dragging down and dragScaleY > 0 we're reversing so still dragging down
		if (dragScaleY < 0 && !draggingUp && !draggingDown) {
			draggingDown = true;
			if (shouldScale) setPivotY(getHeight());
		} else if (dragScaleY > 0 && !draggingDown && !draggingUp) {
			draggingUp = true;
			if (shouldScale) setPivotY(0f);
		}
		if(dragScaleX < 0 && !draggingLeft && !draggingRight) {
			draggingLeft = true;
		} else if(dragScaleX > 0 && !draggingLeft && !draggingRight) {
			draggingRight = true;
		}
		// how far have we dragged relative to the distance to perform a dismiss
		// (0–1 where 1 = dismiss distance). Decreasing logarithmically as we approach the limit
		// this is for the scaling factor
		float dragFractionY = (float) Math.log10(1 + (Math.abs(totalDragY) / dragDismissDistance));
		float dragFractionX = (float) Math.log10(1 + (Math.abs(totalDragX) / dragDismissDistance));

		// calculate the desired translation given the drag fraction
		float dragToY = dragFractionY * dragDismissDistance;
		float dragToX = dragFractionX * dragDismissDistance;

		if (draggingUp) {
			// as we use the absolute magnitude when calculating the drag value,
			// if dragging  up we need to invert the Y value
			dragToY *= -1;
		}
		// A positive horizontal step means the finger moved left, so the translation is negated.
		if(draggingRight){
			dragToX *= -1;
		}

		// This is exceeded only beyond nine times the distance. The step is then undone, so the
		// view stops there.
		if (Math.abs(dragToY) <= dragDismissDistance) {
			setTranslationY(dragToY);
			if (shouldScale) {
				final float scale = 1 - (1 - dragDismissScale) * dragFractionY;
				setScaleX(scale);
				setScaleY(scale);
			}
		} else {//if we have "bumped" into the edge
			totalDragY -= dragScaleY;
		}

		if (Math.abs(dragToX) <= dragDismissDistance){
			setTranslationX(dragToX);
		}else{
			totalDragX -= dragScaleX;
		}
		if ((draggingDown && totalDragY >= 0) || (draggingUp && totalDragY <= 0)) {
			// if the drag has crossed back over the starting point, reset.
			totalDragY = 0;
			draggingDown = draggingUp = false;
			setTranslationY(0f);
			setScaleX(1f);
			setScaleY(1f);
		}
		// Same crossing reset as above, for the horizontal axis.
		if((draggingLeft && totalDragX >= 0) || (draggingRight && totalDragX <= 0)) {
			totalDragX = 0;
			draggingRight = draggingLeft = false;
			setTranslationX(0f);
		}
		// normalize to 0–1 with 1 representing the dismiss distance
		dispatchDragCallback(Math.min(1, Math.abs(totalDragY) / dragDismissDistance), totalDragY);
	}

	@DebugLog
	private void dispatchDragCallback(float fraction, float scrollY) {
		// listeners stays null until the first addListener.
		if (listeners != null && listeners.size() > 0) {
			for (DragDismissListener listener : listeners) {
				listener.onDrag(fraction, scrollY);
			}
		}
	}

	@DebugLog
	private void dispatchDismissCallback() {
		if (listeners != null && listeners.size() > 0) {
			for (DragDismissListener listener : listeners) {
				listener.onDragDismissed();
			}
		}
	}

}
