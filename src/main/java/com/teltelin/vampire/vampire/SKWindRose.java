/*
 * Renders the layers of a wind-rose display with Android Canvas drawing. The layers are a black
 * disc, a grid of five rings and 24 spokes, and five stacked 15-degree wedges per direction,
 * coloured from a ten-step table by percentage. Outline highlights, red outlines, a red triangle,
 * a short bar above the ring, a centre dot, three translucent speed labels and a colour legend
 * complete the set. Each layer has its own static Canvas field that callers register through the
 * setCanvasFor methods before calling the matching draw or clear method; while that field is null
 * the method returns silently. Geometry comes from the shorter canvas side: the outer ring radius
 * is 0.4 of it, ring k of five lies at k/5 of that radius, and wedge level n spans n/5 to (n+1)/5,
 * so layers on equal-sized canvases line up. Wedges, highlights and the centre dot use SRC
 * transfer mode, so redrawing, or drawing in transparent, replaces pixels instead of blending.
 */
package com.teltelin.vampire.vampire;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

/**
 * Holds only static members, so every caller shares the same registered canvases and the same
 * cached drawing objects declared at the bottom of the class.
 */
public class SKWindRose {

    /**
     * Selects how resizingBehaviorApply fits a source rectangle into a target; drawWindRoseLegend
     * uses AspectFill.
     */
    public enum ResizingBehavior {
        AspectFit, /// The content is proportionally resized to fit into the target rectangle.
        AspectFill, /// The content is proportionally resized to completely fill the target rectangle.
        Stretch, /// The content is stretched to match the entire target rectangle.
        Center, /// The content is centered in the target rectangle, but it is NOT resized.
    }

    /**
     * resizingBehaviorApply
     * @param behavior
     * @param rect
     * @param target
     * @param result
     */
    public static void resizingBehaviorApply (ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // A null target also lands here: RectF.equals(null) is false, the second test then holds,
        // and result simply copies rect.
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        // Stretch ignores the aspect ratio and takes the target outright, so it returns before the
        // ratio switch below.
        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        float resizedWidth;
        float resizedHeight;

        // Factors that would make each side of rect match the target; abs keeps them positive even
        // for rectangles whose right is left of left or bottom above top.
        float widthRatio = Math.abs(target.width() / rect.width());
        float heightRatio = Math.abs(target.height() / rect.height());

        float ratio = 0f;

        // AspectFit takes the smaller factor so all of rect fits inside target, AspectFill the
        // larger so it covers target, and Center keeps the original size. Example: rect 215x158
        // into target 430x158 gives factors 2 and 1, so AspectFit yields 215x158 and AspectFill
        // 430x316.
        switch (behavior) {
            case AspectFit:
                ratio = Math.min(widthRatio, heightRatio);
                break;
            case AspectFill:
                ratio = Math.max(widthRatio, heightRatio);
                break;
            case Center:
                ratio = 1f;
                break;
            case Stretch:
                break;
        }

        resizedWidth = Math.abs(rect.width() * ratio);
        resizedHeight = Math.abs(rect.height() * ratio);

        // The resized box is centred on the target's centre, so with AspectFill it overhangs
        // equally on both sides: in the 430x316 example it reaches 79 above and 79 below a
        // 158-high target.
        result.set(
                target.centerX() - resizedWidth / 2f,
                target.centerY() - resizedHeight / 2f,
                target.centerX() + resizedWidth / 2f,
                target.centerY() + resizedHeight / 2f
        );
    }

    /* 显示模式 */
    public static final int MODE_COLOR_MONO = 0;
    /**
     * Only MODE_COLOR_MULTI is compared against; any other mode value, MODE_COLOR_MONO included,
     * picks the mono table in drawSector and drawWindRoseLegend.
     */
    public static final int MODE_COLOR_MULTI = 1;

    /**
     * setCanvasForWindRoseBar
     * @param canvas
     */
    public static void setCanvasForWindRoseBar(Canvas canvas) {
        // Stores the canvas drawWindRoseBar clears and draws into; until it is set,
        // drawWindRoseBar does nothing.
        mCanvasForWindRoseBar = canvas;
    }

    /**
     * setCanvasForSectors
     * @param canvas
     */
    public static void setCanvasForSectors(Canvas canvas) {
        // drawSector, clearSector and clearCanvasForSectors all work on this one canvas, so wedges
        // from separate calls accumulate on it until cleared.
        mCanvasForSectors = canvas;
    }

    /**
     * setCanvasForTriangleMarker
     * @param canvas
     */
    public static void setCanvasForTriangleMarker(Canvas canvas) {
        // Stores the canvas drawTriangleMarker clears and redraws on each call.
        mCanvasForTriangleMarker = canvas;
    }

    /**
     * setCanvasForSectorHighlight
     * @param canvas
     */
    public static void setCanvasForSectorHighlight(Canvas canvas) {
        // Stores the canvas for drawSectorHighlight, which never clears it as a whole; single
        // outlines are drawn or erased in place.
        mCanvasForSectorHighlight = canvas;
    }

    /**
     * setCanvasForWindSpeedLabels
     * @param canvas
     */
    public static void setCanvasForWindSpeedLabels(Canvas canvas) {
        // Stores the canvas drawWindSpeedLabels clears and redraws with all three labels on each
        // call.
        mCanvasForWindSpeedLabels = canvas;
    }

    /**
     * setCanvasForEffWind
     * @param canvas
     */
    public static void setCanvasForEffWind(Canvas canvas) {
        // Shared by drawEffWind, which only adds outlines, and clearCanvasForEffWind, which wipes
        // them all.
        mCanvasForEffWind = canvas;
    }

    /**
     * setCanvasForCenterBlink
     * @param canvas
     */
    public static void setCanvasForCenterBlink(Canvas canvas) {
        // Stores the canvas drawCenterBlink paints its centre dot on, replacing the dot's pixels
        // each time.
        mCanvasForCenterBlink = canvas;
    }

