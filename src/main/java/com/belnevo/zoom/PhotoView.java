package com.belnevo.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture and zooms it: pinch between 1x and MAX_SCALE, double tap
 * between 1x and DOUBLE_TAP_SCALE, and a drag moves a zoomed picture.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the picture in the view; zoom is applied on top of it. */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
				factor = target / getScale();
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					zoomMatrix.reset();
				} else {
					zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}
		});
	}

	/** The zoom now: 1 when the picture just fits. */
	private float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** A zoomed picture keeps the gestures from the pager around it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		return true;
	}

	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoomMatrix.reset();
		apply();
	}

	/** Keeps a zoomed picture over the view (centred where it is smaller) and shows it. */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			zoomMatrix.postTranslate(bound(rect.left, rect.right, getWidth()), bound(rect.top, rect.bottom, getHeight()));
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
		}
		setImageMatrix(drawMatrix);
	}

	/** The shift that centres a side smaller than the view, or closes a gap at its edges. */
	private static float bound(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
