// Stand-in for MPAndroidChart's LineChart (not served here): a plain View that draws each
// LineDataSet as a line (a set of one entry as a circle with its value label) between the
// minimum and maximum of its axis, with grid lines and the labels the axes' formatters give.
// There are no touch gestures: the drag, scale, zoom and highlight switches are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    /**
     * The description is kept but never drawn, whereas the library's chart draws its text in the
     * lower right corner when it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final DecimalFormat defaultFormat = new DecimalFormat("#0.0");

    // setData and notifyDataSetChanged may come from a worker thread; onDraw reads on the UI one.
    private volatile LineData data;
    private volatile Bounds bounds;
    private volatile boolean drawGridBackground = true;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** No gestures in this stand-in. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** No gestures in this stand-in. */
    public void setDragEnabled(boolean enabled) {
    }

    /** No gestures in this stand-in. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** No gestures in this stand-in. */
    public void setPinchZoom(boolean enabled) {
    }

    /** No highlighting in this stand-in. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Without a fixed axis range the axis always follows the data's minimum and maximum, and all
     * data is always in view, so both settings give the same picture here.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /** Whether the chart area gets a light grey fill. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        bounds = Bounds.of(data);
    }

    /** Recomputes the data's extent, for data sets changed after setData. */
    public void notifyDataSetChanged() {
        bounds = Bounds.of(data);
    }

    // ------------------------------------------------------------------------------------------
    // Drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(300 * d), widthMeasureSpec),
                resolveSize(Math.round(200 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float d = getResources().getDisplayMetrics().density;
        final LineData currentData = data;
        Bounds b = bounds;
        if (b == null) b = Bounds.of(currentData);

        // The chart area, leaving room for labels drawn outside it.
        float pad = 12 * d;
        content.set(pad, pad, getWidth() - pad, getHeight() - pad);
        if (xAxis.isEnabled() && xAxis.getPosition() == null) {
            content.bottom -= textHeight(xAxis, d) + 4 * d;
        }
        if (legend.isEnabled()) {
            content.bottom -= textHeight(legend, d) + 4 * d;
        }
        if (axisLeft.isEnabled() && axisLeft.getLabelPosition() == null) {
            content.left += 40 * d;
        }
        if (axisRight.isEnabled() && axisRight.getLabelPosition() == null) {
            content.right -= 40 * d;
        }
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }

        if (b.empty) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12 * d);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", content.centerX(), content.centerY(), textPaint);
            return;
        }

        float[] xRange = range(xAxis, b.xMin, b.xMax, 0.5f);
        // The y range is the data's exact extent; unlike the library's YAxis, no top or bottom
        // space percentage is added around the values.
        float[] leftRange = range(axisLeft, b.leftMin, b.leftMax, 1f);
        float[] rightRange = range(axisRight, b.rightMin, b.rightMax, 1f);

        drawYAxis(canvas, axisLeft, leftRange, d);
        drawYAxis(canvas, axisRight, rightRange, d);
        drawXAxis(canvas, xRange, d);

        // The data, clipped to the chart area.
        List<ILineDataSet> sets = currentData.getDataSets();
        canvas.save();
        canvas.clipRect(content.left - 6 * d, content.top - 6 * d, content.right + 6 * d, content.bottom + 6 * d);
        for (int i = 0; i < sets.size(); i++) {
            if (!(sets.get(i) instanceof LineDataSet)) continue;
            LineDataSet set = (LineDataSet) sets.get(i);
            float[] yRange = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            drawDataSet(canvas, set, i, xRange, yRange, d);
        }
        canvas.restore();

        if (legend.isEnabled()) drawLegend(canvas, sets, d);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, float[] xRange, float[] yRange, float d) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;

        // Each set is drawn as straight segments of a fixed width, so the set's mode (such as
        // cubic or stepped), line width and fill, which the library applies, have no effect here.
        if (entries.size() > 1) {
            path.reset();
            for (int k = 0; k < entries.size(); k++) {
                Entry e = entries.get(k);
                float px = mapX(e.getX(), xRange);
                float py = mapY(e.getY(), yRange);
                if (k == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            linePaint.setPathEffect(null);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(1.5f * d);
            canvas.drawPath(path, linePaint);
        }

        for (Entry e : entries) {
            float px = mapX(e.getX(), xRange);
            float py = mapY(e.getY(), yRange);
            if (set.isDrawCirclesEnabled()) {
                fillPaint.setColor(set.getCircleColor());
                // Circles are solid dots of a fixed radius, without the hole and set radius the
                // library's LineDataSet draws by default.
                canvas.drawCircle(px, py, 4 * d, fillPaint);
            }
            if (set.isDrawValuesEnabled()) {
                IValueFormatter f = set.getValueFormatter();
                String text = f != null ? f.getFormattedValue(e.getY(), e, index, viewPortHandler)
                        : defaultFormat.format(e.getY());
                if (text != null && !text.isEmpty()) {
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextSize(set.getValueTextSize() * d);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, px, py - 7 * d, textPaint);
                }
            }
        }
    }

    private void drawXAxis(Canvas canvas, float[] r, float d) {
        if (!xAxis.isEnabled()) return;
        boolean topInside = xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        setTextPaint(xAxis, d);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // As many labels as fit side by side, judged by the width of a label from mid-range.
        String sample = label(xAxis, (r[0] + r[1]) / 2);
        float labelWidth = Math.max(textPaint.measureText(sample == null || sample.isEmpty() ? "00:00" : sample), 10 * d);
        int maxLabels = Math.max(2, (int) (content.width() / (labelWidth * 1.5f)));
        float step = step(r[1] - r[0], maxLabels, xAxis.getGranularity());

        setGridPaint(xAxis, d);
        float baseline = topInside ? content.top + textHeight(xAxis, d) + 2 * d
                : content.bottom + textHeight(xAxis, d) + 2 * d;
        double first = Math.ceil(r[0] / step) * step;
        for (int i = 0; i < 1000; i++) {
            float v = (float) (first + i * step);
            if (v > r[1] + step * 1e-3f) break;
            float px = mapX(v, r);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            }
            float labelValue = xAxis.isCenterAxisLabelsEnabled() ? v + step / 2 : v;
            if (labelValue > r[1]) continue;
            String text = label(xAxis, labelValue);
            if (text != null && !text.isEmpty()) {
                canvas.drawText(text, mapX(labelValue, r), baseline, textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setPathEffect(null);
            float y = topInside ? content.top : content.bottom;
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] r, float d) {
        if (!axis.isEnabled()) return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        float th = textHeight(axis, d);
        int maxLabels = Math.max(2, Math.min(8, (int) (content.height() / (th * 2.5f))));
        float step = step(r[1] - r[0], maxLabels, axis.getGranularity());

        setGridPaint(axis, d);
        setTextPaint(axis, d);
        float x;
        if (inside) {
            textPaint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = left ? content.left + 3 * d : content.right - 3 * d;
        } else {
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = left ? content.left - 3 * d : content.right + 3 * d;
        }
        double first = Math.ceil(r[0] / step) * step;
        for (int i = 0; i < 1000; i++) {
            float v = (float) (first + i * step);
            if (v > r[1] + step * 1e-3f) break;
            float py = mapY(v, r);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, py, content.right, py, linePaint);
            }
            float labelValue = axis.isCenterAxisLabelsEnabled() ? v + step / 2 : v;
            if (labelValue > r[1]) continue;
            String text = label(axis, labelValue);
            if (text != null && !text.isEmpty()) {
                float ly = mapY(labelValue, r);
                canvas.drawText(text, x, inside ? ly - 2 * d : ly + th / 3, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            linePaint.setPathEffect(null);
            float lx = left ? content.left : content.right;
            canvas.drawLine(lx, content.top, lx, content.bottom, linePaint);
        }
    }

    private void drawLegend(Canvas canvas, List<ILineDataSet> sets, float d) {
        setTextPaint(legend, d);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float th = textHeight(legend, d);
        float x = content.left;
        float y = getHeight() - 8 * d;
        for (ILineDataSet s : sets) {
            if (!(s instanceof LineDataSet)) continue;
            LineDataSet set = (LineDataSet) s;
            fillPaint.setColor(set.getColor());
            canvas.drawRect(x, y - th * 0.8f, x + th * 0.8f, y, fillPaint);
            x += th;
            String text = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(text, x, y, textPaint);
            x += textPaint.measureText(text) + th;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private String label(AxisBase axis, float value) {
        IAxisValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getFormattedValue(value, axis) : defaultFormat.format(value);
    }

    private float mapX(float x, float[] r) {
        return content.left + (x - r[0]) / (r[1] - r[0]) * content.width();
    }

    private float mapY(float y, float[] r) {
        return content.bottom - (y - r[0]) / (r[1] - r[0]) * content.height();
    }

    private void setTextPaint(com.github.mikephil.charting.components.ComponentBase c, float d) {
        textPaint.setColor(c.getTextColor());
        textPaint.setTextSize(c.getTextSize() * d);
    }

    private float textHeight(com.github.mikephil.charting.components.ComponentBase c, float d) {
        return c.getTextSize() * d;
    }

    private void setGridPaint(AxisBase axis, float d) {
        // Grid and axis lines are always grey and one density-pixel wide here, while the library
        // takes their colour and width from each axis.
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(d);
        float[] dash = axis.getGridDash();
        linePaint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[] {dash[0] * d, dash[1] * d}, dash[2] * d));
    }

    /** The axis range: the fixed minimum and maximum where set, otherwise the data's. */
    private static float[] range(AxisBase axis, float dataMin, float dataMax, float widen) {
        float min = Float.isNaN(axis.getAxisMinimum()) ? dataMin : axis.getAxisMinimum();
        float max = Float.isNaN(axis.getAxisMaximum()) ? dataMax : axis.getAxisMaximum();
        if (Float.isNaN(min) || Float.isInfinite(min)) min = Float.isNaN(max) || Float.isInfinite(max) ? 0 : max - widen;
        if (Float.isNaN(max) || Float.isInfinite(max)) max = min + widen;
        if (max <= min) {
            float mid = (min + max) / 2;
            min = mid - widen;
            max = mid + widen;
        }
        return new float[] {min, max};
    }

    /** A round step (1, 2 or 5 times a power of ten) giving at most maxLabels labels. */
    private static float step(float span, int maxLabels, float granularity) {
        double raw = span / maxLabels;
        double step;
        if (!(raw > 0) || Double.isInfinite(raw)) {
            step = 1;
        } else {
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double base = raw / magnitude;
            step = (base <= 1 ? 1 : base <= 2 ? 2 : base <= 5 ? 5 : 10) * magnitude;
        }
        if (granularity > 0 && step < granularity) step = granularity;
        return (float) step;
    }

    /** The extent of the data: x over all sets, y per axis. */
    private static final class Bounds {
        boolean empty = true;
        float xMin = Float.NaN, xMax = Float.NaN;
        float leftMin = Float.NaN, leftMax = Float.NaN;
        float rightMin = Float.NaN, rightMax = Float.NaN;

        static Bounds of(LineData data) {
            Bounds b = new Bounds();
            if (data == null) return b;
            List<ILineDataSet> sets = new ArrayList<>(data.getDataSets());
            for (ILineDataSet s : sets) {
                if (!(s instanceof LineDataSet)) continue;
                LineDataSet set = (LineDataSet) s;
                boolean right = set.getAxisDependency() == YAxis.AxisDependency.RIGHT;
                for (Entry e : set.getEntries()) {
                    b.empty = false;
                    b.xMin = min(b.xMin, e.getX());
                    b.xMax = max(b.xMax, e.getX());
                    if (right) {
                        b.rightMin = min(b.rightMin, e.getY());
                        b.rightMax = max(b.rightMax, e.getY());
                    } else {
                        b.leftMin = min(b.leftMin, e.getY());
                        b.leftMax = max(b.leftMax, e.getY());
                    }
                }
            }
            return b;
        }

        private static float min(float a, float v) {
            return Float.isNaN(a) || v < a ? v : a;
        }

        private static float max(float a, float v) {
            return Float.isNaN(a) || v > a ? v : a;
        }
    }
}