    /**
     * drawWindRoseBar
     * 画风玫瑰的指示条
     */
    public static void drawWindRoseBar() {
        if (mCanvasForWindRoseBar == null) {
            return;
        }

        // Clearing the whole canvas first means each call leaves exactly one bar.
        mCanvasForWindRoseBar.drawColor(0, PorterDuff.Mode.CLEAR);

        RectF frame = new RectF();  // 画布范围
        frame.set(0f, 0f, mCanvasForWindRoseBar.getWidth(), mCanvasForWindRoseBar.getHeight());

        float size = Math.min(frame.right-frame.left, frame.bottom-frame.top);  // 指定画布范围内最小的那个边的长度
        float centerX = (frame.left+frame.right)/2f;    // 画布水平中心点
        float centerY = (frame.top+frame.bottom)/2f;    // 画布垂直中心点

        // The bar length equals the gap between the square's edge and the outer ring, one tenth of
        // the shorter side.
        float length = size/10f;

        mCanvasForWindRoseBar.save();

        // The two offsets cancel to centerY - size/2, the top of the centred square. Example on
        // 400x400: size 400 and length 40 move the origin to (200,0), and the line runs down to
        // y=40, where the outer ring of radius 160 begins.
        mCanvasForWindRoseBar.translate(centerX, centerY-(size/2f-length)-length);

        Path path = new Path();
        path.reset();
        path.moveTo(0f, 0f);
        path.lineTo(0f, length);
        path.close();

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Stroke width scales with the canvas: 4 px on a 400-px side.
        paint.setStrokeWidth(size/100f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#d4d4d4"));

        mCanvasForWindRoseBar.drawPath(path, paint);

        // Restoring drops the translation, so later drawing on this canvas starts from
        // untranslated coordinates.
        mCanvasForWindRoseBar.restore();
    }

    /**
     * drawWindRose
     * 画/擦除，风玫瑰的背景
     * 传参：
     *  Canvas canvas，将画布对象传入，在canvas上画/删除风玫瑰的背景
     */
    public static void drawWindRose(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // 擦除画布
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000); // 背景色为黑色

        RectF frame = new RectF();  // 画布范围
        frame.set(0f, 0f, canvas.getWidth(), canvas.getHeight());

        float size = Math.min(frame.right-frame.left, frame.bottom-frame.top);  // 指定画布范围内最小的那个边的长度
        float centerX = (frame.left+frame.right)/2f;    // 画布水平中心点
        float centerY = (frame.top+frame.bottom)/2f;    // 画布垂直中心点

        float space = size/10f; // 外环空隙值

        RectF rect = new RectF();
        Path path = new Path();

        // 画圆
        float radius = (size*1f)/2f;
        // Half the side minus the gap gives a disc radius of 0.4*size, the same outer limit the
        // sectors, grid and labels use; 160 px on a 400-px side.
        rect.set(centerX-radius+space, centerY-radius+space, centerX+radius-space, centerY+radius-space);
        path.addOval(rect, Path.Direction.CW);

        canvas.drawPath(path, paint);
    }
    /**
     * 画对应扇区的等级，入参分别为：
     *  level：  int    扇区等级，范围为[0,4]
     *  angle：  int    扇区对应角度
     *  percent：    float   百分比，范围为(0,100]
     *  colorMode：  int 风玫瑰显示模式
     */
    public static void drawSector(int level, int angle, float percent, int colorMode) {
        if (mCanvasForSectors == null) {
            return;
        }

        // 扇区高度
        if (level < 0 || level > 4) {
            // Only levels 0 to 4 exist, because level n ends at (n+1)/5 of the ring radius and
            // level 4 already reaches the outer ring.
            return;
        }

        // 百分比
        if (percent <= 0f || percent > 100f) {
            // Zero, negative or over-100 percentages draw nothing, so whatever this wedge held
            // before stays on the canvas.
            return;
        }

        // 百分比对应的颜色等级
        int colorIndex = 4;
        // Each colour step covers a 10-point band with its upper bound included: 10 gives 0, 10.5
        // gives 1, 35 gives 3 and 100 gives 9, matching the legend rows 0-10 through 90-100.
        if (percent <= 10f) {
            colorIndex = 0;
        } else if (percent <= 20f) {
            colorIndex = 1;
        } else if (percent <= 30f) {
            colorIndex = 2;
        } else if (percent <= 40f) {
            colorIndex = 3;
        } else if (percent <= 50f) {
            colorIndex = 4;
        } else if (percent <= 60f) {
            colorIndex = 5;
        } else if (percent <= 70f) {
            colorIndex = 6;
        } else if (percent <= 80f) {
            colorIndex = 7;
        } else if (percent <= 90f) {
            colorIndex = 8;
        } else {
            colorIndex = 9;
        }

        // 单色色表
        ArrayList<Integer> monoColorTable = new ArrayList<Integer>();
        // Both tables hold ten colours indexed by colorIndex 0 to 9, with the same entries in the
        // same order as drawWindRoseLegend's tables, so a wedge's colour matches its legend row.
        monoColorTable.add(Color.parseColor("#1c2e6e"));
        monoColorTable.add(Color.parseColor("#1c4285"));
        monoColorTable.add(Color.parseColor("#2e5299"));
        monoColorTable.add(Color.parseColor("#3862ad"));
        monoColorTable.add(Color.parseColor("#466ec0"));
        monoColorTable.add(Color.parseColor("#4c78ce"));
        monoColorTable.add(Color.parseColor("#5282dc"));
        monoColorTable.add(Color.parseColor("#5988e5"));
        monoColorTable.add(Color.parseColor("#66a2eb"));
        monoColorTable.add(Color.parseColor("#78aef0"));
        // 多色色表
        ArrayList<Integer> multiColorTable = new ArrayList<Integer>();
        multiColorTable.add(Color.parseColor("#282aa8"));
        multiColorTable.add(Color.parseColor("#6553af"));
        multiColorTable.add(Color.parseColor("#6a69f6"));
        multiColorTable.add(Color.parseColor("#2dae8e"));
        multiColorTable.add(Color.parseColor("#6ac565"));
        multiColorTable.add(Color.parseColor("#93d6e6"));
        multiColorTable.add(Color.parseColor("#ffe286"));
        multiColorTable.add(Color.parseColor("#fac51c"));
        multiColorTable.add(Color.parseColor("#ff9c76"));
        multiColorTable.add(Color.parseColor("#f86e34"));

//        画扇区的步骤：
//        1. 设置好画布范围 & 扇区位置
//        2. 对画布进行旋转
//        3、确定扇区起点坐标，并将其moveTo到画笔的起始点
//        4、确定后续两个点的坐标，并将其lineTo到画笔中
//        5、确定扇区对应的RectF，画弧，并将其lineTo到画布中
//        6、确定后续点的坐标，并将其lineto到画笔中
//        7、再次确定对应的RectF（RectF位置 ≠ 扇区坐标），画弧
//        8、调用画笔的close方法

        RectF rect = new RectF();
        // Same size, centre and 0.4*size outer radius as drawWindRose and drawWindRoseGrid, so a
        // wedge lines up with the rings when its canvas has the same dimensions.
        rect.set(0f, 0f, mCanvasForSectors.getWidth(), mCanvasForSectors.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;
        float space = size/10f;    // 外环空隙值

        // The wedge is built pointing straight up and the canvas is then rotated about the centre;
        // positive angles turn clockwise on screen because Canvas y grows downward, so 0 points up
        // and 90 points right. save/restore keeps that rotation from leaking into later calls.
        mCanvasForSectors.save();

        // 旋转画布
        mCanvasForSectors.rotate(angle, centerX, centerY);

        // 获取画笔
        Path path = new Path();
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.5f);
        // Any colour mode other than multi falls back to the mono table.
        paint.setColor(colorMode == MODE_COLOR_MULTI ? multiColorTable.get(colorIndex) : monoColorTable.get(colorIndex));

        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        // SRC replaces the pixels under the wedge, alpha included, so redrawing a wedge with a new
        // colour shows no trace of the old one.
        paint.setXfermode(porterDuffXfermode);


        float borderLimit = (size/2f)-space;    // 最外圈半径

        // 1.确定扇区起点坐标
        float startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        float startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.moveTo(startPointX, startPointY);

        // 2.确定后续点的坐标
        startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        path.lineTo(startPointX, startPointY);

        // 3.画第一个弧，注意：Arc中的RectF的宽高是圆的尺寸，不是扇区的；
        float radius = (borderLimit*(level/5f+0.2f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Android measures arc angles clockwise from the positive x axis, so 270 is straight up.
        // The outer arc runs from 262.5 to 277.5 degrees and begins at the point just reached, so
        // arcTo adds no joining segment.
        path.arcTo(rect, 270f-7.5f, 15f);

        // 4.画第二个弧
        startPointX = (float) (centerX+Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.lineTo(startPointX, startPointY);

        radius = (borderLimit*(level/5f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The negative sweep walks the inner edge back from 277.5 to 262.5 degrees, ending at the
        // starting corner. At level 0 the inner radius is 0, this arc collapses onto the centre,
        // and the wedge becomes a pie slice.
        path.arcTo(rect, 270f+7.5f, -15f);

        // 5.调用画笔的close方法
        path.close();

        // Filled with SRC, then the restore undoes the rotation.
        mCanvasForSectors.drawPath(path, paint);
        mCanvasForSectors.restore();
    }

    /**
     * drawWindRoseGrid
     * 画/擦除，风大小的网格
     */
    public static void drawWindRoseGrid(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // 擦除画布 - 为画布绘制空色填充
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        RectF rect = new RectF();
        rect.set(0f, 0f, canvas.getWidth(), canvas.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;

        float gridSpace = size/10f;    // 网格间隔距离
        // Line width is 1/500 of the side: 0.8 px on a 400-px canvas.
        float lineWidth = size/500f;
        int lineColor = Color.argb(255, 169, 169, 169);    // 网格線條顏色

        // 获取画笔
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeMiter(10.0f*lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);

        // 画外圈的网格线
        for (int i = 0, num = 24; i < num; i++) {
            // 24 spokes 15 degrees apart, each starting on the outer ring: even ones run to the
            // centre and odd ones stop at 0.2 of the radius, on the innermost ring. Example on 400
            // px: spokes start at y=40 and odd ones end at y=168, radius 32.
            canvas.drawLine(centerX, centerY+(-size/2.0f+gridSpace)*1.0f, centerX, (i%2==0) ? centerY : centerY+(-size/2.0f+gridSpace)*0.2f, paint);
            // The canvas is rotated 15 degrees per spoke without save/restore; after 24 turns the
            // total is 360 degrees, so the rings below are drawn in the original orientation.
            canvas.rotate(15f, centerX, centerY);
        }

        // 画圆环
        RectF r2 = new RectF();
        Path path2 = new Path();
        // Five rings at i/5 of the outer radius, 32, 64, 96, 128 and 160 px on a 400-px side, the
        // same radii that bound the wedge levels in drawSector.
        for(int i = 1, num = 5; i < num+1; i++){
            r2.set(
                    centerX+(((float)i/(float)num)*(-size/2f+gridSpace)),
                    centerY+(((float)i/(float)num)*(-size/2f+gridSpace)),
                    centerX+(((float)i/(float)num)*(+size/2f-gridSpace)),
                    centerY+(((float)i/(float)num)*(+size/2f-gridSpace))
            );
            path2.addOval(r2, Path.Direction.CW);
        }

        // All five ovals are stroked in a single drawPath call.
        canvas.drawPath(path2, paint);

        // 画中心的点
        r2.set(
                centerX-size/100f,
                centerY-size/100f,
                centerX+size/100f,
                centerY+size/100f
        );

        // reset drops the rings so only the centre dot, radius size/100, is drawn next;
        // FILL_AND_STROKE fills it and widens it by half the line width.
        path2.reset();
        path2.addOval(r2, Path.Direction.CW);

        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawPath(path2, paint);
    }

    /**
     * drawTriangleMarker
     * 画/擦除，红色三角形指示符
     */
    public static void drawTriangleMarker() {
        if (mCanvasForTriangleMarker == null) {
            return;
        }

        // 擦除画布 - 为画布绘制空色填充
        mCanvasForTriangleMarker.drawColor(0, PorterDuff.Mode.CLEAR);

        RectF rect = new RectF();
        rect.set(0f, 0f, mCanvasForTriangleMarker.getWidth(), mCanvasForTriangleMarker.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;
        // Triangle base width is 1/40 of the side: 10 px on a 400-px canvas.
        float triangleWidth = size/40f;

        mCanvasForTriangleMarker.save();

        // 1. 设置画布的初始位置
        mCanvasForTriangleMarker.translate(centerX-triangleWidth/2f, centerY-(size/2f-size/10f)-triangleWidth/2f);

        // 2. 画三角形
        Path path = new Path();
        path.reset();

        // After the translation above, the base runs from (0,0) to (triangleWidth,0) and the apex
        // sits triangleWidth higher. Example on 400 px: origin (195,35), base from x 195 to 205 at
        // y=35, apex (200,25), just above the outer ring at y=40.
        path.moveTo(0f, 0f);
        path.lineTo(triangleWidth/2f, -triangleWidth);
        path.lineTo(triangleWidth, 0f);
        path.close();

        // 3.画笔
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        mCanvasForTriangleMarker.drawPath(path, paint);

        mCanvasForTriangleMarker.restore();
    }

    /**
     * clearCanvasForSectors
     * 清空整个画布，用于初始化
     */
    public static void clearCanvasForSectors() {
        // Wipes every wedge at once, while clearSector removes a single one.
        if (mCanvasForSectors == null) {
            return;
        }

        // 擦除画布 - 为画布绘制空色填充
        mCanvasForSectors.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * clearSector
     * 清空单个扇区
     */
    public static void clearSector(int level, int angle) {
        if (mCanvasForSectors == null) {
            return;
        }

        // 扇区高度
        if (level < 0 || level > 4) {
            return;
        }

//        画扇区的步骤：
//        1. 设置好画布范围 & 扇区位置
//        2. 对画布进行旋转
//        3、确定扇区起点坐标，并将其moveTo到画笔的起始点
//        4、确定后续两个点的坐标，并将其lineTo到画笔中
//        5、确定扇区对应的RectF，画弧，并将其lineTo到画布中
//        6、确定后续点的坐标，并将其lineto到画笔中
//        7、再次确定对应的RectF（RectF位置 ≠ 扇区坐标），画弧
//        8、调用画笔的close方法

        RectF rect = new RectF();
        rect.set(0f, 0f, mCanvasForSectors.getWidth(), mCanvasForSectors.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;
        float space = size/10f;    // 外环空隙值

        mCanvasForSectors.save();

        // 旋转画布
        mCanvasForSectors.rotate(angle, centerX, centerY);

        // 获取画笔
        Path path = new Path();
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // FILL_AND_STROKE with a 1.5 px stroke widens the cleared area by 0.75 px past the outline
        // that drawSector fills.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.TRANSPARENT);

        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        // Transparent paint under SRC writes zero alpha over the wedge rather than drawing
        // nothing, which is what erases it; pixels outside this wedge keep their colour.
        paint.setXfermode(porterDuffXfermode);


        // Unlike drawSector there is no percent test here; the geometry below must stay identical
        // to drawSector's for the erase to cover the same wedge.
        float borderLimit = (size/2f)-space;

        // 1.确定扇区起点坐标
        float startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        float startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.moveTo(startPointX, startPointY);

        // 2.确定后续点的坐标
        startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        path.lineTo(startPointX, startPointY);

        // 3.画第一个弧，注意：Arc中的RectF的宽高是圆的尺寸，不是扇区的；
        float radius = (borderLimit*(level/5f+0.2f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(rect, 270f-7.5f, 15f);

        // 4.画第二个弧
        startPointX = (float) (centerX+Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.lineTo(startPointX, startPointY);

        radius = (borderLimit*(level/5f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(rect, 270f+7.5f, -15f);

        // 5.调用画笔的close方法
        path.close();

        // 6.实际进行画
        mCanvasForSectors.drawPath(path, paint);
        mCanvasForSectors.restore();
    }

    /**
     * drawWindSpeedLabels
     * 风速卡显示
     */
    public static void drawWindSpeedLabels(String left, String middle, String right) {
        if (mCanvasForWindSpeedLabels == null) {
            return;
        }

        // 擦除画布 - 为画布绘制空色填充
        mCanvasForWindSpeedLabels.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint basePaint = new Paint();  // 用于背景色
        int lineColor = Color.argb(255, 169, 169, 169);

        RectF rect = new RectF();
        rect.set(0f, 0f, mCanvasForWindSpeedLabels.getWidth(), mCanvasForWindSpeedLabels.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;

        float space = size/10f;     // 外圈空出来的位置
        float markup = size/2f-space;   // 最外圈半径

        float cornerRadius = size/100f;  // 圆角半径
        // Border width is 1/600 of the side.
        float lineWidth = size/600f;

        mCanvasForWindSpeedLabels.save();
        // Each label is drawn inside its own layer composited at alpha 153 (60% of 255), so box,
        // border and text fade together. The plain save on the line above is matched by the final
        // restore.
        mCanvasForWindSpeedLabels.saveLayerAlpha(null, (int)(255*(60f/100.0f)), Canvas.ALL_SAVE_FLAG);

        // 字号
        float markupFontSize = (size/350.0f)*10.0f;

        TextPaint rect2TextPaint = CacheForWindRose.rectangle2TextPaint;
        // The shared TextPaint is reset first so settings left by an earlier call do not carry
        // over. Font size is size/35, about 11.4 px on a 400-px side. left, middle and right must
        // be non-null, since their length() is read.
        rect2TextPaint.reset();
        rect2TextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rect2TextPaint.setColor(Color.WHITE);
        rect2TextPaint.setTextSize(markupFontSize);

        Rect rectangle2TextTextBounds = new Rect();
        rect2TextPaint.getTextBounds(left, 0, left.length(), rectangle2TextTextBounds);
        float rectangle2TextTextHeight = rectangle2TextTextBounds.height();
        float rectangle2TextTextWidth = rect2TextPaint.measureText(left);
        // Padding is one fifth of the smaller of text height and width; an empty label gives zero
        // bounds, zero padding and a zero-size box.
        float rectangle2PlaceholderPadding = Math.min(rectangle2TextTextHeight, rectangle2TextTextWidth)/5.0f;
        RectF rect2Rect = CacheForWindRose.rectangle2Rect;
        // The box is centred horizontally, with its centre 0.4 of the outer radius above the
        // middle: y=136 on a 400-px canvas, near the second ring at radius 64.
        rect2Rect.set(
                centerX-rectangle2TextTextWidth/2.0f-rectangle2PlaceholderPadding,
                centerY-markup*0.4f-rectangle2TextTextHeight/2.0f-rectangle2PlaceholderPadding,
                centerX+rectangle2TextTextWidth/2.0f+rectangle2PlaceholderPadding,
                centerY-markup*0.4f+rectangle2TextTextHeight/2.0f+rectangle2PlaceholderPadding
        );

        // The layout is requested at the box width truncated to int, with centred alignment, so
        // the text sits in the middle of the box horizontally.
        StaticLayout rectangle2StaticLayout = CacheForWindRose.rectangle2StaticLayout.get((int)(rect2Rect.width()), Layout.Alignment.ALIGN_CENTER, left, rect2TextPaint);
        Path rect2Path = CacheForWindRose.rectangle2Path;
        rect2Path.reset();
        rect2Path.addRoundRect(rect2Rect, cornerRadius, cornerRadius, Path.Direction.CW);

        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(Color.BLACK);
        // The opaque black fill behind the text is only 60% opaque once the layer is composited.
        mCanvasForWindSpeedLabels.drawPath(rect2Path, basePaint);

        // 画边框，边框内不填充
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStrokeWidth(lineWidth);
        basePaint.setStrokeMiter(10.0f*lineWidth);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(lineColor);

        mCanvasForWindSpeedLabels.save();
        mCanvasForWindSpeedLabels.drawPath(rect2Path, basePaint);
        mCanvasForWindSpeedLabels.restore();

        // 填入文本
        mCanvasForWindSpeedLabels.save();
        mCanvasForWindSpeedLabels.clipRect(rect2Rect);
        // Clipping keeps the layout inside the box, and the translation puts the layout's top
        // where its height is centred vertically in the box.
        mCanvasForWindSpeedLabels.translate(rect2Rect.left, rect2Rect.top+(rect2Rect.height()-rectangle2StaticLayout.getHeight())/2.0f);
        rectangle2StaticLayout.draw(mCanvasForWindSpeedLabels);
        mCanvasForWindSpeedLabels.restore();

        mCanvasForWindSpeedLabels.restore();    // 结束半透明图层


        // Middle label: same steps, with its box centred 0.6 of the outer radius above the middle,
        // y=104 on 400 px, near the third ring at 96.
        mCanvasForWindSpeedLabels.saveLayerAlpha(null, (int)(255*(60f/100.0f)), Canvas.ALL_SAVE_FLAG);
        TextPaint rectangle3TextPaint = CacheForWindRose.rectangle3TextPaint;
        rectangle3TextPaint.reset();
        rectangle3TextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rectangle3TextPaint.setColor(Color.WHITE);
        rectangle3TextPaint.setTextSize(markupFontSize);

        Rect rectangle3TextTextBounds = new Rect();
        rectangle3TextPaint.getTextBounds(middle, 0, middle.length(), rectangle3TextTextBounds);
        float rectangle3TextTextHeight = rectangle3TextTextBounds.height();
        float rectangle3TextTextWidth = rectangle3TextPaint.measureText(middle);
        float rectangle3PlaceholderPadding = Math.min(rectangle3TextTextHeight, rectangle3TextTextWidth)/5.0f;
        RectF rectangle3Rect = CacheForWindRose.rectangle3Rect;
        rectangle3Rect.set(
                centerX-rectangle3TextTextWidth/2.0f-rectangle3PlaceholderPadding,
                centerY-markup*0.6f-rectangle3TextTextHeight/2.0f-rectangle3PlaceholderPadding,
                centerX+rectangle3TextTextWidth/2.0f+rectangle3PlaceholderPadding,
                centerY-markup*0.6f+rectangle3TextTextHeight/2.0f+rectangle3PlaceholderPadding
        );

        StaticLayout rectangle3StaticLayout = CacheForWindRose.rectangle3StaticLayout.get((int)(rectangle3Rect.width()), Layout.Alignment.ALIGN_CENTER, middle, rectangle3TextPaint);
        Path rectangle3Path =  CacheForWindRose.rectangle3Path;
        rectangle3Path.reset();
        rectangle3Path.addRoundRect(rectangle3Rect, cornerRadius, cornerRadius, Path.Direction.CW);

        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(Color.BLACK);
        mCanvasForWindSpeedLabels.drawPath(rectangle3Path, basePaint);

        // 画边框，边框内不填充
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStrokeWidth(lineWidth);
        basePaint.setStrokeMiter(10.0f*lineWidth);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(lineColor);

        mCanvasForWindSpeedLabels.save();
        mCanvasForWindSpeedLabels.drawPath(rectangle3Path, basePaint);
        mCanvasForWindSpeedLabels.restore();


        // 填入文本
        mCanvasForWindSpeedLabels.save();
        mCanvasForWindSpeedLabels.clipRect(rectangle3Rect);
        mCanvasForWindSpeedLabels.translate(rectangle3Rect.left, rectangle3Rect.top+(rectangle3Rect.height()-rectangle3StaticLayout.getHeight())/2.0f);
        rectangle3StaticLayout.draw(mCanvasForWindSpeedLabels);
        mCanvasForWindSpeedLabels.restore();

        mCanvasForWindSpeedLabels.restore();    // 结束半透明图层

        // Right label: this alpha expression also evaluates to 153, and the box centre sits 0.8 of
        // the outer radius up, y=72 on 400 px, near the fourth ring at 128.
        mCanvasForWindSpeedLabels.saveLayerAlpha(null,(int)(255*(float)(60f/100.0*1.0f)), Canvas.ALL_SAVE_FLAG);
        TextPaint rectangle4TextPaint = CacheForWindRose.rectangle4TextPaint;
        rectangle4TextPaint.reset();
        rectangle4TextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rectangle4TextPaint.setColor(Color.WHITE);
        rectangle4TextPaint.setTextSize(markupFontSize);

        Rect rectangle4TextTextBounds = new Rect();
        rectangle4TextPaint.getTextBounds(right, 0, right.length(), rectangle4TextTextBounds);
        float rectangle4TextTextHeight = rectangle4TextTextBounds.height();
        float rectangle4TextTextWidth = rectangle4TextPaint.measureText(right);
        float rectangle4PlaceholderPadding = Math.min(rectangle4TextTextHeight, rectangle4TextTextWidth)/5.0f;
        RectF rectangle4Rect = CacheForWindRose.rectangle4Rect;
        rectangle4Rect.set(
                centerX-rectangle4TextTextWidth/2.0f-rectangle4PlaceholderPadding,
                centerY-markup*0.8f-rectangle4TextTextHeight/2.0f-rectangle4PlaceholderPadding,
                centerX+rectangle4TextTextWidth/2.0f+rectangle4PlaceholderPadding,
                centerY-markup*0.8f+rectangle4TextTextHeight/2.0f+rectangle4PlaceholderPadding
        );

        StaticLayout rectangle4StaticLayout = CacheForWindRose.rectangle4StaticLayout.get((int)(rectangle4Rect.width()), Layout.Alignment.ALIGN_CENTER, right, rectangle4TextPaint);
        Path rectangle4Path = CacheForWindRose.rectangle4Path;
        rectangle4Path.reset();
        rectangle4Path.addRoundRect(rectangle4Rect, cornerRadius, cornerRadius, Path.Direction.CW);

        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(Color.BLACK);
        mCanvasForWindSpeedLabels.drawPath(rectangle4Path, basePaint);

        // 画边框，边框内不填充
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStrokeWidth(lineWidth);
        basePaint.setStrokeMiter(10.0f*lineWidth);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(lineColor);

        mCanvasForWindSpeedLabels.save();
        mCanvasForWindSpeedLabels.drawPath(rectangle4Path, basePaint);
        mCanvasForWindSpeedLabels.restore();

        // 填入文本
        mCanvasForWindSpeedLabels.save();
        mCanvasForWindSpeedLabels.clipRect(rectangle4Rect);
        mCanvasForWindSpeedLabels.translate(rectangle4Rect.left, rectangle4Rect.top+(rectangle4Rect.height()-rectangle4StaticLayout.getHeight())/2.0f);
        rectangle4StaticLayout.draw(mCanvasForWindSpeedLabels);
        mCanvasForWindSpeedLabels.restore();

        mCanvasForWindSpeedLabels.restore();    // 结束半透明图层

        // Matches the save before the first layer, returning the canvas to its state on entry.
        mCanvasForWindSpeedLabels.restore();
    }

    /**
     * drawEffWind
     * 画一个扇区对应的有效风
     *
     *     @param
     *            level   int 0~4 对应0.2-1的长度
     *     @param
     *            angle   int 0~359
     */
    static void drawEffWind(int level, int angle) {
        if (mCanvasForEffWind == null) {
            return;
        }

        // Only the angle is range-checked; level goes straight into level/5, so callers keep it in
        // 0 to 4 for the outline to stay inside the rings.
        if (angle < 0 || angle > 359) {
            return;
        }

        RectF rect = new RectF();
        rect.set(0f, 0f, mCanvasForEffWind.getWidth(), mCanvasForEffWind.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;

        float space = size/10f;    // 外环空隙值
        // Outline width is 1/250 of the side: 1.6 px on a 400-px canvas.
        float lineWidth = size/250f;

        // This canvas is not cleared here, so outlines from successive calls accumulate until
        // clearCanvasForEffWind runs.
        mCanvasForEffWind.save();

        // 旋转画布
        mCanvasForEffWind.rotate(angle, centerX, centerY);

        // 获取画笔
        Path path = new Path();

        float borderLimit = (size/2f)-space;    // 最外圈半径

        // 1.确定第一个点
        float startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        float startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.moveTo(startPointX, startPointY);

        // 2.确定后续点的坐标
        startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        path.lineTo(startPointX, startPointY);

        // 3.画第一个弧，注意：Arc中的RectF的宽高是圆的尺寸，不是扇区的；
        float radius = (borderLimit*(level/5f+0.2f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(rect, 270f-7.5f, 15f);

        // 4.画第二个弧
        startPointX = (float) (centerX+Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.lineTo(startPointX, startPointY);

        radius = (borderLimit*(level/5f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(rect, 270f+7.5f, -15f);

        // 5.调用画笔的close方法
        path.close();

        // 6.实际进行画

        Paint paint = CacheForWindRose.paint;
        // The cached Paint is shared between calls, so reset clears any state left from the
        // previous one before it is configured.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.RED);
        // Drawn with the default blend mode, unlike the SRC wedges, so the red outline composites
        // over whatever this canvas already holds.
        mCanvasForEffWind.drawPath(path, paint);
        mCanvasForEffWind.restore();
    }

    /**
     * drawSectorHighlight
     * 画/擦除，一个扇区对应的高亮轮廓
     *
     *     @param
     *           isErase     boolean 画/擦除
     *     @param
     *           level   int 0~4 对应0.2-1的长度
     *     @param
     *           angle   int 0~359
     */
    static void drawSectorHighlight(boolean isErase, int level, int angle) {
        if (mCanvasForSectorHighlight == null) {
            return;
        }

        // Neither level nor angle is range-checked here; the wedge path is built exactly as in
        // drawSector so the outline traces that wedge's edge.
        RectF rect = new RectF();
        rect.set(0f, 0f, mCanvasForSectorHighlight.getWidth(), mCanvasForSectorHighlight.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;
        float gridSpace = size/10f;    // 网格间隔距离

        // Outline width is 1/250 of the side: 1.6 px on a 400-px canvas.
        float lineWidth = size/250f;
        int lineColor = Color.parseColor("#00bfff");

        mCanvasForSectorHighlight.save();

        // 旋转画布
        mCanvasForSectorHighlight.rotate(angle, centerX, centerY);

        // 获取画笔
        Path path = new Path();

        float borderLimit = (size/2f)-gridSpace;    // 最外圈半径

        // 1.确定扇区起点坐标
        float startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        float startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.moveTo(startPointX, startPointY);

        // 2.确定后续点的坐标
        startPointX = (float) (centerX-Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f+0.2f)));
        path.lineTo(startPointX, startPointY);

        // 3.画第一个弧，注意：Arc中的RectF的宽高是圆的尺寸，不是扇区的；
        float radius = (borderLimit*(level/5f+0.2f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(rect, 270f-7.5f, 15f);

        // 4.画第二个弧
        startPointX = (float) (centerX+Math.sin(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        startPointY = (float) (centerY-Math.cos(Math.toRadians(7.5))*(borderLimit*(level/5f)));
        path.lineTo(startPointX, startPointY);

        radius = (borderLimit*(level/5f));
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(rect, 270f+7.5f, -15f);

        // 5.调用画笔的close方法
        path.close();

        // 6.实际进行画
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(isErase ? lineWidth*1.5f : lineWidth);

        // Erasing strokes 1.5 times wider (2.4 px against 1.6 px on 400 px) in transparent under
        // SRC, so the cleared band covers the full width of the earlier highlight.
        paint.setColor(isErase ? Color.TRANSPARENT : lineColor);

        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint.setXfermode(porterDuffXfermode);

        mCanvasForSectorHighlight.drawPath(path, paint);
        mCanvasForSectorHighlight.restore();
    }

    /**
     * clearCanvasForEffWind
     * 清空整个画布，用于初始化
     */
    public static void clearCanvasForEffWind() {
        if (mCanvasForEffWind == null) {
            return;
        }

        // 擦除画布 - 为画布绘制空色填充
        mCanvasForEffWind.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * drawCenterBlink
     * 画中心闪烁点：highlight为true时为高亮色，否则为灰色
     *
     */
    public static void drawCenterBlink(boolean highlight) {
        if (mCanvasForCenterBlink == null) {
            return;
        }

        // The canvas is not cleared first; the dot is simply overpainted, and save/restore bracket
        // a drawing that applies no transform.
        mCanvasForCenterBlink.save();

        int lineColor = Color.argb(255, 169, 169, 169);
        int lineColor2 = Color.parseColor("#00bfff");

        RectF rect = new RectF();
        rect.set(0f, 0f, mCanvasForCenterBlink.getWidth(), mCanvasForCenterBlink.getHeight());

        float size = Math.min(rect.right-rect.left, rect.bottom-rect.top);
        float centerX = (rect.left+rect.right)/2f;
        float centerY = (rect.top+rect.bottom)/2f;

        RectF r3 = new RectF();
        Path path3 = new Path();
        // Dot radius is size/100, the same as the centre dot in drawWindRoseGrid: 4 px on a 400-px
        // side.
        r3.set(
                centerX-size/100f,
                centerY-size/100f,
                centerX+size/100f,
                centerY+size/100f
        );

        path3.addOval(r3, Path.Direction.CW);

        Paint paint = new Paint();
        paint.setStrokeWidth(0.1f);
        paint.setStrokeMiter(10.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor((highlight) ? lineColor2 : lineColor);

        // SRC makes each call replace the dot's pixels completely, so switching between the two
        // colours leaves no blended remnant.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint.setXfermode(porterDuffXfermode);

        mCanvasForCenterBlink.drawPath(path3, paint);
        mCanvasForCenterBlink.restore();
    }

    /**
     * Clears the canvas, scales a 215x158 design frame into target with AspectFill, then draws a
     * "%" header and ten rows, each a bordered colour swatch with its percentage band. target must
     * be non-null, because its left and top are read after the fit.
     */
    public static void drawWindRoseLegend(Canvas canvas, RectF target, int modeColor) {
        Paint paint = new Paint();  // 各种画图画笔
        TextPaint textPaint = new TextPaint();  // 字体画笔
        int fontColor = Color.parseColor("#888888");

        ArrayList<Integer> colorMonoTable = new ArrayList<Integer>();    // 单色色表
        {
            colorMonoTable.add(Color.parseColor("#1c2e6e"));
            colorMonoTable.add(Color.parseColor("#1c4285"));
            colorMonoTable.add(Color.parseColor("#2e5299"));
            colorMonoTable.add(Color.parseColor("#3862ad"));
            colorMonoTable.add(Color.parseColor("#466ec0"));
            colorMonoTable.add(Color.parseColor("#4c78ce"));
            colorMonoTable.add(Color.parseColor("#5282dc"));
            colorMonoTable.add(Color.parseColor("#5988e5"));
            colorMonoTable.add(Color.parseColor("#66a2eb"));
            colorMonoTable.add(Color.parseColor("#78aef0"));
        }

        ArrayList<Integer> colorMultiTable = new ArrayList<Integer>();   // 多色色表
        {
            colorMultiTable.add(Color.parseColor("#282aa8"));
            colorMultiTable.add(Color.parseColor("#6553af"));
            colorMultiTable.add(Color.parseColor("#6a69f6"));
            colorMultiTable.add(Color.parseColor("#2dae8e"));
            colorMultiTable.add(Color.parseColor("#6ac565"));
            colorMultiTable.add(Color.parseColor("#93d6e6"));
            colorMultiTable.add(Color.parseColor("#ffe286"));
            colorMultiTable.add(Color.parseColor("#fac51c"));
            colorMultiTable.add(Color.parseColor("#ff9c76"));
            colorMultiTable.add(Color.parseColor("#f86e34"));
        }

        canvas.drawColor(0, PorterDuff.Mode.CLEAR);


        canvas.save();

        // 0. 缩放到目标区域
        RectF resizedFrame = CacheForElements.resizedFrame;
        RectF originalFrame = CacheForElements.originalFrame;

        // The fitted result is written into the cached resizedFrame, overwriting its value from
        // any earlier call.
        resizingBehaviorApply(ResizingBehavior.AspectFill, originalFrame, target, resizedFrame );
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // With AspectFill the two scale factors are equal, the fit ratio times 2.3. Example:
        // target (0,0,430,158) gives ratio 2, resizedFrame (0,-79,430,237) and a scale of 4.6 in
        // both directions.
        canvas.scale(resizedFrame.width()*2.3f/215.0f, resizedFrame.height()*2.3f/158.0f);

        // This offset is applied after scaling, so it is in design units and target.left and
        // target.top are scaled as well; in the example, 20 units become 92 px.
        canvas.translate(target.left+20f, target.top+5f);

        // An 11x11-unit border square and a 9x9 fill inset by 1 unit, leaving a 1-unit frame in
        // the font colour.
        RectF borderRect = new RectF(0f, 0f, 11f, 11f);
        RectF fillRect = new RectF(1f, 1f, 10f, 10f);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // 1. 画刻度头
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(12f);
        textPaint.setColor(Color.parseColor("#888888"));

        // The header is drawn at baseline 7.5 units, above the first row.
        canvas.drawText("%", 20f, 7.5f, textPaint);

        // 2. 画刻度行
        boolean isMulti = modeColor == MODE_COLOR_MULTI;
        // Rows are stepped 14 units apart, 3 more than the swatch height.
        int offsetY = 14;

        for (int i = 0; i < 10; i++) {
            // Translations accumulate without restore, so row i sits 14*(i+1) units below the
            // header origin; the final restore undoes all of them together with the scale.
            canvas.translate(0f, offsetY);

            // 画边框
            paint.setColor(fontColor);
            canvas.drawRect(borderRect, paint);

            // 填充矩形内部
            paint.setColor(isMulti ? colorMultiTable.get(i) : colorMonoTable.get(i));
            // Row i uses colour index i from the same tables as drawSector, and its label reads
            // 10i-(10i+10). Row 3, for example, shows 30-40, the band drawSector maps to index 3.
            canvas.drawRect(fillRect, paint);

            // 画文本
            canvas.drawText(""+(10*i)+""+"-"+""+(10*i+10)+"", 14f, 10f, textPaint);
        }

        canvas.restore();
    }


    /**
     * Each field is reassigned only by its setter; each draw or clear method without a canvas
     * parameter checks its own field for null before drawing.
     */
    private static Canvas        mCanvasForWindRoseBar;         // 画布 - 用于存放画风玫瑰指示条
    private static Canvas        mCanvasForSectors;          // 画布 - 用于存放画所有的扇区
    private static Canvas        mCanvasForTriangleMarker;   // 画布 - 用于存放画红色三角标记
    private static Canvas        mCanvasForSectorHighlight;  // 画布 - 用于存放画扇区的轮廓
    private static Canvas        mCanvasForWindSpeedLabels;  // 画布 - 用于存放画风速卡显示的数值
    private static Canvas        mCanvasForEffWind;          // 画布 - 用于存放画各等级扇区对应的有效风等级
    private static Canvas        mCanvasForCenterBlink;      // 画布 - 用于存放画风玫瑰中心闪烁点

    /**
     * Holds the legend's 215x158 design frame, the AspectFill source, and the RectF that receives
     * the fitted result on each call.
     */
    private static class CacheForElements {
        private static RectF originalFrame = new RectF(0, 0, 215, 158);
        private static RectF resizedFrame = new RectF();
    }

    /**
     * Mutable drawing objects kept across calls. drawEffWind resets paint, and drawWindSpeedLabels
     * uses the rectangle2, rectangle3 and rectangle4 groups for its left, middle and right labels.
     * Contents persist between calls, so each user resets or overwrites them before drawing.
     */
    private static class CacheForWindRose {
        private static Paint paint = new Paint();

        private static RectF section1Rect = new RectF();
        private static Path section1Path = new Path();
        private static RectF section2Rect = new RectF();
        private static Path section2Path = new Path();
        private static RectF section3Rect = new RectF();
        private static Path section3Path = new Path();
        private static RectF section4Rect = new RectF();
        private static Path section4Path = new Path();
        private static RectF section5Rect = new RectF();
        private static Path section5Path = new Path();
        private static RectF oval6Rect = new RectF();
        private static Path oval6Path = new Path();

        private static RectF oval5Rect = new RectF();
        private static Path oval5Path = new Path();
        private static RectF oval4Rect = new RectF();
        private static Path oval4Path = new Path();
        private static RectF oval3Rect = new RectF();
        private static Path oval3Path = new Path();
        private static RectF oval2Rect = new RectF();
        private static Path oval2Path = new Path();
        private static RectF oval1Rect = new RectF();
        private static Path oval1Path = new Path();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();
        private static RectF bezier7Rect = new RectF();
        private static Path bezier7Path = new Path();
        private static RectF bezier8Rect = new RectF();
        private static Path bezier8Path = new Path();
        private static RectF bezier9Rect = new RectF();
        private static Path bezier9Path = new Path();
        private static RectF bezier10Rect = new RectF();
        private static Path bezier10Path = new Path();
        private static RectF bezier11Rect = new RectF();
        private static Path bezier11Path = new Path();

        private static RectF bezier12Rect = new RectF();
        private static Path bezier12Path = new Path();
        /**
         * Box, outline path, text paint and layout source for the left label in
         * drawWindSpeedLabels.
         */
        private static RectF rectangle2Rect = new RectF();
        private static Path rectangle2Path = new Path();
        private static TextPaint rectangle2TextPaint = new TextPaint();
        private static PaintCodeStaticLayout rectangle2StaticLayout = new PaintCodeStaticLayout();
        /**
         * Box, outline path, text paint and layout source for the middle label.
         */
        private static RectF rectangle3Rect = new RectF();
        private static Path rectangle3Path = new Path();
        private static TextPaint rectangle3TextPaint = new TextPaint();
        private static PaintCodeStaticLayout rectangle3StaticLayout = new PaintCodeStaticLayout();

        /**
         * Box, outline path, text paint and layout source for the right label.
         */
        private static RectF rectangle4Rect = new RectF();
        private static Path rectangle4Path = new Path();
        private static TextPaint rectangle4TextPaint = new TextPaint();
        private static PaintCodeStaticLayout rectangle4StaticLayout = new PaintCodeStaticLayout();
        private static RectF rectangle5Rect = new RectF();
        private static Path rectangle5Path = new Path();
        private static TextPaint rectangle5TextPaint = new TextPaint();
        private static PaintCodeStaticLayout rectangle5StaticLayout = new PaintCodeStaticLayout();
        private static RectF textRect = new RectF();
        private static TextPaint textTextPaint = new TextPaint();
        private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
        private static RectF text2Rect = new RectF();
        private static TextPaint text2TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text2StaticLayout = new PaintCodeStaticLayout();
        private static RectF text3Rect = new RectF();
        private static TextPaint text3TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text3StaticLayout = new PaintCodeStaticLayout();

        private static RectF text4Rect = new RectF();
        private static TextPaint text4TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text4StaticLayout = new PaintCodeStaticLayout();
        private static RectF text6Rect = new RectF();
        private static TextPaint text6TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text6StaticLayout = new PaintCodeStaticLayout();
        private static RectF text8Rect = new RectF();
        private static TextPaint text8TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text8StaticLayout = new PaintCodeStaticLayout();
        private static RectF text11Rect = new RectF();
        private static TextPaint text11TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text11StaticLayout = new PaintCodeStaticLayout();
        private static RectF text13Rect = new RectF();
        private static TextPaint text13TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text13StaticLayout = new PaintCodeStaticLayout();

        private static RectF text16Rect = new RectF();
        private static TextPaint text16TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text16StaticLayout = new PaintCodeStaticLayout();
        private static RectF text18Rect = new RectF();
        private static TextPaint text18TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text18StaticLayout = new PaintCodeStaticLayout();
        private static RectF text21Rect = new RectF();
        private static TextPaint text21TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text21StaticLayout = new PaintCodeStaticLayout();
        private static RectF text23Rect = new RectF();
        private static TextPaint text23TextPaint = new TextPaint();
        private static PaintCodeStaticLayout text23StaticLayout = new PaintCodeStaticLayout();

    }
}
