/*
 * Implements a painting surface that keeps three view-sized ARGB bitmaps in one graphic coordinate
 * space: an image layer for background paint, inserted pictures and memo bitmaps, a drawing layer
 * for pen and erase strokes, and a temp layer for an in-progress translucent stroke. onDraw stacks
 * the three through one shared matrix, and touchHandler turns touches into strokes, memo taps,
 * pinch zoom or panning according to currentState. Each committed action is appended to vShapes,
 * so undo and reopening rebuild layers by replaying that history. The delegate supplies bitmaps by
 * key and receives text and size callbacks, and must be set before the first layout.
 */
package com.garteno.android.painting.imageview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garteno.android.painting.R;
import com.garteno.android.painting.model.BGShapeModel;
import com.garteno.android.painting.model.BaseShapeModel;
import com.garteno.android.painting.model.BitmapShapeModel;
import com.garteno.android.painting.model.EraseShapeModel;
import com.garteno.android.painting.model.FileSaveValue;
import com.garteno.android.painting.model.IShapeModel;
import com.garteno.android.painting.model.MemoShapeModel;
import com.garteno.android.painting.utils.BitmapUtils;
import com.garteno.android.painting.utils.OSUtil;
import com.garteno.android.painting.utils.PaintUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own GestureDetector listener, but only onScroll does work; the other callbacks are
 * empty or return false, and single-finger events reach this listener only while in ZOOM_MODE.
 */
public class PaintingWorld extends FrameLayout implements GestureDetector.OnGestureListener {
    public static final String TAG = "PaintingWorld";
    /**
     * Values for currentState and lastState, changed through setCurrentState; getImage and export
     * force ZOOM_MODE directly, and the two ADDING modes stop a two-finger touch from switching
     * into zoom.
     */
    public static final int MEMO_MODE = 1;
    public static final int PEN_MODE = 2;
    public static final int ERASE_MODE = 3;
    public static final int IMAGE_MODE = 4;
    public static final int ADDING_MEMO_MODE = 5;
    public static final int ADDING_IMAGE_MODE = 6;
    public static final int ZOOM_MODE = 7;
    // begin define zoom
    private static final float MIN_SCALE = 1.0f;
    /**
     * doZoom clamps the matrix scale to the range MIN_SCALE to MAX_SCALE, and a double tap toggles
     * between the two ends.
     */
    private static final float MAX_SCALE = 10.0f;
    /**
     * Throttle interval in milliseconds: pinch moves and scrolls arriving within 45 ms of the last
     * handled one are skipped, and skipped scroll distances are kept in pointDrag until the next
     * handled call.
     */
    private static final long ANIMATION_CIRCLE_DURATION = 45;

    /**
     * Codes returned by getBackgroundID; they differ from the drawable resource ids that
     * backGroundId actually holds.
     */
    public static final int BG_ID_GRID = 1;
    public static final int BG_ID_LINE = 2;
    public static final int BG_ID_BLANK = 3;

    /**
     * Maps the stored resource id to a code: the grid drawable gives GRID, the lines drawable
     * gives LINE, 0 gives BLANK, and any other id falls back to GRID.
     */
    public int getBackgroundID() {
        if (backGroundId == R.drawable.bg_grid_pattern)
            return BG_ID_GRID;
        else if (backGroundId == R.drawable.bg_lines_pattern)
            return BG_ID_LINE;
        else if (backGroundId == 0)
            return BG_ID_BLANK;
        return BG_ID_GRID;
    }

    /**
     * getBitmap resolves the bitmap key stored on memo and bitmap shapes, and a null result is
     * simply not drawn; hasBackground gates whether the two background bitmaps are drawn at 0,0
     * each time a layer is rebuilt.
     */
    public interface PaintingWorldDelegate {
        void onSizeChanged(final int width, final int height);
        void onInitFinished(final int width, final int height);
        void insertNewText(MemoShapeModel memoView);
        void insertExistText(MemoShapeModel memoView);
        Bitmap getBitmap(final String url);
        Bitmap getDrawingBackground();
        Bitmap getImagesBackground();
        boolean hasBackground();
    }

    public PaintingWorld(Context context) {
        super(context);
        init(context);
    }

    public PaintingWorld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public PaintingWorld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The attribute set is not read; this overload only forwards to init(Context).
     */
    private void init(Context context, AttributeSet attrs) {
        init(context);

    }
    /**
     * Drawing layer holding pen and erase strokes; all three buffers are created once at the first
     * view size and never resized, so this bitmap's size defines the graphic coordinate space.
     */
    private Bitmap bmpBufferDrawing;
    private Canvas canvasBufferDrawing;
    /**
     * Maps graphic coordinates to screen: its translation centres or pans the canvas and its scale
     * is the zoom; every postScale uses the same factor on x and y, so MSCALE_X alone is read as
     * the scale.
     */
    private Matrix matrix;

    /**
     * Image layer, drawn beneath the drawing layer: background paint, delegate image background,
     * inserted bitmaps and memo bitmaps.
     */
    private Bitmap bmpBufferDrawingImage;
    private Canvas canvasBufferDrawingImage;
    private GestureDetector gesture;
    /**
     * Temp layer for a style 2 stroke: cleared and redrawn on every move, then merged into the
     * drawing layer when the finger lifts.
     */
    private Bitmap bmpBufferDrawingTemp;
    private Canvas canvasBufferDrawingTemp;
    /**
     * Snapshot of matrix taken when a pinch starts; doZoom reapplies the ratio to this snapshot so
     * the ratio is measured from the gesture start instead of compounding on every move.
     */
    private Matrix savedMatrix;
    private Matrix localmatrix;
    private int containerWidth;
    private int containerHeight;
    /**
     * Cached translation, refreshed from matrix by the coordinate and zoom methods; addSpaceView
     * reads curX to decide whether side bands are needed.
     */
    private float curX, curY;
    private float currentScale; // Zoom ratio
    private boolean isZooming = false;
    /**
     * Pen style copied onto each new stroke; only 1 and 2 draw a path while moving.
     */
    private int style;
    private Paint mPaintPen, mPaintPenPattern, mPaintPenAlpha, mPaintErase,
            mPaintBackground, mPaintPencil, mPaintPenBlur, mPaintText;

