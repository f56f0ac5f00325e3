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

public class CrystalSeekbar extends SeekbarView {
    private float selectedValue = 0f;
    private boolean dragging;
    private String label;
    private OnSeekbarFinalValueListener onSeekbarFinalValueListener;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(accentColor(context));
        labelPaint.setTextSize(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        labelPaint.setTextAlign(Paint.Align.CENTER);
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float labelHeight = labelPaint.getTextSize() * 1.5f;
        measureHeight((int) (thumbRadius * 2 + labelHeight * 2 + getPaddingTop() + getPaddingBottom()),
                widthMeasureSpec, heightMeasureSpec);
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
