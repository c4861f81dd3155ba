/*
 * Implements the drawing interface on an Android Canvas so that nested regions can draw in their
 * own local coordinates. The public constructor makes a root that saves the canvas once.
 * CreateSubGraphics makes children that share the canvas, asset cache and root, and each child
 * holds its bounds and its visible area in absolute canvas coordinates. Every draw call first runs
 * restoreToMe, which uses the root to track the active instance and resets clip and translation
 * only when the drawing target changes. Images and fonts are looked up by name in AssetCache, and
 * a missing image draws nothing.
 */
package com.torrerix.lib.core.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.torrerix.lib.core.assets.AssetCache;

import torrerix.model.Alignment;
import torrerix.model.GraphicsInterface;

public class CanvasGraphics implements GraphicsInterface {

    private AssetCache assetCache;
    private Rect bounds;
    /**
     * The instance's bounds cut down to every ancestor's visible area; drawing is clipped to this
     * rectangle.
     */
    private Rect visableBounds;
    private Canvas canvas;
    /**
     * Each instance creates fresh paints, so a sub-graphics starts with default color, line width,
     * image alpha and render quality rather than its parent's.
     */
    private Paint paint = new Paint();
    private Paint linePaint = new Paint();
    private Paint imagePaint = new Paint();
    private DisplayMetrics displayMetrics;
    /**
     * The root shared by all descendants; only the root's currentActive is consulted, and it names
     * the instance whose clip and translation are on the canvas right now.
     */
    private CanvasGraphics parent;
    private CanvasGraphics currentActive;
    private int color;
    private double imageAlpha = 1;

    public CanvasGraphics(Canvas pCanvas, AssetCache pAssetCache,
                          DisplayMetrics pMetrics) {
        assetCache = pAssetCache;
        displayMetrics = pMetrics;
        canvas = pCanvas;
        parent = this;
        bounds = canvas.getClipBounds();
        visableBounds = canvas.getClipBounds();
        // This save is the base state that restoreToMe restores before applying any instance's
        // clip; density 0 keeps bitmaps from being density-scaled on this canvas.
        canvas.save();
        canvas.setDensity(0);
    }

    private CanvasGraphics(Canvas pCanvas, AssetCache pAssetCache,
                           DisplayMetrics pMetrics, CanvasGraphics pParent, Rect pBounds,
                           Rect pVisableBounds) {
        assetCache = pAssetCache;
        displayMetrics = pMetrics;
        parent = pParent;
        canvas = pCanvas;
        bounds = pBounds;
        visableBounds = pVisableBounds;
    }

    @Override
    public GraphicsInterface CreateSubGraphics(int x, int y, int width,
                                               int height) {
        // Child bounds are offset from this instance's bounds, and the child's visible area is the
        // overlap with this visible area. Example: with bounds and visible area both
        // (10,20,110,220), CreateSubGraphics(50,150,100,100) gives bounds (60,170,160,270) and
        // visible (60,170,110,220).
        return new CanvasGraphics(canvas, assetCache, displayMetrics, parent,
                new Rect(bounds.left + x, bounds.top + y,
                        bounds.left + x + width, bounds.top + y + height),
                new Rect(Math.max(bounds.left + x, visableBounds.left),
                        Math.max(bounds.top + y, visableBounds.top),
                        Math.min(bounds.left + x + width, visableBounds.right),
                        Math.min(bounds.top + y + height, visableBounds.bottom)));
    }

    @Override
    public boolean IsVisable(int x, int y, int width, int height) {
        // Local coordinates are shifted by the origin of bounds before testing; Rect.intersects
        // treats rectangles that only touch at an edge as not overlapping.
        return visableBounds.intersects(bounds.left + x, bounds.top + y,
                bounds.left + x + width, bounds.top + y + height);
    }

    private void restoreToMe() {
        // Skipped when this instance is already active, so consecutive draws pay for clip and
        // translate once. restore returns to the root's base state and save opens a fresh layer;
        // without the restore, clips would intersect and translations would pile up.
        if (parent.currentActive != this) {
            canvas.restore();
            canvas.save();
            canvas.setDensity(0);
            canvas.clipRect(visableBounds.left, visableBounds.top,
                    visableBounds.right, visableBounds.bottom);
            canvas.translate(bounds.left, bounds.top);
            parent.currentActive = this;
        }
    }

    @Override
    public void SetColor(double red, double green, double blue, double alpha) {
        // Each channel is scaled from 0..1 to 0..255, masked to one byte, and packed as alpha,
        // red, green, blue. Example: red 1, green 0.5, blue 0, alpha 1 gives 255, 127, 0, 255,
        // which packs to 0xFFFF7F00. Values above 1 wrap through the mask instead of clamping.
        color = (((int) (red * 255)) & 0xff) << 16
                | (((int) (alpha * 255)) & 0xff) << 24
                | (((int) (green * 255)) & 0xff) << 8
                | ((int) (blue * 255)) & 0xff;
        paint.setColor(color);
        linePaint.setColor(color);
    }