    /**
     * Undo history in the order actions were committed: strokes, erases, inserted bitmaps, new
     * memos and background changes; needSave reports whether it holds anything.
     */
    private List<IShapeModel> vShapes;
    /**
     * Memos currently placed; a memo inserted as new is also in vShapes, so undo can remove it
     * from both.
     */
    private List<MemoShapeModel> texts;
    /**
     * Shared path reused by the live stroke and by replay; each user resets it before or after
     * drawing.
     */
    private Path mPath;
    private PaintingWorldDelegate delegate;
    private boolean isAnimating;

    // begin init
    private void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A FrameLayout skips onDraw by default, and without this the layers would never be drawn.
        setWillNotDraw(false);
        matrix = new Matrix();
        savedMatrix = new Matrix();
        vShapes = new ArrayList<IShapeModel>();
        texts = new ArrayList<MemoShapeModel>();
        mPath = new Path();
        // Listener is this view, so single-finger touches in ZOOM_MODE end up in onScroll.
        gesture = new GestureDetector(this);
        localmatrix = new Matrix();
    }

    /**
     * Stays -1 until the first size change with width greater than height, then holds (w - bitmap
     * width) / 2; for a bitmap created 800 wide in portrait and a 1280-wide landscape view that is
     * 240, the width of each gray side band.
     */
    private int landScapeSpace = -1;
    /**
     * Gray bands covering the area beside the canvas while mover children are shown; both are null
     * when no bands are attached.
     */
    private View leftView, rightView;
    /**
     * Drawable resource id used for the background paint, or 0 for a blank background.
     */
    private int backGroundId = 0;

    /**
     * Rebuilds only the image layer with the new paint and draws memos back on top; the drawing
     * layer is left alone, and nothing is recorded in history here.
     */
    private void changeBackground(int backGroundId) {
        this.backGroundId = backGroundId;
        mPaintBackground = PaintUtils.generatePaint(backGroundId,
                getContext());
        drawImage(true);
        drawTexts();
        invalidate();
    }

    /**
     * Records the previous id in a BGShapeModel before switching, so undo can pass getOldBgId back
     * to changeBackground.
     */
    public void setPaintBackGround(int backgroundId) {
        int oldBackground = backGroundId;
        BGShapeModel bgShapeModel = new BGShapeModel();
        bgShapeModel.setOldBgId(oldBackground);
        bgShapeModel.setBackgroudId(backgroundId);
        vShapes.add(bgShapeModel);
        changeBackground(backgroundId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: image layer first, strokes above it, then the live temp stroke on top,
        // all through the same matrix.
        drawingBuffer(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Buffers are allocated only on the first call, at that first width and height; later
        // rotations keep them and only recentre them. The context must be an Activity, and
        // delegate must already be set since onInitFinished is called unchecked.
        if (bmpBufferDrawing == null) {
            ((Activity) getContext())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            bmpBufferDrawing = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            canvasBufferDrawing = new Canvas(bmpBufferDrawing);
            bmpBufferDrawingImage = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            canvasBufferDrawingImage = new Canvas(bmpBufferDrawingImage);
            mPaintBackground = PaintUtils.generatePaint(backGroundId,
                    getContext());
            // Starts the image layer filled with the background paint so a new page shows its
            // pattern before anything is drawn.
            canvasBufferDrawingImage.drawPaint(mPaintBackground);
            bmpBufferDrawingTemp = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            canvasBufferDrawingTemp = new Canvas(bmpBufferDrawingTemp);
            delegate.onInitFinished(w, h);
        }
        if (landScapeSpace == -1 && w > h) {
            landScapeSpace = (w - bmpBufferDrawing.getWidth()) / 2;
        }

        // Resetting the matrix drops any zoom or pan before the canvas is recentred for the new
        // size.
        matrix.reset();
        containerWidth = w;
        containerHeight = h;
        int currentHeight = bmpBufferDrawing.getHeight();
        int currentWidth = bmpBufferDrawing.getWidth();
        int x = 0;
        int y = 0;
        // Centres along the axis with room to spare: an 800x1200 bitmap in a 1280x720 view gets x
        // = (1280 - 800) / 2 = 240, while a 1280x720 bitmap in a 720x1280 view gets y = (1280 -
        // 720) / 2 = 280.
        if (currentWidth > containerWidth) {
            y = (containerHeight - currentHeight) / 2;
            matrix.postTranslate(0, y);

        } else {
            x = (containerWidth - currentWidth) / 2;
            matrix.postTranslate(x, 0);

        }
        // curX must hold the new offset before addSpaceView runs below, since that method decides
        // from it whether bands are needed.
        curX = x;
        curY = y;
        currentScale = 1;
        // With mover children present the side bands are rebuilt for the new offset; requestLayout
        // is posted 100 ms later rather than called inside this layout callback.
        if (getChildCount() > 0) {
            removeView(leftView);
            removeView(rightView);
            addSpaceView();
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    requestLayout();
                }
            }, 100);
        }
        if (delegate != null)
            delegate.onSizeChanged(w, h);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is handled here; the only false result comes from a throttled pinch move.
        return touchHandler(event);
    }

    /**
     * Divides the bitmap size by the cached scale, so an 800-wide bitmap at scale 2 gives 400; the
     * scale is whatever a matrix-reading method last stored.
     */
    public PointF getGraphicSize() {
        PointF size = new PointF();
        size.x = this.bmpBufferDrawing.getWidth();
        size.y = this.bmpBufferDrawing.getHeight();
        size.x /= currentScale;
        size.y /= currentScale;
        return size;
    }

    /**
     * Recycles the drawing and image layers and nulls them; the null drawing buffer stops onDraw,
     * zoom and scroll from touching them, and a later size change allocates all three layers
     * again.
     */
    public void releaseAllMemory() {
        vShapes.clear();
        bmpBufferDrawingImage.recycle();
        bmpBufferDrawingImage = null;
        bmpBufferDrawing.recycle();
        bmpBufferDrawing = null;
    }

    /**
     * Size of the image layer canvas, which equals the view size at the first layout.
     */
    public int[] getBitmapWithSize() {
        return new int[]{canvasBufferDrawingImage.getWidth(),
                canvasBufferDrawingImage.getHeight()};
    }

    /**
     * Side bands are added after the child so they are stacked above it; for an ImageMoverView the
     * stored container size is sent to the delegate again.
     */
    public void addMover(View child) {
        addView(child);
        addSpaceView();
        if (child instanceof ImageMoverView && delegate != null)
            delegate.onSizeChanged(containerWidth, containerHeight);
    }

    /**
     * Nulling the band references lets the next addSpaceView create fresh views.
     */
    public void removeMover(View child) {
        removeView(child);
        removeView(leftView);
        removeView(rightView);
        leftView = null;
        rightView = null;
    }

    /**
     * Bands are added only when the canvas sits more than 20 px from the left edge; the left band
     * spans landScapeSpace from x = 0 and the right band starts at landScapeSpace plus the bitmap
     * width and is 100 px wider.
     */
    private void addSpaceView() {
        if (curX > 20) {
            leftView = new View(getContext());
            LayoutParams params = new LayoutParams(landScapeSpace,
                    LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.NO_GRAVITY;
            params.leftMargin = 0;
            leftView.setLayoutParams(params);
            leftView.setBackgroundResource(android.R.color.darker_gray);

            rightView = new View(getContext());
            LayoutParams params2 = new LayoutParams(landScapeSpace + 100,
                    LayoutParams.MATCH_PARENT);
            params2.gravity = Gravity.NO_GRAVITY;
            params2.leftMargin = landScapeSpace + bmpBufferDrawing.getWidth();
            rightView.setLayoutParams(params2);
            rightView.setBackgroundResource(android.R.color.darker_gray);

            addView(leftView);
            addView(rightView);
        }
    }

    /**
     * A null bitmap records nothing. A memo is appended to texts and drawn straight onto the image
     * layer at its graphic position; for a bitmap shape the whole image layer is rebuilt from
     * history, which draws only BitmapShapeModels already in vShapes, then memos on top.
     */
    public void onInsertBitmap(Bitmap bitmap, IShapeModel shape,
                               boolean onNewText) {
        if (bitmap == null)
            return;
        if (onNewText)
            vShapes.add(shape);
        if (shape instanceof MemoShapeModel) {
            MemoShapeModel s = (MemoShapeModel) shape;
            texts.add(s);
            canvasBufferDrawingImage.drawBitmap(bitmap, s.x, s.y, null);
        } else if (shape instanceof BitmapShapeModel) {
            drawImage(true);
            drawTexts();
        }
        invalidate();
    }

    /**
     * True as soon as any action, including a background change, is in history; clearAll and
     * onOpenNote empty it.
     */
    public boolean needSave() {
        return vShapes.size() != 0;
    }

    /**
     * Redraws the image layer on a transparent base without memo bitmaps and returns the live memo
     * list; onExportCompled must follow to restore the background and memos.
     */
    public List<MemoShapeModel> onStartExport() {
        drawImage(false);
        return texts;
    }

    public void onExportCompled() {
        drawImage(true);
        drawTexts();
    }

    /**
     * Switches to ZOOM_MODE even when it returns null. The copy stacks image and drawing layers at
     * graphic size, ignoring the matrix and the temp layer, and is null when history is empty or
     * the buffers are released.
     */
    public Bitmap getImage() {
        currentState = ZOOM_MODE;
        if( vShapes.size() <= 0 || bmpBufferDrawing == null || bmpBufferDrawingImage == null ) return null;
        Bitmap bmp = Bitmap.createBitmap(bmpBufferDrawingImage.getWidth(),
                bmpBufferDrawingImage.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        
        canvas.drawBitmap(bmpBufferDrawingImage, 0, 0, null);
        canvas.drawBitmap(bmpBufferDrawing, 0, 0, null);
        return bmp;
    }
    public void onOpenNote(FileSaveValue file) {
        texts.clear();
        vShapes.clear();
        if( file.getBackGroundId() != -1 )
        {
            backGroundId = file.getBackGroundId();
            backGroundId = 0;
            mPaintBackground = PaintUtils.generatePaint(backGroundId,
                    getContext());
        }
        // With both lists just emptied, the drawing layer is left with only the delegate's drawing
        // background and the image layer with the paint and image background; saved memos are then
        // handed to the delegate one by one.
        drawDrawing();
        drawImage(true);
        for (MemoShapeModel text : file.getTexts())
            delegate.insertExistText(text);
        invalidate();
    }

    /**
     * Uses the same guard and forced ZOOM_MODE as getImage; the thumbnail is resized to 100 dp on
     * both sides, converted to pixels for this context.
     */
    public FileSaveValue export(Bitmap thumb) {
        currentState = ZOOM_MODE;
        if( vShapes.size() <= 0 || bmpBufferDrawing == null || bmpBufferDrawingImage == null) return null;

        FileSaveValue file = new FileSaveValue();
        file.setBmpIcon(BitmapUtils.getResizedBitmap(
                thumb,
                OSUtil.convertDipToPixels(100, getContext()),
                OSUtil.convertDipToPixels(100, getContext())));
        file.setBmpBufferDrawing(bmpBufferDrawing);
        file.setBmpBufferDrawingImage(bmpBufferDrawingImage);
        file.setTexts(texts);
        file.setBackGroundId(backGroundId);
        
        return file;
    }

    /**
     * Empties history and memos, repaints the image layer with the background paint only, clears
     * the drawing and temp layers and restores currentState from lastState.
     */
    public void clearAll() {
        texts.clear();
        vShapes.clear();
        canvasBufferDrawingImage.drawColor(Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR);
        canvasBufferDrawingImage.drawPaint(mPaintBackground);
        canvasBufferDrawing.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasBufferDrawingTemp
                .drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        currentState = lastState;
        invalidate();
    }

    /**
     * Pops the newest entry and rebuilds only what it touched. Example: history [stroke A, stroke
     * B] becomes [A], and drawDrawing clears the drawing layer and replays A alone. A memo is also
     * dropped from texts before memos are redrawn, and a background entry restores the id it
     * stored.
     */
    public void undo() {
        if (vShapes.size() <= 0)
            return;
        IShapeModel shape = vShapes.remove(vShapes.size() - 1);
        if (shape instanceof BitmapShapeModel) {
            drawImage(true);
            drawTexts();
        } else if (shape instanceof MemoShapeModel) {
            drawImage(true);
            texts.remove(shape);
            drawTexts();
        } else if (shape instanceof BGShapeModel) {
            changeBackground(((BGShapeModel)shape).getOldBgId());
        } else {
            drawDrawing();
        }
        invalidate();
    }

    /**
     * Does not clear first, so callers call drawImage before it to avoid stacking memo bitmaps on
     * stale content; a memo whose bitmap the delegate cannot supply is skipped.
     */
    private void drawTexts() {
        for (MemoShapeModel s : texts) {
            Bitmap bitmap = delegate.getBitmap(s.bitmap);
            if (bitmap != null)
                canvasBufferDrawingImage.drawBitmap(bitmap, s.x, s.y, null);
        }
    }

    /**
     * true fills with the background paint, false clears to transparent for export. Inserted
     * bitmaps are then drawn in history order, so later ones cover earlier ones.
     */
    private void drawImage(boolean needDrawBackground) {
        if (needDrawBackground)
            canvasBufferDrawingImage.drawPaint(mPaintBackground);
        else
            canvasBufferDrawingImage.drawColor(Color.TRANSPARENT,
                    PorterDuff.Mode.CLEAR);
        if (delegate.hasBackground())
            canvasBufferDrawingImage.drawBitmap(delegate.getImagesBackground(),
                    0, 0, null);
        for (IShapeModel shape : vShapes) {
            if (shape instanceof BitmapShapeModel) {
                BitmapShapeModel s = (BitmapShapeModel) shape;
                Bitmap bitmap = delegate.getBitmap(s.bitmap);
                if (bitmap != null)
                    canvasBufferDrawingImage.drawBitmap(bitmap, s.x, s.y, null);
            }
        }
    }

    /**
     * Clears the drawing layer and replays every stroke in history order using the paint copied
     * into each shape at touch down. EraseShapeModel is a BaseShapeModel, so it must be tested
     * first or erases would go through the style branch, which draws only styles 1 and 2.
     */
    private void drawDrawing() {
        canvasBufferDrawing.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (delegate.hasBackground())
            canvasBufferDrawing.drawBitmap(delegate.getDrawingBackground(), 0,
                    0, null);
        for (int i = 0; i < vShapes.size(); i++) {
            IShapeModel shape = vShapes.get(i);
            if (shape instanceof EraseShapeModel) {
                if (((EraseShapeModel) shape).points.size() > 0) {
                    currentPoint = ((EraseShapeModel) shape).points.get(0);
                    lastPoint = currentPoint;
                    startPoint = currentPoint;
                }

                // Each later point adds one quadratic segment as in live drawing; for points P0,
                // P1, P2 the second segment runs from mid(P1, P0) with control P1 to mid(P1, P2).
                mPath.moveTo(currentPoint.x, currentPoint.y);
                for (int j = 1; j < ((EraseShapeModel) shape).points.size(); j++) {
                    startPoint = lastPoint;
                    lastPoint = currentPoint;
                    currentPoint = ((EraseShapeModel) shape).points.get(j);
                    applyToPathForUndo(mPath, lastPoint,
                            currentPoint,
                            lastPoint, startPoint);
                }
                canvasBufferDrawing.drawPath(mPath, ((EraseShapeModel) shape).mPaint);
                // A single point would leave a zero-length path, so a 0.1 px line turns a tap into
                // a visible dot.
                if (((EraseShapeModel) shape).points.size() == 1) {
                    mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                    canvasBufferDrawing.drawPath(mPath,
                            ((EraseShapeModel) shape).mPaint);
                }
                mPath.reset();
            } else if (shape instanceof BaseShapeModel) {
                if (((BaseShapeModel) shape).points.size() > 0) {
                    currentPoint = ((BaseShapeModel) shape).points.get(0);
                    lastPoint = currentPoint;
                    startPoint = currentPoint;
                }
                int style = ((BaseShapeModel) shape).style;
                if (style == 1 || style == 2) {
                    mPath.moveTo(currentPoint.x, currentPoint.y);
                    for (int j = 1; j < ((BaseShapeModel) shape).points.size(); j++) {
                        startPoint = lastPoint;
                        lastPoint = currentPoint;
                        currentPoint = ((BaseShapeModel) shape).points.get(j);
                        applyToPathForUndo(mPath, lastPoint,
                                currentPoint,
                                lastPoint, startPoint);
                    }
                    canvasBufferDrawing.drawPath(mPath,
                            ((BaseShapeModel) shape).mPaint);
                }
                if (((BaseShapeModel) shape).points.size() == 1) {
                    mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                    canvasBufferDrawing.drawPath(mPath,
                            ((BaseShapeModel) shape).mPaint);
                }
                mPath.reset();
            }
        }
    }

    /**
     * Converts the tap to graphic coordinates and takes the first memo whose box strictly contains
     * it. A hit memo is removed from both lists and given to the delegate, then the image layer is
     * rebuilt without it; returning at once after the removal keeps the loop from iterating a
     * modified list.
     */
    private boolean onTextClicked(int x, int y) {
        PointF pointOnGraphics = coordinateScreenToGraphics(x, y);
        int xx = (int) pointOnGraphics.x;
        int yy = (int) pointOnGraphics.y;
        for (MemoShapeModel text : texts) {
            if (xx > text.x && yy > text.y && xx < text.x + text.width
                    && yy < text.y + text.height) {
                if (delegate != null) {
                    texts.remove(text);
                    vShapes.remove(text);
                    delegate.insertNewText(text);
                }
                drawImage(true);
                drawTexts();
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Guards only the drawing buffer, so nothing is drawn after releaseAllMemory.
     */
    private void drawingBuffer(Canvas canvas) {
        if (bmpBufferDrawing != null) {
            canvas.drawBitmap(bmpBufferDrawingImage, matrix, null);
            canvas.drawBitmap(bmpBufferDrawing, matrix, null);
            canvas.drawBitmap(bmpBufferDrawingTemp, matrix, null);
        }
    }

    /**
     * Identity matrix because temp and drawing layers share graphic coordinates; clearing
     * afterwards leaves the temp layer ready for the next stroke.
     */
    private void mergeWithTempBitmap() {
        canvasBufferDrawing.drawBitmap(bmpBufferDrawingTemp, new Matrix(), null);
        canvasBufferDrawingTemp.drawColor(Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR);
    }

    /**
     * Translation seen at the last coordinate conversion; convertPointOnSizeChange uses it to undo
     * the previous offset.
     */
    private float lastMatrixX, lastMatrixY;

    /**
     * screen = graphic * scale + translation; with scale 2 and translation (240, 0), (100, 50)
     * maps to (440, 100). The cached scale and translation are refreshed as a side effect.
     */
    public PointF coordinateGraphicsToScreen(float x, float y) {
        PointF point = new PointF();
        float[] values = new float[9];
        matrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X];
        curX = values[Matrix.MTRANS_X];
        curY = values[Matrix.MTRANS_Y];
        lastMatrixX = curX;
        lastMatrixY = curY;
        point.x = x * currentScale + curX;
        point.y = y * currentScale + curY;
        return point;
    }

    /**
     * When the current x translation is under 10 the previous translation is subtracted, otherwise
     * the current one is added, and the sum is divided by the scale. With scale 1: current (240,
     * 0) turns (100, 50) into (340, 50); current 0 with last (240, 0) turns (340, 50) back into
     * (100, 50).
     */
    public PointF convertPointOnSizeChange(float x, float y) {
        PointF point = new PointF();
        float[] values = new float[9];
        matrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X];
        curX = values[Matrix.MTRANS_X];
        curY = values[Matrix.MTRANS_Y];
        float xx, yy;
        if (curX < 10) {
            xx = x - lastMatrixX;
            yy = y - lastMatrixY;
        } else {
            xx = x + curX;
            yy = y + curY;
        }
        lastMatrixX = curX;
        lastMatrixY = curY;
        point.x = (xx) / currentScale;
        point.y = (yy) / currentScale;
        return point;
    }

    /**
     * Inverse of coordinateGraphicsToScreen: with scale 2 and translation (240, 0), (440, 100)
     * maps back to (100, 50).
     */
    public PointF coordinateScreenToGraphics(float x, float y) {
        PointF point = new PointF();
        float[] values = new float[9];
        matrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X];
        curX = values[Matrix.MTRANS_X];
        curY = values[Matrix.MTRANS_Y];
        lastMatrixX = curX;
        lastMatrixY = curY;
        point.x = (x - curX) / currentScale;
        point.y = (y - curY) / currentScale;
        return point;
    }

    /**
     * Appends a segment without drawing. Callers pass the same point as lastPoint and lastPoint2;
     * the segment runs from the midpoint of the previous pair to the midpoint of the newest pair,
     * so consecutive segments share endpoints and form one smooth curve.
     */
    private void applyToPathForUndo(Path path, PointF lastPoint,
                                    PointF currentPoint, PointF lastPoint2, PointF startPoint) {
        PointF mid = midPoint(lastPoint2, startPoint);
        PointF end = midPoint(currentPoint, lastPoint);
        path.moveTo(mid.x, mid.y);
        path.quadTo(lastPoint2.x, lastPoint2.y, end.x, end.y);
    }

    /**
     * The path is not reset, so the whole stroke so far is redrawn on a cleared temp layer each
     * move; drawn in one call, its overlapping segments in a translucent paint are not blended
     * over each other.
     */
    private void drawLineOnTempCanvas(Path path, Paint paint,
                                      PointF lastPoint, PointF currentPoint, PointF lastPoint2,
                                      PointF startPoint) {
        PointF mid = midPoint(lastPoint2, startPoint);
        PointF end = midPoint(currentPoint, lastPoint);
        path.moveTo(mid.x, mid.y);
        path.quadTo(lastPoint2.x, lastPoint2.y, end.x, end.y);
        canvasBufferDrawingTemp.drawColor(Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR);
        canvasBufferDrawingTemp.drawPath(path, paint);

    }

    /**
     * Resets the path so only the newest segment is drawn straight into the given canvas, which
     * suits the opaque pen and the clearing eraser where overlap does not change the result.
     */
    private void drawLine(Canvas canvas, Path path, Paint paint,
                          PointF lastPoint, PointF currentPoint, PointF lastPoint2,
                          PointF startPoint) {
        PointF mid = midPoint(lastPoint2, startPoint);
        PointF end = midPoint(currentPoint, lastPoint);
        path.reset();
        path.moveTo(mid.x, mid.y);
        path.quadTo(lastPoint2.x, lastPoint2.y, end.x, end.y);
        canvas.drawPath(path, paint);

    }

    private PointF midPoint(PointF point1, PointF point2) {
        return new PointF((point1.x + point2.x) / 2.0f,
                (point1.y + point2.y) * 0.5f);
    }

    /**
     * Space is container size minus scaled bitmap size. When negative the translation is kept
     * within space to 0 so no gap shows at an edge; otherwise the canvas is centred. Example: a
     * 720-wide view and a 720-wide bitmap at scale 2 give -720, so curX 50 moves to 0 and -800
     * moves to -720.
     */
    public void checkImageConstraintsNoAnimate() {
        if (bmpBufferDrawing == null)
            return;
        float[] values = new float[9];
        matrix.getValues(values);

        // Get current scale
        this.currentScale = values[Matrix.MSCALE_X];
        // Get current position
        this.curX = values[Matrix.MTRANS_X];
        this.curY = values[Matrix.MTRANS_Y];

        final int xSpace = containerWidth
                - (int) ((bmpBufferDrawing.getWidth()) * currentScale);
        final int ySpace = containerHeight
                - (int) ((bmpBufferDrawing.getHeight()) * currentScale);

        boolean isTransformXNeeded = true;
        boolean isTransformYNeeded = true;

        if (xSpace < 0) {
            // Position should be between [xSpace;0]
            if (curX > 0)
                targetX = 0;
            else if (curX < xSpace)
                targetX = xSpace;
            else
                isTransformXNeeded = false;
        } else {
            // We want it to be centered
            targetX = xSpace / 2;
        }
        if (ySpace < 0) {
            // Position should be between [ySpace;0]
            if (curY > 0)
                targetY = 0;
            else if (curY < ySpace)
                targetY = ySpace;
            else
                isTransformYNeeded = false;
        } else {
            // We want it to be centered
            targetY = ySpace / 2;
        }
        if (isTransformXNeeded || isTransformYNeeded) {
            // An axis that already fits keeps its current value, so its delta is 0.
            if (!isTransformYNeeded)
                targetY = curY;
            if (!isTransformXNeeded)
                targetX = curX;
            float deltaX = targetX - curX;
            float deltaY = targetY - curY;
            matrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Scale targets shared by doZoom and the double-tap handler; the values are recomputed on each
     * use.
     */
    private float targetScale;
    private float targetScaleX;
    private float targetScaleY;
    private float targetRatio;
    private float targetX, targetY;

    /**
     * Must run before doZoom, which always restarts from the matrix saved here.
     */
    public void startZoom() {
        isZooming = true;
        savedMatrix.set(matrix);
    }

    /**
     * The requested scale is current scale times ratio, clamped: saved scale 2 with ratio 6 would
     * give 12, so postScale 5 lands on 10; ratio 0.4 would give 0.8, so postScale 0.5 lands on 1.
     * Scaling pivots on the given screen point.
     */
    public void doZoom(PointF point, float ratio) {
        if (bmpBufferDrawing == null)
            return;
        if (isAnimating)
            return;
        matrix.set(savedMatrix);
        float[] values = new float[9];
        matrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X];

        this.targetScaleX = point.x;
        this.targetScaleY = point.y;
        if (currentScale * ratio <= MIN_SCALE) {
            matrix.postScale(MIN_SCALE / currentScale, MIN_SCALE / currentScale,
                    targetScaleX, targetScaleY);
        } else if (currentScale * ratio >= MAX_SCALE) {
            matrix.postScale(MAX_SCALE / currentScale, MAX_SCALE / currentScale,
                    targetScaleX, targetScaleY);

        } else {
            matrix.postScale(ratio, ratio, targetScaleX, targetScaleY);

        }
        values = new float[9];
        matrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X];
    }

    /**
     * Clamps the result with checkImageConstraintsNoAnimate and clears the zooming flag.
     */
    public void endZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        curX = values[Matrix.MTRANS_X];
        curY = values[Matrix.MTRANS_Y];
        currentScale = values[Matrix.MSCALE_X];
        checkImageConstraintsNoAnimate();
        isZooming = false;
    }

    public boolean isZooming() {
        return isZooming;
    }

    private int lastState;
    private int currentState;

    /**
     * Entering an ADDING mode from zoom first leaves zoom through endZoomMode, which calls back
     * in. Trace from PEN: zoom gives last PEN, current ZOOM; adding a memo then sets last ZOOM,
     * current PEN inside endZoomMode, and finally last PEN, current ADDING_MEMO, so backState
     * returns to PEN.
     */
    public void setCurrentState(int type) {
        if (type == ADDING_MEMO_MODE || type == ADDING_IMAGE_MODE) {
            if (currentState == ZOOM_MODE)
                endZoomMode();

        } else if (type == ZOOM_MODE) {
            Toast.makeText(getContext(), R.string.painter_start_zoom_msg,
                    Toast.LENGTH_SHORT).show();
        }
        lastState = currentState;
        currentState = type;
    }

    /**
     * Resets both matrices to identity, dropping zoom and translation, then restores the previous
     * state and redraws.
     */
    private void endZoomMode() {
        matrix.reset();
        savedMatrix.reset();
        setCurrentState(lastState);
        Toast.makeText(getContext(), R.string.painter_end_zoom_msg,
                Toast.LENGTH_SHORT).show();
        invalidate();
    }

    /**
     * Euclidean distance between the two points.
     */
    private float calculateSpace(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Pinch centre and starting finger distance, fixed for the whole pinch.
     */
    private PointF pointPinZoom = new PointF();
    private long timeLastPinZoom;
    private float distancePinZoom;

    private void calculateStartPinZoom(float x1, float y1, float x2, float y2) {
        pointPinZoom.x = (x1 + x2) / 2;
        pointPinZoom.y = (y1 + y2) / 2;
        distancePinZoom = calculateSpace(x1, y1, x2, y2);
        startZoom();
    }

    /**
     * Ratio is current finger distance over starting distance: 200 px growing to 300 px gives 1.5.
     */
    private void doPinZoom(float x1, float y1, float x2, float y2) {
        float distanceCurrent = calculateSpace(x1, y1, x2, y2);
        float ratio = distanceCurrent / distancePinZoom;
        doZoom(pointPinZoom, ratio);
        invalidate();
    }

    private void endPinZoom() {
        endZoom();
        invalidate();
    }

    private PointF currentPoint, startPoint, lastPoint;
    private BaseShapeModel currentShape;

    // Pen style 1 draws straight onto the drawing buffer, style 2 goes through the temp buffer
    private boolean touchHandler(MotionEvent event) {
        // A second finger switches into zoom from any drawing or memo mode, but never while an
        // item is being added.
        if (event.getPointerCount() == 2 && currentState != ZOOM_MODE
                && currentState != ADDING_MEMO_MODE && currentState != ADDING_IMAGE_MODE)
            setCurrentState(ZOOM_MODE);
        if (currentState == ZOOM_MODE) {
            // One finger in zoom pans through the gesture detector; ACTION_DOWN clears
            // distanceShifted so a new drag starts with no stored overshoot.
            if (event.getPointerCount() < 2) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    distanceShifted = 0;
                gesture.onTouchEvent(event);
                return true;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    calculateStartPinZoom(event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    endPinZoom();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves within the throttle interval are dropped and reported as unhandled.
                    long time = System.currentTimeMillis() - timeLastPinZoom;
                    if (time < ANIMATION_CIRCLE_DURATION)
                        return false;
                    timeLastPinZoom = System.currentTimeMillis();
                    doPinZoom(event.getX(0), event.getY(0), event.getX(1),
                            event.getY(1));
                    break;
            }
            return true;

        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                if (currentState == MEMO_MODE)
                    ;
                else if (currentState == PEN_MODE
                        || currentState == ERASE_MODE) {
                    // Points are stored in graphic coordinates, so replay is independent of later
                    // zoom or pan. The paint is copied so later paint changes do not alter how
                    // this stroke replays; for erase the shape is replaced by an EraseShapeModel
                    // whose copy clears pixels.
                    currentShape = new BaseShapeModel();
                    if (currentState == PEN_MODE) {
                        if (style == 1)
                            currentShape.mPaint = new Paint(mPaintPen);
                        else if (style == 2)
                            currentShape.mPaint = new Paint(mPaintPenAlpha);
                    } else {
                        currentShape = new EraseShapeModel();
                        currentShape.mPaint = new Paint(mPaintErase);
                        currentShape.mPaint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.CLEAR));
                    }
                    currentShape.style = style;
                    currentPoint = coordinateScreenToGraphics(event.getX(),
                            event.getY());
                    lastPoint = currentPoint;
                    startPoint = currentPoint;
                    currentShape.points.add(currentPoint);
                    mPath.reset();
                    mPath.moveTo(lastPoint.x, lastPoint.y);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (currentState == PEN_MODE || currentState == ERASE_MODE) {
                    // Shifts the three-point window before adding the new point; the newest
                    // segment runs from mid(startPoint, lastPoint) to mid(lastPoint,
                    // currentPoint).
                    startPoint = lastPoint;
                    lastPoint = currentPoint;
                    currentPoint = coordinateScreenToGraphics(event.getX(),
                            event.getY());
                    if (currentState != ERASE_MODE) {
                        if (style == 1) {
                            drawLine(canvasBufferDrawing, mPath, mPaintPen,
                                    lastPoint, currentPoint, lastPoint,
                                    startPoint);
                            currentShape.points.add(currentPoint);

                        } else if (style == 2) {
                            drawLineOnTempCanvas(mPath, mPaintPenAlpha,
                                    lastPoint, currentPoint, lastPoint,
                                    startPoint);
                            currentShape.points.add(currentPoint);
                        }
                    } else {
                        drawLine(canvasBufferDrawing,
                                mPath, currentShape.mPaint,
                                lastPoint, currentPoint,
                                lastPoint, startPoint);
                        currentShape.points.add(currentPoint);
                    }
                }
                break;
            // Lifting or cancelling commits the stroke to history; a stroke with one point gets a
            // 0.1 px dot, and a style 2 stroke is merged from the temp layer into the drawing
            // layer.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentState == PEN_MODE) {
                    if (currentShape != null) {
                        vShapes.add(currentShape);
                        if (currentShape.points.size() == 1) {
                            if (style == 1) {
                                mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                                canvasBufferDrawing.drawPath(mPath, mPaintPen);
                            } else if (style == 2) {
                                mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                                canvasBufferDrawing
                                        .drawPath(mPath, mPaintPenAlpha);
                            }

                        }
                    }
                    if (style == 2)
                        mergeWithTempBitmap();
                    mPath.reset();
                } else if (currentState == ERASE_MODE) {
                    if (currentShape != null) {
                        vShapes.add(currentShape);
                        if (currentShape.points.size() == 1) {
                            mPath.lineTo(lastPoint.x + 0.1f, lastPoint.y + 0.1f);
                            canvasBufferDrawing.drawPath(mPath, mPaintErase);
                        }
                    }

                    mPath.reset();
                } else if (currentState == MEMO_MODE
                        && event.getPointerCount() == 1) {
                    float[] values = new float[9];
                    matrix.getValues(values);
                    curX = values[Matrix.MTRANS_X];
                    curY = values[Matrix.MTRANS_Y];
                    currentScale = values[Matrix.MSCALE_X];
                    if (delegate == null)
                        break;
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (onTextClicked(x, y))
                        break;
                    MemoShapeModel text = new MemoShapeModel();
                    PointF pointOnGraphics = coordinateScreenToGraphics(
                            event.getX(), event.getY());
                    text.x = (int) pointOnGraphics.x;
                    text.y = (int) pointOnGraphics.y;
                    text.color = mPaintText.getColor();
                    text.textSize = (int) mPaintText.getStrokeWidth();
                    delegate.insertNewText(text);

                }

                break;
        }
        // Only drawing modes redraw here; a memo tap redraws inside onTextClicked when it hits.
        if (currentState == PEN_MODE || currentState == ERASE_MODE) {
            invalidate();
        }
        return true;
    }

    /**
     * Horizontal scroll distance that went past a canvas edge; while it is nonzero, motion in the
     * same direction only grows it, and motion back must unwind it before the canvas pans again.
     */
    private float distanceShifted;

    /**
     * point holds scroll distances, positive when the finger moves left; the canvas moves by the
     * opposite amount and the returned x is the part not consumed at an edge, while y is always
     * returned as 0. A canvas that fits the view horizontally is not panned, so all of x comes
     * back.
     */
    public PointF doScroll(PointF point) {
        if (bmpBufferDrawing == null) {
            point.y = 0;
            return point;
        }
        if (isAnimating) {
            point.y = 0;
            point.x = 0;
            return point;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // Get current scale
        this.currentScale = values[Matrix.MSCALE_X];
        // Get current position
        this.curX = values[Matrix.MTRANS_X];
        this.curY = values[Matrix.MTRANS_Y];

        final int xSpace = containerWidth
                - (int) ((bmpBufferDrawing.getWidth()) * currentScale);
        final int ySpace = containerHeight
                - (int) ((bmpBufferDrawing.getHeight()) * currentScale);
        float distancePoint2Left = 0;
        float distancePoint2Right = 0;
        float deltaX = 0;
        float deltaY = 0;
        if (xSpace < 0) {
            // Moving right: if the left edge would pass 0 it snaps to 0 and the rest is returned.
            // Example: curX -30 and x -50 give a delta of 30 and leftover -20.
            if (point.x < 0) {
                if (curX - point.x >= 0) {
                    distancePoint2Left = curX;
                    deltaX = -1 * distancePoint2Left;
                    distancePoint2Left = point.x - distancePoint2Left;
                    point.x = distancePoint2Left;
                } else {
                    deltaX = -1 * point.x;
                    point.x = 0;
                }
            } else {
                // Moving left: if the right edge would come inside the view it is pinned to the
                // view edge. Example: view 720, scaled width 1440, curX -700 and x 50 give a delta
                // of -20 and leftover 30.
                distancePoint2Right = curX
                        + bmpBufferDrawing.getWidth() * currentScale
                        - point.x;
                if (distancePoint2Right <= containerWidth) {
                    distancePoint2Right = containerWidth
                            - (curX + bmpBufferDrawing.getWidth()
                            * currentScale);

                    deltaX = distancePoint2Right;
                    distancePoint2Right = point.x + deltaX;
                    point.x = distancePoint2Right;
                } else {
                    deltaX = -1 * point.x;
                    point.x = 0;
                }
            }
        }
        if (ySpace < 0) {
            if (point.y < 0) {
                if (curY - point.y >= 0) {
                    distancePoint2Left = curY;
                    deltaY = -1 * distancePoint2Left;
                    distancePoint2Left = point.y - distancePoint2Left;
                    point.y = distancePoint2Left;
                } else {
                    deltaY = -1 * point.y;
                    point.y = 0;
                }
            } else {
                distancePoint2Right = curY
                        + bmpBufferDrawing.getHeight() * currentScale
                        - point.y;
                if (distancePoint2Right <= containerHeight) {
                    distancePoint2Right = containerHeight
                            - (curY + bmpBufferDrawing.getHeight()
                            * currentScale);
                    deltaY = distancePoint2Right;
                    distancePoint2Right = point.y - deltaY;
                    point.y = distancePoint2Right;
                } else {
                    deltaY = -1 * point.y;
                    point.y = 0;
                }
            }
        }
        // Applies both clamped deltas at once; vertical overshoot is discarded rather than
        // reported.
        matrix.postTranslate(deltaX, deltaY);
        point.y = 0;
        return point;
    }

    /**
     * Accumulates scroll distances across throttled onScroll calls; it is zeroed after each
     * handled call.
     */
    private PointF pointDrag = new PointF();
    private long timeLastScroll;

    /**
     * Only x is replaced; y is whatever pointDrag already accumulated. doScroll returns the same
     * instance, so pointDrag.x then holds the unconsumed overshoot.
     */
    private void doChildScroll(float distanceX, float distanceY) {
        pointDrag.x = distanceX;
        pointDrag = doScroll(pointDrag);
        invalidate();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Example: at the right edge a 30 px drag left is not consumed and becomes distanceShifted
        // 30; a 10 px drag back leaves 20 with only vertical panning; a further 40 px drag back
        // pans the canvas by the 20 px beyond zero and clears the stored value.
        pointDrag.x += distanceX;
        pointDrag.y += distanceY;
        long time = System.currentTimeMillis() - timeLastScroll;
        if (time < ANIMATION_CIRCLE_DURATION)
            return false;
        timeLastScroll = System.currentTimeMillis();
        if (distanceShifted == 0) {
            doChildScroll(pointDrag.x, pointDrag.y);
            if (pointDrag.x != 0) {
                distanceShifted += pointDrag.x;
                pointDrag.y = 0;
                pointDrag.x = 0;
                return true;
            }
            pointDrag.y = 0;
            pointDrag.x = 0;
            return true;
        }
        if (distanceShifted > 0) {
            if (distanceShifted + pointDrag.x >= 0) {
                distanceShifted += pointDrag.x;
                pointDrag.x = 0;
                doChildScroll(pointDrag.x, pointDrag.y);
                pointDrag.y = 0;
                return true;
            } else {
                doChildScroll(distanceShifted + pointDrag.x, pointDrag.y);
                distanceShifted = 0;
                pointDrag.y = 0;
                pointDrag.x = 0;
                return true;
            }
        } else {
            if (distanceShifted + pointDrag.x <= 0) {
                distanceShifted += pointDrag.x;
                pointDrag.x = 0;
                doChildScroll(pointDrag.x, pointDrag.y);
                pointDrag.y = 0;
                return true;
            } else {
                doChildScroll(distanceShifted + pointDrag.x, pointDrag.y);
                distanceShifted = 0;
                pointDrag.y = 0;
                pointDrag.x = 0;
                return true;
            }
        }
    }

    /**
     * Restores the previous state without the matrix reset or toast that endZoomMode performs.
     */
    public void backState() {
        currentState = lastState;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * On a double tap it zooms toward MAX_SCALE around the tap point, or back to MIN_SCALE when
     * already within 0.1 of the maximum; at scale 1 the ratio is 10, at scale 10 it is 0.1. The
     * result is then clamped into the view.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (bmpBufferDrawing == null)
                return true;
            targetScaleX = e.getX();
            targetScaleY = e.getY();
            if (Math.abs(currentScale - MAX_SCALE) > 0.1)
                // zoom in
                targetScale = MAX_SCALE;
            else
                // zoom out
                targetScale = MIN_SCALE;
            // The target ratio to reach our target scale
            targetRatio = targetScale / currentScale;
            matrix.postScale(targetRatio, targetRatio, targetScaleX,
                    targetScaleY);
            currentScale = targetScale;
            checkImageConstraintsNoAnimate();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    GestureDetector myGes = new GestureDetector(new MyGestureDetector());

    public PaintingWorldDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(PaintingWorldDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Read when a stroke starts and on every move, for both live drawing and the shape record.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Used directly for live style 1 segments and dots, and copied into each new style 1 stroke
     * for replay.
     */
    public void setPaintPen(Paint mPaintPen) {
        this.mPaintPen = mPaintPen;
    }

    public void setPaintPencil(Paint mPaintPencil) {
        this.mPaintPencil = mPaintPencil;
    }

    public void setPaintBlur(Paint mPaintPenBlur) {
        this.mPaintPenBlur = mPaintPenBlur;
    }

    public void setPaintPenPattern(Paint mPaintPenPattern) {
        this.mPaintPenPattern = mPaintPenPattern;
    }

    /**
     * Used for live style 2 drawing on the temp layer and copied into each new style 2 stroke.
     */
    public void setPaintPenAlpha(Paint mPaintPenAlpha) {
        this.mPaintPenAlpha = mPaintPenAlpha;
    }

    /**
     * Copied with a clearing transfer mode at the start of each erase stroke.
     */
    public void setPaintErase(Paint mPaintErase) {
        this.mPaintErase = mPaintErase;
    }

    /**
     * Must be set before a memo tap, since its color and stroke width become the new memo's color
     * and text size.
     */
    public void setPaintText(Paint mPaintText) {
        this.mPaintText = mPaintText;
    }

    /**
     * Returns 0 before the first layout and after releaseAllMemory.
     */
    public int getDrawingWidth() {
        if (bmpBufferDrawing != null)
            return bmpBufferDrawing.getWidth();
        return 0;
    }

    public int getDrawingHeight() {
        if (bmpBufferDrawing != null)
            return bmpBufferDrawing.getHeight();
        return 0;
    }

    /**
     * Text of the first memo in insertion order, or null when there are none.
     */
    public String getFistText() {
        if (texts != null && texts.size() > 0) {
            return texts.get(0).text;
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller affect what drawTexts redraws.
     */
    public List<MemoShapeModel> getTexts() {
        return texts;
    }

    public Paint getPaintText() {
        return mPaintText;
    }


    public int getLastState() {
        return lastState;
    }

    public int getCurrentState() {
        return currentState;
    }

}
