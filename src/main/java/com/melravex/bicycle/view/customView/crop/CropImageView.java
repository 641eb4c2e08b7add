/*
 * Zoomable image view that also holds a list of HighlightView crop frames and draws them over the
 * image. Each frame's matrix is kept in step with the image matrix whenever the view lays out,
 * zooms or pans. A touch picks a frame by its hit code and moves or resizes it; on release the
 * view zooms toward the frame and recenters. The owning CropImage assigns cropImage in its
 * onCreate, and its cropping flag switches touch handling off.
 */
package com.melravex.bicycle.view.customView.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import unnamed.HighlightView;
import unnamed.ZoomableImageView;

/**
 * 作用：自定义裁剪图片控件
 */
@SuppressLint("Instantiatable")
public class CropImageView extends ZoomableImageView {

    /**
     * Public because CropImage clears it after cropping. Every frame here is drawn and updated on
     * zoom and pan.
     */
    public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
    /**
     * The last touch position, so each move passes only the change since the previous event.
     */
    float touchX, touchY;
    /**
     * The hit code returned by getHit for the frame being dragged.
     */
    int activeHandle;
    /**
     * Typed as Context but cast to CropImage on every touch, so it must be set before the first
     * touch event.
     */
    Context cropImage;
    HighlightView selectedView = null;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Frames are synced only while a bitmap is shown. Any focused frame is also zoomed to.
        if (displayedBitmap.getBitmap() != null) {
            for (HighlightView hv : highlightViews) {
                hv.matrix.set(getImageMatrix());
                hv.update();
                if (hv.focused) {
                    zoomToHighlight(hv);
                }
            }
        }
    }


    @Override
    protected void zoomTo(float scale, float centerX, float centerY) {
        // zoomTo, zoomIn and zoomOut copy the whole image matrix into each frame and then
        // recompute it.
        super.zoomTo(scale, centerX, centerY);
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView highlightView = highlightViews.get(i);
            highlightView.matrix.set(getImageMatrix());
            highlightView.update();
        }
    }


    @Override
    protected void zoomIn() {
        super.zoomIn();
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView highlightView = highlightViews.get(i);
            highlightView.matrix.set(getImageMatrix());
            highlightView.update();
        }
    }

    @Override
    protected void zoomOut() {
        super.zoomOut();
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView highlightView = highlightViews.get(i);
            highlightView.matrix.set(getImageMatrix());
            highlightView.update();
        }
    }

    /**
     * 平移
     */
    @Override
    protected void postTranslate(float deltaX, float deltaY) {
        super.postTranslate(deltaX, deltaY);
        for (int i = 0; i < highlightViews.size(); i++) {
            HighlightView hv = highlightViews.get(i);
            // Panning adds the same translation to each frame matrix, which keeps frames aligned
            // with an image matrix they were already equal to.
            hv.matrix.postTranslate(deltaX, deltaY);
            hv.update();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CropImage cropImageActivity = (CropImage) cropImage;
        if (cropImageActivity.cropping) {
            // While a crop is running, touches are not consumed and frames cannot be changed.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < highlightViews.size(); i++) {
                    HighlightView hv = highlightViews.get(i);
                    int edge = hv.getHit(event.getX(), event.getY());
                    // 1 表示未点中裁剪框，32 表示点中框内（移动）
                    if (edge != 1) {
                        // The first frame in list order that reports a hit is taken, and the loop
                        // stops there.
                        this.activeHandle = edge;
                        selectedView = hv;
                        touchX = event.getX();
                        touchY = event.getY();
                        HighlightView.ModifyMode proc = (edge == 32) ? HighlightView.ModifyMode.Move
                                : HighlightView.ModifyMode.Grow;
                        selectedView.setMode(proc);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the view zooms toward the chosen frame and the frame returns to
                // no-edit mode. The selection is cleared even when no frame was chosen.
                if (selectedView != null) {
                    zoomToHighlight(selectedView);
                    selectedView.setMode(HighlightView.ModifyMode.None);
                }
                selectedView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedView != null) {
                    selectedView.handleMotion(activeHandle, event.getX() - touchX, event.getY() - touchY);
                    touchX = event.getX();
                    touchY = event.getY();
                    // After each drag step the view pans if the frame has left the view's bounds.
                    keepInsideBounds(selectedView);
                }
                break;
        }
        // Releasing always recenters. Moving recenters only when the scale is exactly 1.0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScale() == 1.0f) {
                    center(true,
                            true);
                }
                break;
        }
        return true;
    }

    private void keepInsideBounds(HighlightView hv) {
        Rect rCropView = hv.drawRect;
        int outLeft = getLeft();
        int outRight = getRight();
        int outTop = getTop();
        int outBottom = getBottom();
        // The view's edges come from getLeft, getRight, getTop and getBottom. Left and top
        // corrections win over right and bottom ones. For example, a frame left edge of -20 with
        // getLeft 0 pans by +20, and a right edge of 520 against 500 pans by -20.
        int deltaX = Math.max(0, outLeft - rCropView.left);
        int deltaX1 = Math.min(0, outRight - rCropView.right);
        int deltaY = Math.max(0, outTop - rCropView.top);
        int deltaY1 = Math.min(0, outBottom - rCropView.bottom);
        deltaX = deltaX == 0 ? deltaX1 : deltaX;
        deltaY = deltaY == 0 ? deltaY1 : deltaY;
        if (deltaX != 0 || deltaY != 0) {
            panBy(deltaX, deltaY);
        }
    }

    // 缩放到裁剪区域
    private void zoomToHighlight(HighlightView hv) {
        Rect rCropView = hv.drawRect;
        float width = rCropView.width();
        float height = rCropView.height();
        float thisWidth = getWidth();
        float thisHeight = getHeight();

        // The target scale makes the frame fill 60 percent of the tighter view dimension, and it
        // is never below 1. For a 1000x800 view, a 200x400 frame and scale 1, min(3.0, 1.2) gives
        // 1.2.
        float maxZoom = (float) Math.max(1, Math.min(thisWidth / width * 0.6f,
                thisHeight / height * 0.6f)
                * getScale());
        // The zoom is animated only when the scale would change by more than 10 percent of the
        // target: |1.2 - 1| / 1.2 is about 0.17, so it animates. The frame's image-space center is
        // mapped through the image matrix to view coordinates for the focus point.
        if (Math.abs(maxZoom - getScale()) / maxZoom > 0.1) {
            float[] coord = new float[]{hv.imageRect.centerX(),
                    hv.imageRect.centerY()};
            Matrix m = getImageMatrix();
            m.mapPoints(coord);
            animateZoomTo(maxZoom, coord[0], coord[1], 300f);
        }
        keepInsideBounds(hv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < highlightViews.size(); i++) {
            // Frames are drawn after the image, so they appear on top of it.
            highlightViews.get(i).draw(canvas);
        }
    }

    public void addHighlightView(HighlightView hv) {
        highlightViews.add(hv);
        // The view is invalidated so the newly added frame is drawn on the next pass.
        this.invalidate();
    }

}
