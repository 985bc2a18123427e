/*
 * Animates a trail of logo bitmaps running around the edge of a rectangle. setupAnimation builds a
 * closed rectangular path and measures it. Each onDraw calls update, which draws 50 bitmap copies
 * spaced backward from offset along the path, rotated to its direction and fading out, then moves
 * offset one step and invalidates while animating. start must run before anything is drawn; stop
 * ends the redraw loop and resume restarts it.
 */
package com.ss.lib_ads.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.ss.lib_ads.R;

public class BorderLightView extends View {
    /**
     * The path is cut into 100 steps; the trail uses every second one, giving 50 copies.
     */
    private static final int SEGMENT_COUNT = 100;
    private boolean animating;
    private float pathLength;
    private float[] position;
    private float[] tangent;
    private PathMeasure pathMeasure;
    private float offset;
    private double step;
    private Paint paint;
    private Path path;

    private Matrix matrix;

    private Bitmap bitmap;
    private int halfWidth;
    private int halfHeight;

    private boolean started;


    public BorderLightView(Context context) {
        this(context, null);
    }

    public BorderLightView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BorderLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupAnimation(int width, int height) {
        //初始化paint
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        // The outline is transparent, so only the bitmaps are visible.
        paint.setStrokeWidth(0);
        //设置是空心还是实心
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad_logo);
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        path = new Path();
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.close();

        //初始化PathMeasure
        pathMeasure = new PathMeasure(path, true);
        //获取绘制线路的总长度
        pathLength = pathMeasure.getLength();
        // A 400x200 rectangle has a length of 1200, so each step is 12 and one lap takes 100
        // frames.
        step = pathLength / SEGMENT_COUNT;
        offset = 0;

        position = new float[2];
        tangent = new float[2];

        matrix = new Matrix();
    }

    private void update(Canvas canvas) {
        //绘制Path路径
        canvas.drawPath(path, paint);

        for (int i = 0, x = 0; i < SEGMENT_COUNT / 2; i++) {
            // Copies sit two steps apart behind the head; a negative position wraps around, e.g.
            // offset 24 at i = 3 gives 24 - 72 = -48, then 1152 on a 1200 path.
            x = (int) (offset - i * 2 * step);
            if (x < 0) {
                x += pathLength;
            }
            pathMeasure.getPosTan(x, position, tangent);
            matrix.reset();
            //把图片中心点移动到原点
            matrix.postTranslate(-halfWidth, -halfHeight);
            //根据当前点的梯度值计算出当前点的绘制的旋转角度
            float degree = (float) (Math.atan2(tangent[1], tangent[0]) * 180.0 / Math.PI);
            matrix.postRotate(degree);
            //平移到指定位置
            matrix.postTranslate(position[0], position[1]);
            Paint alphaPaint = new Paint();
            // The leading copy is opaque and each later one is 10 less, down to transparent.
            alphaPaint.setAlpha(Math.max(0, 255 - i * 10));
            //根据矩阵绘制bitmap图片
            canvas.drawBitmap(bitmap, matrix, alphaPaint);
        }

        offset += step;

        // Restarts the lap once the head passes the end of the path.
        if (offset >= pathLength) {
            offset = 0;
        }

        // Each frame requests the next one until stop clears animating.
        if (animating) {
            invalidate();
        }
    }

    public void start(int width, int height) {
        setupAnimation(width, height);
        offset = 0;
        started = false;
        animating = true;
        invalidate();
    }

    public void stop() {
        animating = false;
    }

    public void resume() {
        animating = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight();

        // Nothing is drawn before layout gives a height or before start has built the path and
        // paint.
        if (height <= 0) {
            return;
        }

        if (path == null || paint == null) {
            return;
        }

        update(canvas);

    }

}
