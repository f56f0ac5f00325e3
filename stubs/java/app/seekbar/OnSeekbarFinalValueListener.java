// Stand-in for Crystal Range Seekbar's final-value listener (OnSeekbarFinalValueListener), kept in
// app.seekbar as the trim screen imports it: the value where the user let go, as a Long.
package app.seekbar;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
