/*
 * Shows an image file scaled to fit inside the view and centred, and lets the user drag the
 * midpoints of the four edges of a crop rectangle over it. It then cuts either one bitmap or a
 * three-by-three set of tiles from the scaled image. The constructors run initPaints, which sets
 * handleSize. onMeasure records the view size. setImagePath reads that size, so it has to run
 * after measuring; it computes the scale and sets both the image bounds and the starting crop box.
 * onTouchEvent changes the crop fields and calls invalidate so onDraw repaints them. The two crop
 * getters subtract imageLeft and imageTop to move from view coordinates into scaledBitmap
 * coordinates. releaseBitmaps recycles the bitmaps this view holds.
 */
package com.galmenix.aaoslzjsd.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import lib.core.ui.util.DensityUtils;

/**
 * 图片裁剪View
 */
public class ImageCropView extends View {

    public Bitmap originalBitmap; // 原图
    public Bitmap scaledBitmap; // 适配后的图
    public Bitmap croppedBitmap; // 裁剪后的图
    /**
     * Filled by getCrop9Bitmap in row order, left to right, so index 0 is the top-left tile and
     * index 8 is the bottom-right tile.
     */
    public ArrayList<Bitmap> cropBitmaps; // 9宫裁剪时的图组

    public Paint borderPaint; // 边框画笔
    public Paint gridPaint; // 网格线画笔
    public Paint fillPaint; // 圆点画笔

    /**
     * Set in pixels by initPaints. It is used as the handle circle diameter, as the unit for the
     * touch hit areas, and as the smallest gap allowed between opposite crop edges.
     */
    public int handleSize; // 拖拽手柄的大小

    /**
     * All four crop edges are in view coordinates, not bitmap coordinates. They must stay inside
     * the image bounds below for the crop getters to stay inside scaledBitmap.
     */
    public int cropLeft; // 裁剪区域左边界
    public int cropTop;// 裁剪区域上边界
    public int cropRight; // 裁剪区域右边界
    public int cropBottom; // 裁剪区域下边界

    /**
     * Set only by setImagePath, and used as the outer limits when the crop edges are dragged.
     */
    public int imageLeft; // 图片位置左边界（图片在View中处在中间位置）
    public int imageTop; // 图片位置上边界（图片在View中处在中间位置）
    public int imageRight; // 图片位置右边界（图片在View中处在中间位置）
    public int imageBottom; // 图片位置下边界（图片在View中处在中间位置）

    public int viewWidth, viewHeight; // View的宽高

    /**
     * Chosen on ACTION_DOWN and kept for every later ACTION_MOVE until the next press.
     */
    public int dragMode = 0; // 拖拽的边 0:无  1:上边  2:下边  3:左边  4:右边

    /**
     * Only the value 9 changes anything here, and only in onDraw. getCrop9Bitmap does not check
     * this field.
     */
    public int cropType = 1; // 裁剪类型 9:九宫格(绘制网格线)

