/*
 * Holds app-wide theme state in a singleton. It keeps the resource ids of the current background,
 * panel, decor, icon and accent, two live data flags for theme changes, and a list of seven
 * background drawables. nextCycle steps an index through 0..6 and wraps, which matches the seven
 * entries of backgroundDrawables.
 */
package app.ads.ui

import best.audio.music.player.R

import androidx.lifecycle.MutableLiveData

/**
 * Theme resources and shared live data used in the app
 */
object AppResources {
    /**
     * No initial value is set, so observers get nothing until a value is posted.
     */
    var backgroundChanged = MutableLiveData<Boolean>()
    var accentColorChanged = MutableLiveData<Boolean>()
    var backgroundDrawable = R.drawable.mbg1
    var panelColor = R.color.bg1_panel
    var decorDrawable = R.drawable.ar5
    var iconDrawable = R.drawable.m3
    var accentColor = R.color.orange
    val backgroundDrawables = arrayOf(
            R.drawable.ab1,
            R.drawable.ab2,
            R.drawable.ab3,
            R.drawable.ab4,
            R.drawable.ab5,
            R.drawable.ab6,
            R.drawable.ab7
    )
    var selectedAlbumPlaceholder = 0
    var cycleIndex = 0
    /**
     * Returns the current cycleIndex and then advances it, wrapping after 6. Starting from 0,
     * calls return 0, then 1 through 6, and then 0 again.
     */
    fun nextCycle(): Int {

        when(cycleIndex){
            0-> {
                cycleIndex = 1
                return 0
            }
            1-> {
                cycleIndex = 2
                return 1
            }
            2-> {
                cycleIndex = 3
                return 2
            }
            3-> {
                cycleIndex = 4
                return 3
            }
            4-> {
                cycleIndex = 5
                return 4
            }
            5-> {
                cycleIndex = 6
                return 5
            }
            6-> {
                cycleIndex = 0
                return 6

            }
        }
        // This is reached only when cycleIndex has been set outside 0..6, since it is a public
        // var; the index resets and 0 is returned.
        cycleIndex = 0
        return 0
    }
}
