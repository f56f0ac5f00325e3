// Stand-in for Crystal Range Seekbar's CrystalSeekbar: a bar with one thumb between a minimum and
// a maximum. The thumb is placed with setMinStartValue(..) and apply(); when the user lets go of
// the thumb its value (a Long) goes to the final-value listener. An optional label text (as the
// trim screen's progress bar shows the played time) is drawn above the thumb.
package app.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CrystalSeekbar extends View {
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float selectedValue = 0f;
    private boolean dragging;
    private String label;
    private OnSeekbarFinalValueListener onSeekbarFinalValueListener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 9 * density;
        barPaint.setColor(0xFF9E9E9E);
        barPaint.setStrokeWidth(3 * density);
        highlightPaint.setColor(CrystalRangeSeekbar.accentColor(context));
        highlightPaint.setStrokeWidth(3 * density);
        labelPaint.setColor(CrystalRangeSeekbar.accentColor(context));
        labelPaint.setTextSize(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CrystalSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    /** Places the thumb at the start value (kept inside min..max). */
    public void apply() {
        if (!dragging) {
            selectedValue = clamp(minStartValue);
            invalidate();
        }
    }

    public Number getSelectedMinValue() {
        return Math.round((double) selectedValue);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        this.onSeekbarFinalValueListener = listener;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - barLeft());
    }

    private float toX(float value) {
        float range = maxValue - minValue;
        return barLeft() + (range <= 0 ? 0 : (value - minValue) / range * barWidth());
    }

    private float toValue(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - barLeft()) / barWidth()));
        return minValue + fraction * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float labelHeight = labelPaint.getTextSize() * 1.5f;
        int wanted = (int) (thumbRadius * 2 + labelHeight * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float x = toX(selectedValue);
        canvas.drawLine(barLeft(), y, barLeft() + barWidth(), y, barPaint);
        canvas.drawLine(barLeft(), y, x, y, highlightPaint);
        canvas.drawCircle(x, y, thumbRadius, highlightPaint);
        if (label != null) {
            canvas.drawText(label, x, y - thumbRadius - labelPaint.getTextSize() / 2, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                selectedValue = toValue(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                selectedValue = toValue(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                selectedValue = toValue(event.getX());
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                if (onSeekbarFinalValueListener != null) {
                    onSeekbarFinalValueListener.finalValue(getSelectedMinValue());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
