/*
 * Draws an erasable top layer over a background picture and lets touch strokes wipe it away. The
 * constructor picks the background from the activity's invertMode (1 gives an inverted copy of
 * originalBitmap, 2 the picture as is), then paints a scaled editedBitmap into its own
 * canvasBitmap. Touch events build the activity's shared drawPath: down starts it, move adds
 * quadratic segments, up closes it. Each segment is stroked with drawPaint onto canvasBitmap,
 * which onDraw copies to the screen over the background.
 */
package visu.suni.picinvert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

class DrawingView extends View
{
    /**
     * Screen-sized layer that strokes are drawn into; onDraw copies it onto the view.
     */
    Bitmap canvasBitmap;
    Canvas canvas;
    /**
     * Last touch point, used as the control point of the next quadratic segment.
     */
    private float lastX, lastY;
    
    final InvertActivity activity;
    
    public DrawingView(InvertActivity activity, Context context) {
        super(context);
        this.activity = activity;
        setFocusable(true);
        BitmapDrawable background = null;
        canvasBitmap = Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        // With any other invertMode the background stays null.
        if (1 == activity.invertMode) {
            background = new BitmapDrawable(getResources(), makeInvertedBitmap(activity.originalBitmap));
        }
        else if (2 == activity.invertMode) {
            background = new BitmapDrawable(getResources(), activity.originalBitmap);
        }
        setBackgroundDrawable(background);
        
        // The same 90 or 270 degree size swap as in onCreate keeps the top layer matching the
        // frame.
        if (90.0f == activity.rotation || 270.0f == activity.rotation) {
            final Bitmap topBitmap = activity.scaleBitmap(activity.editedBitmap, activity.targetHeight, activity.targetWidth);
            canvas.drawBitmap(topBitmap, 0.0f, 0.0f, null);
        }
        else {
            final Bitmap topBitmap = activity.scaleBitmap(activity.editedBitmap, activity.targetWidth, activity.targetHeight);
            canvas.drawBitmap(topBitmap, 0.0f, 0.0f, null);
        }
    }

    // Inverts the RGB channels and keeps alpha
    private Bitmap makeInvertedBitmap(Bitmap src) {
        Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas invertCanvas = new Canvas(resultBitmap);
        Paint invertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Each colour channel becomes 255 minus itself, so a red of 200 turns into 55.
        ColorMatrix colorMatrix = new ColorMatrix(new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        ColorMatrixColorFilter invertFilter = new ColorMatrixColorFilter(colorMatrix);
        invertPaint.setColorFilter(invertFilter);
        invertCanvas.drawBitmap(src, 0.0f, 0.0f, invertPaint);
        return resultBitmap;
    }
    
    private void quadToPoint(float x, float y) {
        final float roundedX = (float) Math.rint(x);
        final float roundedY = (float) Math.rint(y);
        if (roundedX >= 2.0f || roundedY >= 2.0f) {
            // The curve uses the previous point as control and ends midway to the new one, e.g.
            // from last (10,10) to a touch at (20,30) it ends at (15,20), which smooths the
            // stroke.
            activity.drawPath.quadTo(lastX, lastY, (lastX + x) / 2.0f, (lastY + y) / 2.0f);
            lastX = x;
            lastY = y;
            canvas.drawPath(activity.drawPath, activity.drawPaint);
        }
    }
    
    private void startStroke(float x, float y) {
        // Reset clears leftover segments so a new touch does not join the previous stroke.
        activity.drawPath.reset();
        activity.drawPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }
    
    private void endStroke(float x, float y) {
        lastX = x;
        lastY = y;
        activity.drawPath.lineTo(lastX, lastY);
        canvas.drawPath(activity.drawPath, activity.drawPaint);
        // The stroke is already painted into canvasBitmap, so the path can be emptied.
        activity.drawPath.reset();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        invalidate();
        canvas.drawBitmap(canvasBitmap, 0.0f, 0.0f, null);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startStroke(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                quadToPoint(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                endStroke(x, y);
                invalidate();
                break;
            }
            default: {
                break;
            }
        }
        
        // Returning true claims the gesture so the later MOVE and UP events arrive here.
        return true;
    }
}