    @Override
    public void SetLineWidth(double width) {
        // Cap and join are reapplied on every call and affect DrawLine, DrawRect and DrawCircle,
        // which all draw with linePaint.
        linePaint.setStrokeWidth((float) width);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.BEVEL);
    }

    @Override
    public void SetImageAlpha(double alpha) {
        imageAlpha = (float) alpha;
        // An alpha of 0.5 gives 127; only imagePaint receives it, so shapes and text keep the
        // alpha set by SetColor.
        imagePaint.setAlpha(((int) (alpha * 255)) & 0xff);
    }

    @Override
    public void DrawImagePiece(String name, int x, int y, int width,
                               int height, int srcX, int srcY, int srcWidth, int srcHeight) {
        // restoreToMe runs before the null checks, so even a call that draws nothing makes this
        // instance active.
        restoreToMe();
        if (name == null)
            return;

        Bitmap image = assetCache.getImage(name);
        if (image == null) {
            return;
        }

        // Both rectangles arrive as origin plus size and become edge coordinates; a size mismatch
        // scales the piece.
        canvas.drawBitmap(image, new Rect(srcX, srcY, srcWidth + srcX, srcHeight
                + srcY), new Rect(x, y, width + x, height + y), imagePaint);
    }

    @Override
    public void DrawImageCut(String name, int x, int y,
                             int width, int height, int srcLeftWidth,
                             int srcRightWidth, int srcTopHeight,
                             int srcBottomHeight, int dstLeftWidth,
                             int dstRightWidth, int dstTopHeight, int dstBottomHeight) {
        restoreToMe();
        if (name == null)
            return;
        Bitmap image = assetCache.getImage(name);
        if (image == null) {
            return;
        }

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Nine-slice: the four source border sizes cut the image, the four destination sizes cut
        // the target, corners map to corners, edges stretch along one axis and the centre
        // stretches both ways. Example: a 30x30 image with every border 10, drawn at 0,0 with
        // width 100 and height 50, gives srcRightX 20, srcBottomY 20, dstRightX 90 and dstBottomY
        // 40, so the centre (10,10)-(20,20) fills (10,10)-(90,40).
        int srcBottomY = imageHeight - srcBottomHeight;
        int srcRightX = imageWidth - srcRightWidth;
        int dstRightX = x + width - dstRightWidth;
        int dstBottomY = y + height - dstBottomHeight;
        int dstLeftEnd = x + dstLeftWidth;
        int dstRightEnd = x + width;
        int dstTopEnd = y + dstTopHeight;
        int dstBottomEnd = y + height;

        // Four corners first.
        canvas.drawBitmap(image,
                new Rect(0, 0, srcLeftWidth, srcTopHeight),
                new Rect(x, y, dstLeftEnd, dstTopEnd), imagePaint);
        canvas.drawBitmap(image,
                new Rect(0, srcBottomY, srcLeftWidth, imageHeight),
                new Rect(x, dstBottomY, dstLeftEnd, dstBottomEnd), imagePaint);
        canvas.drawBitmap(image,
                new Rect(srcRightX, 0, imageWidth, srcTopHeight),
                new Rect(dstRightX, y, dstRightEnd, dstTopEnd), imagePaint);
        canvas.drawBitmap(image,
                new Rect(srcRightX, srcBottomY, imageWidth, imageHeight),
                new Rect(dstRightX, dstBottomY, dstRightEnd, dstBottomEnd), imagePaint);

        // Top and bottom edges stretch horizontally, then left and right edges stretch vertically.
        canvas.drawBitmap(image,
                new Rect(srcLeftWidth, 0, srcRightX, srcTopHeight),
                new Rect(dstLeftEnd, y, dstRightX, dstTopEnd), imagePaint);
        canvas.drawBitmap(image,
                new Rect(srcLeftWidth, srcBottomY, srcRightX, imageHeight),
                new Rect(dstLeftEnd, dstBottomY, dstRightX, dstBottomEnd), imagePaint);
        canvas.drawBitmap(image,
                new Rect(0, srcTopHeight, srcLeftWidth, srcBottomY),
                new Rect(x, dstTopEnd, dstLeftEnd, dstBottomY), imagePaint);
        canvas.drawBitmap(image,
                new Rect(srcRightX, srcTopHeight, imageWidth, srcBottomY),
                new Rect(dstRightX, dstTopEnd, dstRightEnd, dstBottomY), imagePaint);

        // Centre piece last.
        canvas.drawBitmap(image,
                new Rect(srcLeftWidth, srcTopHeight, srcRightX, srcBottomY),
                new Rect(dstLeftEnd, dstTopEnd, dstRightX, dstBottomY), imagePaint);

    }

    @Override
    public void DrawImageStretch(String name, int x, int y, int width, int height) {
        restoreToMe();
        if (name == null)
            return;
        Bitmap image = assetCache.getImage(name);
        if (image == null) {
            return;
        }

        Rect srcRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        canvas.drawBitmap(image, srcRect, new Rect(x, y, width + x, height + y),
                imagePaint);
    }

    @Override
    public void DrawImage(String name, int x, int y) {
        restoreToMe();
        if (name == null)
            return;
        Bitmap image = assetCache.getImage(name);
        if (image == null) {
            return;
        }

        Rect srcRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        // Drawn at natural pixel size, with its top-left corner at x,y in local coordinates.
        canvas.drawBitmap(image, srcRect, new Rect(x, y, image.getWidth() + x,
                image.getHeight() + y), imagePaint);
    }

    private float getTextHeight(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    @Override
    public void DrawText(String name, String text, float fontSize, int x, int y, int width, int height,
                         Alignment alignment, boolean allowLines) {
        restoreToMe();
        // A new TextPaint each call picks up the current color but none of the render-quality
        // settings held by the other paints.
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(color);

        Typeface font = assetCache.getFont(name);
        textPaint.setTypeface(font);

        //pick alignment
        Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
        switch (alignment) {
            case Bottom: break;
            case BottomLeft:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case BottomRight:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case Center: break;
            case Left:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case Right:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case Top: break;
            case TopLeft:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case TopRight:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // Shrink the font until the text fits the height, if allowed
        StaticLayout layout = null;
        while (layout == null) {
            // fontSize is in points and becomes pixels through densityDpi/72, so 12 at 320 dpi is
            // about 53.3 px. The layout always wraps to width; allowLines only enables shrinking.
            // Each retry lowers the size by 1 while it is above 3, so 5.5 goes through 5.5, 4.5,
            // 3.5 and then 2.5, which is kept even if it still overflows.
            textPaint.setTextSize(fontSize * displayMetrics.densityDpi / 72f);
            layout =
                    new StaticLayout(text, textPaint,
                            width,
                            textAlignment, 1, 1, true);
            if (allowLines && fontSize > 3f && layout.getHeight() > height) {
                layout = null;
                fontSize -= 1f;
            }
        }

        // A local save around the translate preserves the state set by restoreToMe, so later draws
        // on this instance skip restoreToMe's work yet still land correctly.
        canvas.save();

        // Bottom variants line the layout's bottom up with the box, Center, Left and Right centre
        // it using integer halves, and Top variants keep y. Example: y 0, height 100 and layout
        // height 41 give 50 - 20 = 30.
        float yTrans = y;
        switch (alignment) {
            case Bottom: yTrans = y + height - layout.getHeight(); break;
            case BottomLeft: yTrans = y + height - layout.getHeight(); break;
            case BottomRight: yTrans = y + height - layout.getHeight(); break;
            case Center: yTrans = y + height / 2 - layout.getHeight() / 2; break;
            case Left: yTrans = y + height / 2 - layout.getHeight() / 2; break;
            case Right: yTrans = y + height / 2 - layout.getHeight() / 2; break;
            case Top: break;
            case TopLeft: break;
            case TopRight: break;
        }

        canvas.translate(x, yTrans);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void DrawLine(int x1, int y1, int x2, int y2) {
        restoreToMe();
        canvas.drawLine(x1, y1, x2, y2, linePaint);
    }

    @Override
    public void DrawRect(int x, int y, int width, int height) {
        restoreToMe();
        // The style is set on each call because linePaint is shared with DrawCircle and DrawLine.
        linePaint.setStyle(Style.STROKE);
        canvas.drawRect(new Rect(x, y, width + x, height + y), linePaint);
    }

    @Override
    public void FillRect(int x, int y, int width, int height) {
        restoreToMe();
        // Fills use paint, so SetLineWidth has no effect on them.
        paint.setStyle(Style.FILL_AND_STROKE);
        canvas.drawRect(new Rect(x, y, width + x, height + y), paint);
    }

    @Override
    public void DrawCircle(int x, int y, int radius) {
        restoreToMe();
        linePaint.setStyle(Style.STROKE);
        canvas.drawCircle(x, y, radius, linePaint);
    }

    @Override
    public void FillCircle(int x, int y, int radius) {
        restoreToMe();
        paint.setStyle(Style.FILL_AND_STROKE);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public void SetRenderQuality(boolean antialiazed, int quality) {
        // Only the sign of quality matters: any value above 0 turns bitmap filtering on for all
        // three paints.
        paint.setAntiAlias(antialiazed);
        paint.setFilterBitmap(quality > 0);
        linePaint.setAntiAlias(antialiazed);
        linePaint.setFilterBitmap(quality > 0);
        imagePaint.setAntiAlias(antialiazed);
        imagePaint.setFilterBitmap(quality > 0);
    }

    @Override
    public void ResetRenderQuality() {
        SetRenderQuality(true, 1);
    }

}
