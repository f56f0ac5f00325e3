// Stand-in for DiscreteSlider (hearsilent.discreteslider.DiscreteSlider): a slider whose thumb
// stops on the whole values 0..count-1 (count from the layout attribute "ds_count", default 61).
// setProgress and a tap/drag move the thumb; each change is reported to the
// OnValueChangedListener with fromUser telling whether the user made it.
package hearsilent.discreteslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSlider extends View {
    public interface OnValueChangedListener {
        void onValueChanged(int progress, boolean fromUser);
    }

    private int count = 61;
    private int progress;
    private OnValueChangedListener onValueChangedListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactiveTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float tickRadius;

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Only ds_count is read here, matched by name in any namespace; the library's
                // other attributes, such as its colours and range mode, are ignored.
                if ("ds_count".equals(attrs.getAttributeName(i))) {
                    count = Math.max(2, attrs.getAttributeIntValue(i, count));
                }
            }
        }
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        tickRadius = 1.5f * density;
        trackPaint.setStrokeWidth(3 * density);
        inactiveTrackPaint.setStrokeWidth(3 * density);
        TypedValue value = new TypedValue();
        boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        trackPaint.setColor(hasAccent ? value.data : 0xFFFF9800);
        inactiveTrackPaint.setColor(0xFF9E9E9E);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    private void setProgress(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(count - 1, value));
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(progress, fromUser);
        }
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setInactiveTrackColor(int color) {
        inactiveTrackPaint.setColor(color);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    private float toX(int value) {
        return trackLeft() + trackWidth() * value / (count - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (thumbRadius * 3 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float x = toX(progress);
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, inactiveTrackPaint);
        canvas.drawLine(trackLeft(), y, x, y, trackPaint);
        if (trackWidth() / (count - 1) >= tickRadius * 4) {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(toX(i), y, tickRadius, i <= progress ? trackPaint : inactiveTrackPaint);
            }
        }
        canvas.drawCircle(x, y, thumbRadius, trackPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
                }
                float fraction = (event.getX() - trackLeft()) / trackWidth();
                setProgress(Math.round(fraction * (count - 1)), true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
