// Stand-in for Crystal Range Seekbar's change listener (OnRangeSeekbarChangeListener), kept in
// app.seekbar as the trim screen imports it: the selected range, reported as Long values.
package app.seekbar;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
