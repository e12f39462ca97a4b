/*
 * Draws doodle strokes and text subtitles over the cropped part of an edit canvas, and lets the
 * user create and change them by touch. setInfos loads the crop region, the canvas size and the
 * existing items from an EditModel. onTouchEvent sends single-pointer events to onDoodleTouch or
 * onSubtitleTouch according to editMode; both change the shared lists, set dirty and call
 * invalidate. onDraw then renders every stroke at canvas resolution, crops and scales it to the
 * view, and lays out each subtitle into subtitleRects, which the next touch uses for hit testing.
 * Subtitle positions are kept as canvas fractions, and sizes and stroke points as canvas pixels,
 * so every draw and touch converts through regionRect.
 */
package com.pelvovik.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.picture.model.DoodleInfo;
import com.pelvovik.picture.model.SubtitleInfo;

import picture.edit.model.EditModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕与涂鸦视图
 * 字幕：添加、移动、旋转缩放（有吸附效果）、删除，支持颜色、大小、粗体、斜体
 * 涂鸦：画笔颜色、透明度、宽度可调，支持橡皮擦、撤销与恢复
 * 按裁剪区域显示
 */
public class SubtitleView extends View {

    /**
     * The handler reacts to this message; it is sent 500 ms after a rotation snaps and, when
     * handled, ends the snapped state.
     */
    private static final int MSG_CANCEL_SNAP = 0X65;

    public static final int TYPE_DOODLE = 1;
    public static final int TYPE_SUBTITLE = 2;
    /**
     * Picks the touch handler that onTouchEvent uses. It starts as TYPE_DOODLE and returns to it
     * in setInfos; setType changes it, and setEditing forces TYPE_SUBTITLE.
     */
    public int editMode = TYPE_DOODLE;

    public ArrayList<SubtitleInfo> subtitleInfos=new ArrayList<>();
    /**
     * View-pixel boxes, rebuilt on every onDraw and appended in the order of subtitleInfos, so
     * selectedIndex indexes both lists. Each box is unrotated and already padded by 10 px per
     * side.
     */
    public ArrayList<Rect> subtitleRects=new ArrayList<>();//绘制的字幕区域
    /**
     * Scratch list: onDraw refills it with the wrapped lines of one subtitle just before
     * drawSubtitle reads it.
     */
    public List<String> lines=new ArrayList<>();

    public Paint textPaint;
    public Paint borderPaint;  //边框画笔
    public Rect textBounds;    //文字Rect
    public Rect selectedRect;        //选中区域

