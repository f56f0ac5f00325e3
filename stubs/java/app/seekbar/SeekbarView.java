// Part of the Crystal Range Seekbar stand-in: what CrystalSeekbar and CrystalRangeSeekbar share,
// a horizontal bar between a minimum and a maximum, its paints and the value/position mapping.
package app.seekbar;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

abstract class SeekbarView extends View {
    float minValue = 0f;
    float maxValue = 100f;
    float minStartValue = 0f;
    final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float thumbRadius;

    SeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 9 * density;
        barPaint.setColor(0xFF9E9E9E);
        barPaint.setStrokeWidth(3 * density);
        highlightPaint.setColor(accentColor(context));
        highlightPaint.setStrokeWidth(3 * density);
    }

    static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFFFF9800;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
    }

    float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    float barWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - barLeft());
    }

    float toX(float value) {
        float range = maxValue - minValue;
        return barLeft() + (range <= 0 ? 0 : (value - minValue) / range * barWidth());
    }

    float toValue(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - barLeft()) / barWidth()));
        return minValue + fraction * (maxValue - minValue);
    }

    /** Full width, and [wanted] pixels high unless the layout says otherwise. */
    void measureHeight(int wanted, int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }
}
