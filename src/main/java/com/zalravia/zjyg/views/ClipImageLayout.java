package com.zalravia.zjyg.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a picture under a square frame; the user drags the picture to place the part to keep
 * inside the frame, and clip() returns that square.
 */
public class ClipImageLayout extends FrameLayout {

    /** Space left on each side of the frame, in pixels. */
    private static final int FRAME_MARGIN = 40;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint();
    private float lastX, lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        setWillNotDraw(false);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the picture by the smallest factor that makes it cover the frame, centred on it. */
    private void fit() {
        matrix.reset();
        Drawable picture = imageView.getDrawable();
        Rect frame = frame();
        if (picture != null && frame.width() > 0) {
            float scale = Math.max((float) frame.width() / picture.getIntrinsicWidth(),
                    (float) frame.height() / picture.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.exactCenterX() - picture.getIntrinsicWidth() * scale / 2,
                    frame.exactCenterY() - picture.getIntrinsicHeight() * scale / 2);
        }
        imageView.setImageMatrix(matrix);
    }

    /** The frame: the largest centred square that leaves the margin free. */
    private Rect frame() {
        int side = Math.min(getWidth(), getHeight()) - 2 * FRAME_MARGIN;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(frame(), framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                imageView.setImageMatrix(matrix);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }

    /** The square of the picture under the frame, as it is placed now. */
    public Bitmap clip() {
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(whole));
        Rect frame = frame();
        return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
    }
}