    public Bitmap controllerBitmap = null; //缩放旋转图标
    public Bitmap deleteBitmap = null;     //删除图标
    public RectF controllerRect;           //图标的rect
    public RectF deleteRect;               //删除的rect
    public SubtitleListener listener;
    public Context context;
    /**
     * While this is true in subtitle mode, onTouchEvent returns false for every event. A tap that
     * hands a subtitle to the listener sets it; addSubtitle, setSubInfos and setInfos clear it.
     */
    public boolean editing=false;//编辑就不处理其他的

    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        controllerRect = new RectF();
        deleteRect = new RectF();
        textPaint = new Paint();
        borderPaint = new Paint();
        textBounds = new Rect();
        // initPaints configures the paints allocated just above, so they must exist before it
        // runs; it also decodes both icons and records the controller icon's size.
        initPaints();

    }

    /**
     * Resets the selection, the editing flag, the mode and the redo stack, then takes the region,
     * the canvas size and any subtitles and strokes from the model. addAll stores the same objects
     * the model's lists returned, so later edits here change those objects. dirty ends false
     * because loaded content counts as unchanged.
     */
    public void setInfos(EditModel editModel){
        subtitleInfos.clear();
        doodleInfos.clear();
        undoneDoodles.clear();
        editing=false;
        selectedIndex=-1;
        editMode = TYPE_DOODLE;
        // The region is used as fractions of the canvas: every conversion multiplies its edges by
        // canvasWidth or canvasHeight.
        regionRect=new RectF(editModel.getRegion());
        canvasWidth = editModel.getCanvasWidth();
        canvasHeight = editModel.getCanvasHeight();
        ArrayList<SubtitleInfo> subtitleInfos2=editModel.getSubtitleInfos();
        if(subtitleInfos2 != null&&subtitleInfos2.size()>0) {
            subtitleInfos.addAll(subtitleInfos2);
        }
        ArrayList<DoodleInfo> doodleInfos2=editModel.getDoodleInfos();
        if(doodleInfos2 != null&&doodleInfos2.size()>0) {
            doodleInfos.addAll(doodleInfos2);
        }
        dirty=false;
        invalidate();
    }

    /**
     * onDown, onMove and onUp fire only from doodle touches and onDoubleTap only from subtitle
     * touches. onSubtitleRemoved fires when a tapped subtitle is taken out for editing, with a
     * copy of it and the index it held.
     */
    public interface SubtitleListener{
        void onDoubleTap();
        void onUp();
        void onDown();
        void onMove();

        void onSubtitleRemoved(SubtitleInfo info,int index);
    }

    public void setListener(SubtitleListener listener) {
        this.listener = listener;
    }

    /**
     * Changing mode drops the subtitle selection, so no frame or icons show on the next draw.
     */
    public void setType(int type){
        this.editMode = type;
        selectedIndex=-1;

        invalidate();
    }

    public int getType() {
        return editMode;
    }

    /**
     * Always switches to subtitle mode. Turning editing on also clears any selection, so no
     * controls show while editing is active.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        editMode = TYPE_SUBTITLE;
        if(editing){
            if(selectedIndex!=-1){
                selectedIndex=-1;
                invalidate();
            }
        }

    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Finds the largest whole text size at which str is narrower than rectWidth in the subtitle's
     * bold and italic style. It grows the size from 1 one step at a time until the measured width
     * reaches rectWidth, then steps back one. E.g. 95 px at size 19 and 100 px at size 20 with
     * rectWidth 100 stops at 20 and returns 19; if size 1 already reaches rectWidth, it returns 0.
     */
    public static float fitTextSize(SubtitleInfo infline, float rectWidth, String str) {
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        Typeface typeface = null;
        // Maps the two flags onto the four default typeface styles the same way drawSubtitle does,
        // so measured and drawn widths agree.
        if (infline.isBold() && infline.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (infline.isBold() && !infline.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!infline.isBold() && infline.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paint.setTypeface(typeface);
        paint.setTextSize(1);
        TextPaint textPaint2 = new TextPaint(paint);
        float textSize = textPaint2.getTextSize();
        float measureText = textPaint2.measureText(str);
        while (measureText < rectWidth) {
            textSize += 1;
            textPaint2.setTextSize(textSize);
            measureText = textPaint2.measureText(str);
        }
        return --textSize;
    }

    /**
     * Appends the new subtitle and selects it so its controls show at once, and ends editing so
     * touches reach the view again.
     */
    public void addSubtitle(SubtitleInfo info) {//点击确定  字幕添加进去了
        subtitleInfos.add(info);
        selectedIndex = subtitleInfos.size() - 1;
        editing=false;

        dirty=true;
        invalidate();
    }

    /**
     * Passing the index that onSubtitleRemoved reported puts an edited subtitle back in its old
     * place in drawing and hit-test order.
     */
    public void setSubInfos(SubtitleInfo subtitleInfo, int index){//在指定位置插入字幕并选中
        subtitleInfos.add(index,subtitleInfo);
        selectedIndex=index;
        editing=false;
        dirty=true;
        invalidate();

    }

    /**
     * Set by every change to strokes or subtitles; only setInfos clears it.
     */
    public boolean dirty=false;//内容是否有改动

    public final void initPaints() {
        //字体画笔
        textPaint.setColor(Color.WHITE); //字体颜色
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        //边框画笔
        borderPaint.setColor(0xFF03A9F4);
        borderPaint.setStrokeWidth(3);
        // Dash pattern: 5 px drawn, then a 3 px gap.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 3}, 0));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        //控制icon
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        //删除icon
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);

        // Both icon rects are sized from the controller icon, so the delete icon is drawn at the
        // controller's size.
        controllerWidth = controllerBitmap.getWidth();
        controllerHeight = controllerBitmap.getHeight();

        // Alpha 0 with DST_IN multiplies the destination by the source alpha, so this stroke
        // clears the doodle bitmap to transparent wherever it passes. Its width stays fixed at 20
        // canvas pixels, whatever setDoodleWidth is given.
        eraserPaint=new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(20);
    }

    /**
     * Index of the selected subtitle in subtitleInfos and subtitleRects, or -1 for none; readers
     * check the range before using it.
     */
    public int selectedIndex;//选中
    //触摸的点
    public float touchX, touchY;

    /**
     * Rotates point around pivot by angle degrees and truncates the result to ints; e.g. (10, 0)
     * about (0, 0) by 90 gives (0, 10). Callers pass the negated subtitle angle to map a touch
     * into the subtitle's unrotated frame.
     */
    public final Point rotatePoint(Point point, Point pivot, float angle) {
        // 将角度转换为弧度
        double radian = (float) (angle * Math.PI / 180.0);

        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);

        // 从自身坐标中减去旋转中心点
        int x = point.x - pivot.x;
        int y = point.y - pivot.y;

        // 应用旋转方程
        int xNew = (int) (x * cos - y * sin + pivot.x);
        int yNew = (int) (x * sin + y * cos + pivot.y);

        return new Point(xNew, yNew);
    }

    public int controllerWidth, controllerHeight;//旋转缩放图标的宽高

    /**
     * 删除，旋转缩放
     */
    public boolean deleteTouched, rotateTouched;
    /**
     * View coordinates of the last point added to the doodle path; the next curve uses them as its
     * control point.
     */
    public float prevX,prevY;//上次触摸点

    public RectF regionRect;
    public int canvasWidth;//画布宽高
    public int canvasHeight;
    /**
     * Canvas-sized bitmap recreated on each drawDoodles call; the previous one is recycled first.
     */
    public Bitmap doodleBitmap;
    public ArrayList<DoodleInfo> doodleInfos = new ArrayList<>();
    /**
     * Redo stack: undo pushes onto it, redo pops from it, and finishing a new stroke empties it.
     */
    public ArrayList<DoodleInfo> undoneDoodles=new ArrayList<>();
    /**
     * Stroke in progress, in canvas pixels. It is non-null only between the press and the release
     * of a doodle gesture, and drawDoodles draws it live.
     */
    public Path doodlePath;//画笔路径
    public Paint doodlePaint;//画笔
    /**
     * These three settings are read only when a stroke starts, in createDoodlePaint.
     */
    public int doodleColor = Color.BLACK;//画笔颜色
    public int doodleAlpha = 255; //透明度
    public float doodleWidth = 5f;//画笔宽度
    public Paint eraserPaint;//橡皮擦画笔
    /**
     * Selects eraserPaint both for the live stroke and for the stored copy made on release;
     * setDoodleColor turns it off.
     */
    public boolean eraserMode=false;



    /**
     * Recycles the strokes, drops both item lists and removes pending handler messages.
     * doodleInfos and subtitleInfos become null, so nothing that iterates them may run afterwards.
     */
    public void recycle2() {
        for (int i = 0; i < doodleInfos.size(); i++) {
            doodleInfos.get(i).recycle();
        }
        doodleInfos.clear();
        doodleInfos = null;
        subtitleInfos.clear();
        subtitleInfos=null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 撤销
     */
    public void undo() {
        // Moves the newest stroke onto the redo stack; with no strokes it does nothing.
        if (doodleInfos.size() > 0) {
            dirty=true;
            undoneDoodles.add(doodleInfos.remove(doodleInfos.size()-1));
            invalidate();
        }
    }

    /**
     * 恢复
     */
    public void redo() {
        // Puts the most recently undone stroke back at the end of the list, so it is drawn in its
        // old order.
        if (undoneDoodles.size() > 0) {
            dirty=true;
            doodleInfos.add(undoneDoodles.remove(undoneDoodles.size()-1));
            invalidate();
        }
    }

    public void setDoodleAlpha(float doodleAlpha) {
        // The argument is scaled by 255 and truncated: 0.5 becomes 127.
        this.doodleAlpha = (int) (doodleAlpha*255);
    }

    /**
     * 绘制画笔颜色
     *
     * @param doodleColor
     */
    public void setDoodleColor(int doodleColor) {
        this.doodleColor = doodleColor;
        // Choosing a color leaves eraser mode, so the next stroke paints.
        setEraser(false);
    }

    /**
     * 绘制画笔宽度
     *
     * @param doodleWidth
     */
    public void setDoodleWidth(float doodleWidth) {
        // The argument is multiplied by 30 to give a stroke width in canvas pixels: 0.5 gives 15.
        this.doodleWidth =  (doodleWidth*30);
    }

    public void setEraser(boolean eraser) {//橡皮
        eraserMode = eraser;
    }
    /**
     * 清空涂鸦和字幕
     */
    public void clearDoodles() {
        // Recycles and removes every stroke and every subtitle and cancels a pending snap timeout;
        // the redo stack is left as it is.
        for (int i = 0; i < doodleInfos.size(); i++) {
            doodleInfos.get(i).recycle();
        }
        doodleInfos.clear();
        subtitleInfos.clear();
        handler.removeMessages(MSG_CANCEL_SNAP);
        dirty=true;
        invalidate();
    }
    /**
     * 创建画笔
     */
    public final Paint createDoodlePaint() {
        // Takes a snapshot of the current color, width and alpha. setAlpha runs after setColor
        // because setColor also sets alpha from the color's own alpha bits.
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(doodleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(doodleWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(doodleAlpha);
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制画笔
        drawDoodles(canvas);

        // Strokes are already painted at this point. With no subtitles there are no boxes, text or
        // controls to draw.
        if(subtitleInfos==null||subtitleInfos.size()<=0){
            return;
        }
        // Rebuilt from scratch on each pass, so hit tests use the layout of the latest draw.
        subtitleRects.clear();
        for(SubtitleInfo info:subtitleInfos){
            lines.clear();
            String content=info.getContent();
            String arr[]=content.split("\n");
            for(String str:arr){
                // Each explicit line is cut into 12-character pieces. A 26-character line gives
                // pieces of 12, 12 and 2; exactly 12 characters gives one piece because the
                // remainder is 0.
                if (str.length()<12) {//每行最多12个字符
                    lines.add(str);
                } else {
                    int num = str.length() / 12;
                    for (int i = 0; i < num; i++) {
                        lines.add(str.substring(i * 12, (i + 1) * 12));
                    }
                    if (str.length() % 12 != 0) {
                        lines.add(str.substring(num * 12));
                    }
                }
            }
            drawSubtitle(canvas,info);
        }

        //绘制当前选中的文字框和按钮
        drawSelectionControls(canvas);

    }

    /**
     * Replays all stored strokes, then the live one, onto a canvas-sized bitmap, cuts out the
     * region and scales it uniformly to the view width. With a 2000x1500 canvas and region left
     * 0.25, top 0.2, width 0.5 and height 0.6, the crop is 1000x900 at (500, 300). In a 1080-wide
     * view the scale is 1.08, giving 1080x972.
     */
    public final void drawDoodles(Canvas canvas) {
        canvas.save();
        if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
            doodleBitmap = null;
        }
        doodleBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas doodleCanvas = new Canvas(doodleBitmap);
        for (int i = 0; i < doodleInfos.size(); i++) {
            DoodleInfo doodleInfo = doodleInfos.get(i);
            // Strokes are replayed in list order, so an eraser stroke clears only what was drawn
            // before it.
            doodleCanvas.drawPath(doodleInfo.getPath(), doodleInfo.getPaint());
        }
        if (doodlePath != null)
            doodleCanvas.drawPath(doodlePath, eraserMode ? eraserPaint : doodlePaint);

        //裁剪区域
        int cropWidth = (int) (canvasWidth * regionRect.width());
        int cropHeight = (int) (canvasHeight * regionRect.height());

        int x = (int) (canvasWidth * regionRect.left);
        int y = (int) (canvasHeight * regionRect.top);
        Bitmap outBmp = Bitmap.createBitmap(doodleBitmap, x, y, cropWidth, cropHeight);

        float scale = getWidth() / (outBmp.getWidth() + 0.0f);
        Matrix mtx = new Matrix();
        mtx.postScale(scale, scale);
        outBmp = Bitmap.createBitmap(outBmp, 0, 0, outBmp.getWidth(), outBmp.getHeight(), mtx, false);

        if (outBmp != null)
            canvas.drawBitmap(outBmp, 0, 0, null);
        canvas.restore();
    }

    /**
     * Stacks the current lines into a box, centers the box on the subtitle's position converted to
     * view pixels, records the padded box in subtitleRects, and draws the text rotated about the
     * box center.
     */
    public final void drawSubtitle(Canvas canvas, SubtitleInfo infline) {

        if (lines == null || lines.size() <=0) {
            return;
        }
        // Size is stored in canvas pixels. Size 40 with a 2000-pixel canvas, region width 0.5 and
        // a 1080-pixel view gives 40*1080/1000 = 43.2.
        textPaint.setTextSize(infline.getSize() * getWidth() / (regionRect.width() * canvasWidth));//换算为视图坐标下的字号
        textPaint.setColor(infline.getColor());
        Typeface typeface = null;
        if (infline.isBold() && infline.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (infline.isBold() && !infline.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!infline.isBold() && infline.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        textPaint.setTypeface(typeface);
        textBounds.set(0,0,0,0);
        Rect tempBound = new Rect();
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Every line slot gets at least the font's full top-to-bottom height, so lines with
        // different glyphs stay evenly spaced.
        int textHeight = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i);
            textPaint.getTextBounds(text, 0, text.length(), tempBound);
            int linetextHeight = Math.max(textHeight,tempBound.height());
            // A line with no visible glyphs, such as an empty line between two line breaks,
            // measures zero height. It is given the font height and zero width so it still takes a
            // slot.
            if (tempBound.height() <= 0) {
                tempBound.set(0, 0, 0, linetextHeight);
            }
            // After n lines the box, starting at (0, 0), is as wide as the widest line and at
            // least n*(10 + font height) tall; e.g. two lines with a 50-pixel font height reach
            // bottom 120.
            expandRect(textBounds, tempBound, 10, textHeight);
        }

        // 计算文字起始绘制位置
        int newCenterX = (int) ((infline.getCenterX()-regionRect.left) * getWidth()/(regionRect.width()) - textBounds.width() / 2);
        int newCenterY = (int) ((infline.getCenterY()-regionRect.top) * getHeight()/(regionRect.height()) - textBounds.height() / 2);
        // 将文字矩形移到指定位置
        textBounds.offset(newCenterX, newCenterY);
        // This 10-pixel margin on every side is part of the stored box; the scaling code subtracts
        // 20 to remove it again.
        textBounds.set(textBounds.left-10, textBounds.top-10, textBounds.right+10, textBounds.bottom+10);
        subtitleRects.add(new Rect(textBounds));
        // 绘制文字
        canvas.save();

        // Only the drawing is rotated. The box in subtitleRects stays axis-aligned, so hit tests
        // rotate the touch point the other way instead.
        canvas.rotate(infline.getAngle(), textBounds.centerX(), textBounds.centerY());

        // baseLineDy moves from a slot's vertical middle to its baseline. Each slot is the padded
        // box height divided by the line count, e.g. (120 + 20) / 2 = 70 for the two-line case.
        float baseLineDy = textHeight / 2F - fontMetricsInt.bottom;
        float lineHeight = (textBounds.height()+0F)/lines.size();//每行的高度
        float y = textBounds.top+lineHeight/2F+baseLineDy;
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i);
            canvas.drawText(text, textBounds.centerX(), y, textPaint);
            y += lineHeight;
        }

        canvas.restore();
    }

    /**
     * Draws the dashed frame with the controller icon centered on its bottom-right corner and the
     * delete icon on its top-left, all rotated with the text. controllerRect and deleteRect keep
     * the unrotated positions; checkControlHit compares them with a touch rotated into the same
     * frame, so the two must keep matching.
     */
    public final void drawSelectionControls(Canvas canvas) {
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo infLine=subtitleInfos.get(selectedIndex);
            Rect rect=subtitleRects.get(selectedIndex);
            canvas.save();
            canvas.rotate(infLine.getAngle(), rect.centerX(), rect.centerY());
            canvas.drawRoundRect(new RectF(rect), 0, 0, borderPaint);

            //更新controllerRect
            controllerRect.set(rect.right - controllerWidth / 2,
                    rect.bottom - controllerHeight / 2,
                    rect.right + controllerWidth / 2,
                    rect.bottom + controllerHeight / 2
            );
            // 绘制旋转缩放按钮
            canvas.drawBitmap(controllerBitmap, null, controllerRect, null);

            //更新deleteRect
            deleteRect.set(rect.left - controllerWidth / 2,
                    rect.top - controllerHeight / 2,
                    rect.left + controllerWidth / 2,
                    rect.top + controllerHeight / 2
            );
            // 绘制删除按钮
            canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
            canvas.restore();

        }
    }

    public boolean moved = false;  // 是否移动
    /**
     * 判断两次点击是否构成双击：间隔不超过200毫秒且距离小于100像素
     */
    public final boolean isDoubleTap(MotionEvent e1, MotionEvent e2) {
        if (e2.getEventTime() - e1.getEventTime() > 200) {
            return false;
        }
        // Coordinates are truncated to ints, and the distance is compared squared, so no square
        // root is needed.
        int deltaX = (int) e1.getX() - (int) e2.getX();
        int deltaY = (int) e1.getY() - (int) e2.getY();
        return (deltaX * deltaX + deltaY * deltaY < 100 * 100);
    }

    /**
     * Selects the first subtitle, in list order, whose box contains the touch after the touch is
     * rotated back by that subtitle's angle. On a miss selectedIndex is left unchanged, so callers
     * that want a miss to deselect set it to -1 first.
     */
    public final void selectSubtitleAt(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        for (int i = 0; i < subtitleInfos.size(); i++) {
            SubtitleInfo info= subtitleInfos.get(i);
            Rect rawRect = subtitleRects.get(i);
            Point curPointRotated = rotatePoint(new Point((int)touchX, (int)touchY), new Point(rawRect.centerX(), rawRect.centerY()), -info.getAngle());
            int x = curPointRotated.x;
            int y = curPointRotated.y;
            if (x > rawRect.left && x < rawRect.right && y > rawRect.top && y < rawRect.bottom) {
                selectedIndex = i;
                return;
            }
        }
    }
    /**
     * Posted on each subtitle press. A finger held for one second then counts as moved, so its
     * release no longer deletes, opens or selects anything.
     */
    public Runnable longPressRunnable = new Runnable() {//按住超过1秒视为已移动
        @Override
        public void run() {
            moved = true;
        }
    };
    /**
     * True when the press landed inside the selected box away from both icons: a drag then moves
     * the subtitle and a tap opens it for editing.
     */
    public boolean movingSubtitle=false;
    /**
     * 检测是否点击在控制图标或里面
     */
    public final void checkControlHit(MotionEvent event) {
        // 获取触摸点的坐标
        touchX = event.getX();
        touchY = event.getY();

        // Resets the three hit flags, the snap scale and the accumulated rotation, so a new press
        // never inherits the last gesture's state; the checks below set at most one flag.
        movingSubtitle=false;
        deleteTouched = false;
        rotateTouched = false;
        pendingScale = 0;
        accumulatedAngle = 0;
        // 检查是否选中了某个字幕
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo info= subtitleInfos.get(selectedIndex);
            Rect rawRect = subtitleRects.get(selectedIndex);
            // Copies the box at press time, so scaling during the drag is measured against the
            // starting width even though subtitleRects changes on every draw.
            selectedRect=new Rect(rawRect);
            Point curPointRotated = rotatePoint(new Point((int)touchX, (int)touchY), new Point(rawRect.centerX(), rawRect.centerY()), -info.getAngle());
            int x = curPointRotated.x;
            int y = curPointRotated.y;
            // 计算范围的边界
            float margin = 20; // 扩大范围的像素数
            // The outer zone runs from the delete icon's top-left to the controller icon's
            // bottom-right, widened by 20 px; a press outside it sets no flag.
            float minX = deleteRect.left - margin;
            float maxX = controllerRect.right + margin;
            float minY = deleteRect.top - margin;
            float maxY = controllerRect.bottom + margin;
            // 检查是否在扩大的范围内
            if (x > minX && x < maxX && y > minY && y < maxY) {
                // 判断触摸点是否在删除按钮区域内
                if (x < deleteRect.right + margin && y < deleteRect.bottom + margin) {
                    // The delete area is tested first, so where the two widened icon areas overlap
                    // on a small box, delete wins.
                    deleteTouched = true; // 触摸在删除图标上
                }
                // 判断触摸点是否在旋转缩放按钮区域内
                else if (x > controllerRect.left - margin && y > controllerRect.top - margin) {
                    rotateTouched = true;
                } else {
                    movingSubtitle = true; // 移动整个标签
                }
                return;
            }
        }
    }

    /**
     * The selected subtitle's angle, read again on every rotate move.
     */
    public float startAngle=0;
    /**
     * Set when rotation snaps to a multiple of 90. The handler clears it after 500 ms, or a large
     * enough scale or turn clears it sooner.
     */
    public boolean snapped = false; // 吸附状态
    /**
     * Scale in effect at the last snap; it is reused while snapped so the size holds.
     */
    public float pendingScale = 0;//吸附时的缩放比例
    /**
     * Position of the previous event; it gives the move deltas and the angle swept between two
     * events.
     */
    public PointF lastPoint = new PointF(0, 0);
    /**
     * Rotation not yet written to the subtitle. It is reset to 0 whenever an angle is written, so
     * it only builds up while a snap holds the angle.
     */
    public float accumulatedAngle=0;
    /**
     * Handles one subtitle gesture. The press decides from the selected box what was hit. A move
     * drags, or rotates and scales, the selected subtitle. The release turns an unmoved press into
     * delete, edit or selection. Every event is consumed and redrawn.
     */
    public final boolean onSubtitleTouch(MotionEvent event) {//字幕
        // 获取触摸事件的操作类型
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时，检查是否点击了某个标签
                // 初始化移动标志
                moved = false;
                snapped = false;
                lastPoint.set(event.getX(), event.getY());
                checkControlHit(event);
                // An earlier pending timer is removed, so only this press's one-second timer runs.
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable,1000);

                // A double tap is checked only when the press hit no part of a selected subtitle.
                // lastTapEvent comes from an earlier unmoved release made with nothing selected.
                if (!movingSubtitle && !deleteTouched && !rotateTouched) {
                    // 双击检测
                    if (lastTapEvent != null && lastDownEvent != null) {
                        if (isDoubleTap(lastTapEvent, event)) {
                            if(listener!=null){
                                listener.onDoubleTap();
                            }
                        }
                    }
                }
                // Copied with obtain because the system reuses MotionEvent objects after dispatch.
                lastDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指移动时，如果选中了某个字幕，则根据触摸操作进行修改
                if (movingSubtitle) {//移动
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    // 移动选中的字幕
                    if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                        SubtitleInfo info = subtitleInfos.get(selectedIndex);
                        // 调整字幕的位置 转换成百分比
                        info.setCenterX(info.getCenterX()+dx*regionRect.width()/getWidth());
                        info.setCenterY(info.getCenterY()+dy*regionRect.height()/getHeight());
                        dirty=true;
                        subtitleInfos.set(selectedIndex, info);
                    }
                } else if (rotateTouched) {//缩放
                    // rotateTouched is set only when selectedIndex was in range at press time.
                    startAngle = subtitleInfos.get(selectedIndex).getAngle();
                    SubtitleInfo info = subtitleInfos.get(selectedIndex);
                    Rect curRect = subtitleRects.get(selectedIndex);
                    double firstDistance = Math.sqrt(Math.pow(touchX - curRect.centerX(), 2) + Math.pow(touchY - curRect.centerY(), 2));
                    double secondDistance = Math.sqrt(Math.pow(event.getX() - curRect.centerX(), 2) + Math.pow(event.getY() - curRect.centerY(), 2));
// 计算缩放比例
                    float scale = (float) ((secondDistance - firstDistance) / firstDistance);
                    // 根据缩放比例调整文字大小
                    if (snapped) { // 吸附状态
                        // While snapped, scale changes of up to 30% are replaced by the size at
                        // snap time; a larger one breaks the snap.
                        if (Math.abs(scale) > 0.3) { // 如果手指移动距离足够大
                            handler.removeMessages(MSG_CANCEL_SNAP);;
                            snapped = false;
                        } else {
                            scale = pendingScale; // 保持吸附大小
                        }
                    }

                    // 计算旋转角度
                    double angle1 = Math.atan2(event.getY() - curRect.centerY(), event.getX() - curRect.centerX());//触摸点与文字中心点连线
                    double angle2 = Math.atan2(lastPoint.y - curRect.centerY(), lastPoint.x - curRect.centerX());//上一次触摸点与文字中心点连线
                    float distance=(float) (angle1-angle2);
                    float deltaAngle = (float) (distance * 180f / Math.PI);//弧度转换成角度
                    accumulatedAngle += deltaAngle;
                    float newAngle = startAngle + accumulatedAngle;

                    if(snapped){ // 吸附状态
                        // While snapped, a further turn of more than 10 degrees breaks the snap;
                        // smaller turns only accumulate and leave the angle fixed.
                        if (Math.abs(accumulatedAngle) > 10) {
                            handler.removeMessages(MSG_CANCEL_SNAP);;
                            snapped = false;
                        }
                    }

                    boolean shouldSnap;
                    if(snapped){
                        shouldSnap=false;
                    }else{
                        // Snapping happens only on crossing into a band. The start angle must be 5
                        // to 85 degrees past a multiple of 90 and the new angle within 5 of one,
                        // so an angle already at a snap point can be turned away without being
                        // pulled back.
                        shouldSnap = Math.abs(startAngle % 90) >= 5 && Math.abs(startAngle % 90) <= 85 &&
                                (Math.abs(newAngle % 90) < 5 || Math.abs(newAngle % 90) > 85);

                    }


// 如果应该吸附，则调整旋转角度为接近0,90,180,270度
                    if (shouldSnap) {
                        // E.g. 86 gives 86 % 90 > 85 and becomes 90; 183 gives 3 < 5 and becomes
                        // 180; -3 gives -3 > -5 and becomes 0; -88 gives -88 < -85 and becomes 0 -
                        // 90 = -90.
                        if (newAngle > 0) {
// 角度为正时，向上吸附
                            if (newAngle % 90 < 5) {
                                newAngle = (int) (newAngle / 90) * 90;
                            } else if (newAngle % 90 > 85) {
                                newAngle = (int) (newAngle / 90) * 90 + 90;
                            }

                        } else {
// 角度为负时，向下吸附
                            if (newAngle % 90 > -5) {
                                newAngle = (int) (newAngle / 90) * 90;
                            } else if (newAngle % 90 < -85) {
                                newAngle = (int) (newAngle / 90) * 90 - 90;
                            }
                        }

// 震动反馈
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
// 震动持续时间 40 毫秒
                        long duration = 40;
                        // Gives a 40 ms pulse: API 26 and later use VibrationEffect, older
                        // releases the plain duration call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
// Android 8.0 Oreo 及以上版本使用 VibrationEffect
                            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
// 低于 Android 8.0 Oreo 版本使用 deprecated 的 vibrate 方法
                            vibrator.vibrate(duration);
                        }



                        // 设定吸附状态，记录吸附时的缩放比例，并启动计时器
                        snapped = true;
                        pendingScale = scale;
                        // The handler clears snapped 500 ms later, so a snap holds at most that
                        // long unless another snap starts.
                        handler.sendEmptyMessageDelayed(MSG_CANCEL_SNAP, 500);
                        // The press-time box width includes 20 px of padding. Removing it and
                        // applying the scale gives the target text width: a 300 px box at scale
                        // 0.5 gives 430.
                        float area =(float) ((selectedRect.width() * (1 + scale)) - 20);
                        String content = info.getContent();
                        // Only the first 12 characters are measured, the length of a full wrapped
                        // line.
                        String tempContent = content.length() > 12 ? content.substring(0, 12) : content;
                        float textSize = SubtitleView.fitTextSize(info,area, tempContent);

                        // Converts the view-pixel size back to canvas pixels, the inverse of the
                        // conversion in drawSubtitle.
                        info.setSize(textSize*canvasWidth*regionRect.width()/getWidth());

                        info.setAngle(newAngle);
                        accumulatedAngle = 0;
                        dirty=true;
                        subtitleInfos.set(selectedIndex, info);
                    }

                    // Also runs right after a snap was broken in this same event. It is skipped
                    // just after a snap is applied, because snapped is then true.
                    if (!snapped) { // 吸附已取消，执行正常的缩放逻辑
                        float area =(float) ((selectedRect.width() * (1 + scale)) - 20);

                        String content=info.getContent();
                        String tempContent=content.length()>12 ? content.substring(0,12):content;
                        float textSize=SubtitleView.fitTextSize(info,area,tempContent);
                        info.setSize(textSize*canvasWidth*regionRect.width()/getWidth());

                        info.setAngle(newAngle);
                        accumulatedAngle = 0;
                        dirty=true;
                        subtitleInfos.set(selectedIndex, info);
                    }
                }

                // 更新上次触摸点位置
                lastPoint.set(event.getX(), event.getY());
                // Past 10 px from the press point the gesture counts as moved, so the release does
                // not act as a tap.
                if (!moved && (Math.abs(event.getX() - touchX) > 10 || Math.abs(event.getY() - touchY) > 10)) {
                    moved = true;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 在手指抬起或取消时，根据是否移动过来确定行为
                if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                    if (!moved) {
                        if (deleteTouched) {
                            // Deleting just drops the item; its box disappears when onDraw
                            // rebuilds subtitleRects.
                            subtitleInfos.remove(selectedIndex);
                            selectedIndex = -1;
                            dirty=true;
                        }else if(movingSubtitle){//编辑
                            // A tap inside the box takes the subtitle out of the list and gives
                            // the listener a copy with its old index, then editing blocks touches
                            // until it is added back. Without a listener nothing happens.
                            if(listener!=null){
                                SubtitleInfo info= subtitleInfos.remove(selectedIndex);
                                listener.onSubtitleRemoved(new SubtitleInfo(info), selectedIndex);
                                editing=true;
                                selectedIndex=-1;
                            }
                        }
                        else if (!rotateTouched) {
                            // A tap elsewhere, including outside every box, drops the selection,
                            // and may then select the subtitle under the finger.
                            selectedIndex = -1;
                            selectSubtitleAt(event);
                        }
                    }

                }else{
                    if (!moved) {
                        // With no selection, an unmoved tap selects whatever is under it and is
                        // kept for double-tap detection.
                        selectSubtitleAt(event);

                        lastTapEvent =MotionEvent.obtain(event);
                    }

                }

                break;
        }
        invalidate();
        return true;
    }
    public MotionEvent lastTapEvent;
    public MotionEvent lastDownEvent;

    /**
     * Returns the live list, not a copy, so callers see and change the view's own items;
     * getSubtitleInfos below does the same.
     */
    public ArrayList<DoodleInfo> getDoodleInfos() {
        return doodleInfos;
    }


    public ArrayList<SubtitleInfo> getSubtitleInfos() {
        return subtitleInfos;
    }

    /**
     * Created on the thread that builds the view. Its only job is to clear snapped, and returning
     * false lets the default handling run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==MSG_CANCEL_SNAP){
                snapped = false;
            }
            return false;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {//目前是只处理第一个触点

        // Returning false while editing, or when more than one finger is down, leaves the event
        // unconsumed, so only single-finger gestures reach either handler.
        if((getType() == TYPE_SUBTITLE && editing) || event.getPointerCount() > 1){
            return false;
        }

        if (getType() == TYPE_SUBTITLE ) {
            return onSubtitleTouch(event);
        } else if (getType() == TYPE_DOODLE ) {
            return onDoodleTouch(event);
        }
        return false;
    }
    // 将 otherRect 合并进 targetRect：宽度取较大者，高度向下累加一行
    public final void expandRect(Rect targetRect, Rect otherRect, int padding, int maxHeight) {
        if (targetRect == null || otherRect == null) {
            return;
        }
        // 获取目标矩形的初始四边位置和尺寸
        int left = targetRect.left;
        int top = targetRect.top;
        int right = targetRect.right;
        int bottom = targetRect.bottom;

        // 计算目标矩形的新的最小右边距离
        int newRight = right;
        // Width only grows: the box keeps its left edge and takes the wider of its current width
        // and the new line's width.
        if (targetRect.width() <= otherRect.width()) {
            newRight = otherRect.width() + left;
        }

        // 计算目标矩形的新的最大下边距离
        int newBottom = bottom + padding+Math.max(otherRect.height(),maxHeight);

        // 更新目标矩形的位置和尺寸
        targetRect.set(left, top, newRight, newBottom);
    }

    /**
     * Builds one stroke per gesture in canvas pixels. A view point x maps to
     * canvasWidth*(x*region.width/viewWidth + region.left), and y the same way. E.g. x 540 in a
     * 1080-wide view with region left 0.25, width 0.5 and a 2000-pixel canvas maps to 2000*(0.25 +
     * 0.25) = 1000.
     */
    public final boolean onDoodleTouch(MotionEvent event) {//画笔
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onDown();
                }
                doodlePath = new Path();
                // The paint is built at press time, so settings changed mid-stroke apply to the
                // next stroke.
                doodlePaint = createDoodlePaint();
                doodlePath.moveTo(canvasWidth * (touchX * regionRect.width()/getWidth() + regionRect.left), canvasHeight * (touchY * regionRect.height()/getHeight() + regionRect.top));
                prevX = touchX;
                prevY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if(listener!=null){
                    listener.onMove();
                }
                // Each accepted step curves through the previous point to the midpoint between the
                // previous and current points, which smooths the line. Moves of 5 px or less are
                // skipped and build up toward the next step.
                if (Math.abs(prevX - touchX) > 5 || Math.abs(prevY - touchY) > 5) {//移动超过5像素才记录
                    doodlePath.quadTo(canvasWidth * (prevX* regionRect.width()/getWidth() + regionRect.left), canvasHeight * (prevY* regionRect.height()/getHeight() + regionRect.top),
                            canvasWidth * ((touchX + prevX) / 2* regionRect.width()/getWidth() + regionRect.left), canvasHeight * ((touchY + prevY) / 2* regionRect.height()/getHeight() + regionRect.top));
                    prevX = touchX;
                    prevY = touchY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onUp();
                }
                // A finished stroke discards the redo history.
                undoneDoodles.clear();
                doodlePath.lineTo(canvasWidth * (prevX* regionRect.width()/getWidth() + regionRect.left), canvasHeight * (prevY * regionRect.height()/getHeight() + regionRect.top));
                // Path and paint are copied, so the stored stroke keeps its shape and style after
                // doodlePath is dropped and a new paint is made for the next press.
                doodleInfos.add(new DoodleInfo(new Path(doodlePath), new Paint(eraserMode ? eraserPaint:doodlePaint)));
                doodlePath = null;
                dirty=true;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