    /**
     * Tile size is one third of the crop box by integer division. For example, a crop of 601 by
     * 450 gives 200 by 150 tiles, so the rightmost pixel column is in no tile. Each call replaces
     * cropBitmaps with a new list.
     */
    public ArrayList<Bitmap> getCrop9Bitmap() {
        cropBitmaps = new ArrayList<>();
        // 截取9宫格的宽 高
        int crop9Width = (cropRight - cropLeft) * 1 / 3;
        int crop9Height = (cropBottom - cropTop) * 1 / 3;
        // 第一排三张
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop, crop9Width, crop9Height));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + crop9Width, cropTop - imageTop, crop9Width, crop9Height));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + crop9Width * 2, cropTop - imageTop, crop9Width, crop9Height));
        // 第二排三张
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop + crop9Height, crop9Width, crop9Height));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + crop9Width, cropTop - imageTop + crop9Height, crop9Width, crop9Height));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + crop9Width * 2, cropTop - imageTop + crop9Height, crop9Width, crop9Height));
        // 第三排三张
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop + crop9Height * 2, crop9Width, crop9Height));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + crop9Width, cropTop - imageTop + crop9Height * 2, crop9Width, crop9Height));
        cropBitmaps.add(Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft + crop9Width * 2, cropTop - imageTop + crop9Height * 2, crop9Width, crop9Height));

        return cropBitmaps;
    }

    // 裁剪图片
    public Bitmap getCropBitmap() {
        // Translates the crop box from view coordinates into scaledBitmap coordinates. For
        // example, with a view 1080 wide and a scaled image 800 wide, imageLeft is 140, so
        // cropLeft 200 becomes x 60. Requires setImagePath to have run first.
        croppedBitmap = Bitmap.createBitmap(scaledBitmap, cropLeft - imageLeft, cropTop - imageTop, cropRight - cropLeft, cropBottom - cropTop);
        return croppedBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setImagePath has set scaledBitmap, or after releaseBitmaps has
        // cleared it.
        if (scaledBitmap != null) {
            // Same offsets as imageLeft and imageTop in setImagePath. Both must stay in sync or
            // crops will not match what is shown.
            canvas.drawBitmap(scaledBitmap, viewWidth / 2 - scaledBitmap.getWidth() / 2, viewHeight / 2 - scaledBitmap.getHeight() / 2, fillPaint);
            canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, borderPaint);
            // Each handle sits at the midpoint of one edge. Halving each edge before adding can
            // give one pixel less: for left 141 and right 939, 70 + 469 gives 539 rather than 540.
            canvas.drawCircle(cropLeft / 2 + cropRight / 2, cropTop, handleSize / 2, fillPaint);
            canvas.drawCircle(cropRight, cropTop / 2 + cropBottom / 2, handleSize / 2, fillPaint);
            canvas.drawCircle(cropLeft / 2 + cropRight / 2, cropBottom, handleSize / 2, fillPaint);
            canvas.drawCircle(cropLeft, cropTop / 2 + cropBottom / 2, handleSize / 2, fillPaint);
            // The lines split the box into thirds, matching the tile bounds in getCrop9Bitmap to
            // within integer rounding.
            if (cropType == 9) { //只有 9 宫类型时才绘制网格线
                canvas.drawLine(cropLeft + (cropRight - cropLeft) / 3, cropTop, cropLeft + (cropRight - cropLeft) / 3, cropBottom, gridPaint);
                canvas.drawLine(cropLeft + (cropRight - cropLeft) * 2 / 3, cropTop, cropLeft + (cropRight - cropLeft) * 2 / 3, cropBottom, gridPaint);
                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 1 / 3, cropRight, cropTop + (cropBottom - cropTop) * 1 / 3, gridPaint);
                canvas.drawLine(cropLeft, cropTop + (cropBottom - cropTop) * 2 / 3, cropRight, cropTop + (cropBottom - cropTop) * 2 / 3, gridPaint);

            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getSize ignores the measure mode. These values are what setImagePath and onDraw centre
        // the image in.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    public int downX, downY; // 按下时的位置
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                downX = x;
                downY = y;
                dragMode = 0;
                // Each hit area is a box around a handle. For the top and bottom handles it
                // reaches 2 handleSize each way; for the left and right handles it reaches 4
                // handleSize horizontally. With handleSize 30, a press within 60 px of the top
                // midpoint on both axes selects the top edge. When areas overlap in a small box,
                // the checks run in order: top, bottom, left, right.
                if (downX > (cropLeft / 2) + (cropRight / 2) - (handleSize * 2) && downX < (cropLeft / 2) + (cropRight / 2) + (handleSize * 2) && downY > cropTop - ((handleSize * 2)) && downY < cropTop + (handleSize * 2)) {
                    dragMode = 1; // 手柄在上边中点
                } else if (downX > (cropLeft / 2) + (cropRight / 2) - (handleSize * 2) && downX < (cropLeft / 2) + (cropRight / 2) + (handleSize * 2) && downY > cropBottom - ((handleSize * 2)) && downY < cropBottom + (handleSize * 2)) {
                    dragMode = 2; // 手柄在下边中点
                } else if (downX > cropLeft - (handleSize * 4) && downX < cropLeft + (handleSize * 4) && downY > (cropTop / 2) + (cropBottom / 2) - (handleSize * 2) && downY < (cropTop / 2) + (cropBottom / 2) + (handleSize * 2)) {
                    dragMode = 3; // 手柄在左边中点
                } else if (downX > cropRight - (handleSize * 4) && downX < cropRight + (handleSize * 4) && downY > (cropTop / 2) + (cropBottom / 2) - (handleSize * 2) && downY < (cropTop / 2) + (cropBottom / 2) + (handleSize * 2)) {
                    dragMode = 4; // 手柄在右边中点
                }
                break;
            // When dragMode is 0, nothing changes, but the log line still runs.
            case MotionEvent.ACTION_MOVE: // 移动
                switch (dragMode) {
                    case 1: // 拖拽上边
                        y = (int) event.getY();
                        // A move outside the allowed range is ignored, not clamped, so the edge
                        // stays where the last accepted move left it. The top edge must stay at or
                        // below imageTop and more than handleSize above the bottom edge.
                        if (y >= imageTop && y < cropBottom - handleSize) {
                            cropTop = y;
                            invalidate();
                        }
                        break;
                    case 2: // 拖拽下边
                        y = (int) event.getY();
                        // Same rule as the top edge, mirrored: the bottom edge stays above
                        // imageBottom and more than handleSize below the top edge.
                        if (y > cropTop + handleSize && y <= imageBottom) {
                            cropBottom = y;
                            invalidate();
                        }
                        break;
                    case 3: // 拖拽左边
                        x = (int) event.getX();
                        if (x >= imageLeft && x < cropRight - handleSize) {
                            cropLeft = x;
                            invalidate();
                        }
                        break;
                    case 4: // 拖拽右边
                        x = (int) event.getX();
                        if (x > cropLeft + handleSize && x <= imageRight) {
                            cropRight = x;
                            invalidate();
                        }
                        break;
                }
                Log.e("123:", "location:" + dragMode + "===top:" + cropTop + "===bottom:" + cropBottom + "===left:" + cropLeft + "===right:" + cropRight);
                break;
        }
        // Returning true for every event, including ACTION_DOWN, lets this view keep receiving the
        // MOVE events of the gesture.
        return true;
    }

    // 设置裁剪类型
    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    // 加载图片并缩放到View中居中显示
    public void setImagePath(String imgPath) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        originalBitmap = BitmapFactory.decodeFile(imgPath);

        int imageWidth = originalBitmap.getWidth();
        int imageHeight = originalBitmap.getHeight();

        // The image is fitted into the view less one handleSize margin on each side. For example,
        // a 1080 by 1920 view with handleSize 30 and a 4000 by 3000 image gives min(1020/4000,
        // 1860/3000), which is 0.255, so the image is scaled to 1020 by 765.
        double scale = Math.min((((double) viewWidth - (handleSize * 2)) / (double) imageWidth), ((double) viewHeight - (handleSize * 2)) / (double) imageHeight);

        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (imageWidth * scale), (int) (imageHeight * scale), true);

        // The crop box starts equal to the image bounds. Continuing the example, left is 540 - 510
        // = 30 and right is 540 + 510 = 1050.
        cropTop = viewHeight / 2 - scaledBitmap.getHeight() / 2; // 裁剪框默认为整张图片
        cropBottom = viewHeight / 2 + scaledBitmap.getHeight() / 2;
        cropLeft = viewWidth / 2 - scaledBitmap.getWidth() / 2;
        cropRight = viewWidth / 2 + scaledBitmap.getWidth() / 2;

        // These offsets must match the ones onDraw uses to place the bitmap.
        imageTop = viewHeight / 2 - scaledBitmap.getHeight() / 2;
        imageBottom = viewHeight / 2 + scaledBitmap.getHeight() / 2;
        imageLeft = viewWidth / 2 - scaledBitmap.getWidth() / 2;
        imageRight = viewWidth / 2 + scaledBitmap.getWidth() / 2;

        // Asks for a redraw so onDraw shows the new bitmap and box.
        invalidate();
    }

    // 初始化画笔
    public final void initPaints() {
        // 边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#6353FB"));
        borderPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        // 网格线画笔
        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#FFFFFF"));
        gridPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);

        // 圆点画笔
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#6353FB"));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // The size comes from dp through DensityUtils, so its pixel value depends on screen
        // density.
        handleSize = DensityUtils.dp2px(getContext(), 10); // 拖拽手柄的大小
    }

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors pass through here, so the paints and handleSize exist before any
     * draw or touch.
     */
    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    // 释放bitmap
    public void releaseBitmaps() {
        // Each field is set to null after recycling, so a second call skips it. The null checks
        // also allow calling this before any image is loaded.
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        // After this call, onDraw draws nothing until setImagePath runs again.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (cropBitmaps != null) {
            cropBitmaps.clear();
            cropBitmaps = null;
        }
    }
}
