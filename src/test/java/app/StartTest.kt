/*
 * Starts the main screen through the shared harness and checks that it opens past the storage gate
 * with six tabs, Albums first and Folders last, in this order.
 */
package app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainScreenOpensPastTheStorageGateWithTheSixTabs() {
        val activity = Harness.startMain().get()
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(app.resources.ViewIds.tabs)
        assertEquals(listOf("Albums", "Songs", "Artists", "Genres", "Playlists", "Folders"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
