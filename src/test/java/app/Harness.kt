/*
 * Boots the app under Robolectric as a user would and provides the looper helpers the tests use to
 * wait on it. startMain resets a process-wide view-model factory, points the media store at a
 * folder of sample songs and optionally grants storage. It then wires MusicService's binder into
 * bindService, creates, starts and resumes MainActivity, and lets 3 s of clock pass. The other
 * helpers move the main looper's clock, poll a condition in real time for background threads, or
 * collect the visible texts of a view tree.
 */
package app

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.media.MediaStoreStandIn
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** Starts the app as a user does: media store stand-in in place, storage granted, MainActivity opened. */
object Harness {
    fun app(): android.app.Application = RuntimeEnvironment.getApplication()

    /** A fresh copy of the sample songs in stubs/media, so that a test may change or delete files. */
    fun musicCopy(): File {
        // A new temporary directory on every call, so that tests never share or alter the sample
        // files in stubs/media.
        val dir = Files.createTempDirectory("music").toFile()
        File("stubs/media").copyRecursively(dir)
        return dir
    }

    /**
     * The default folder is a fresh copy per call, so two starts in one test see separate files
     * unless a folder is passed.
     */
    fun startMain(grant: Boolean = true, folder: File = musicCopy()): ActivityController<MainActivity> {
        // each test has its own Application, but androidx keeps the first one's view-model factory for the process
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        MediaStoreStandIn.install(folder)
        if (grant) shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // the system's part of bindService: the running service's binder reaches the activity's connection
        val service = Robolectric.setupService(MusicService::class.java)
        shadowOf(app()).setComponentNameAndServiceForBindService(
            ComponentName(app(), MusicService::class.java), service.onBind(Intent(app(), MusicService::class.java)))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Three seconds of clock let startup work posted with delays on the main looper run before
        // the controller is returned; background threads are not waited for here.
        idle(3000)
        return controller
    }

    /** Runs the main looper, letting background work (IO coroutines, the player's thread) go on, until [done]. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        // Unlike idle, this counts wall-clock time, because IO coroutines and the player's thread
        // need real time; the 20 ms sleep gives it to them between looper passes.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One final check after the deadline, so a condition met during the last sleep still
        // counts; false means a timeout, which callers assert against.
        return done()
    }

    /** Moves the clock on by [ms], running what falls due. */
    fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    fun visibleTexts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole; blank texts are left out.
        if (!view.isShown) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
        return out
    }

    fun texts(activity: Activity) = visibleTexts(activity.window.decorView)
}
