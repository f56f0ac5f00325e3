/*
 * Runs the app's main screen: it asks for storage read access, then onOpenApp sets up ads (skipped
 * when the PRO_VERSION flag is set), the theme read from preferences, the tabbed pager, the sort
 * popup, the click handlers and the bound MusicService. MusicServiceConnection takes over once the
 * service is bound and wires the player views, the queue and the lyrics sheets to it. Song row
 * actions store the song, its adapter, a numeric adapter type and the row position in the pending
 * fields, because several of them finish later in onActivityResult after a system consent screen.
 * Those fields are cleared after a delete or tag-editor result. The sort popup follows the pager:
 * onPageSelected records the page in sortCategory and shows that tab's items, and onMenuItemClick
 * writes the tab's preference keys and asks the view model to re-sort.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.app.RecoverableSecurityException
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import app.adapters.AlbumListAdapter
import app.adapters.GenreListAdapter
import app.adapters.PlaylistAdapter
import app.adapters.SongAdapter
import app.adapters.FolderSongAdapter
import app.adapters.SongListAdapter
import app.adapters.TabsPagerAdapter
import app.ads.ui.AdVisibilityListener
import app.ads.ui.BottomSheetCollapseListener
import app.ads.ui.LyricsClickListener
import app.ads.ui.LyricsCloseListener
import app.ads.ui.PlayQueueClickListener
import app.ads.ui.MainActivityCallback
import app.ads.ui.NativeAdLoadedListener
import app.ads.ui.UpdateClickListener
import app.ads.ui.VersionObserver
import app.ads.ui.AppResources
import app.dialog.ExitAdDialog
import app.dialog.PermissionDeniedDialog
import app.dialog.RateDialog
import app.dialog.SongTagEditorDialog
import app.library.model.Song
import app.prefs.PreferenceStore
import app.sort.MusicViewModel
import app.resources.ViewIds

import best.audio.music.player.R

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks

import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.views.AnimRecyclerView
import app.ui.fragments.SongFragment
import com.lanradex.promusicplayer.utils.CustomBottomSheetBehavior
import com.lanradex.promusicplayer.utils.TopSongLayoutManager


import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey

/**
 * Besides being the activity, it receives pager page changes, PickiT path callbacks for lyrics
 * lookups, and clicks from the sort popup menu built in onOpenApp.
 */
class MainActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, PickiTCallbacks, PopupMenu.OnMenuItemClickListener {

    /**
     * Set by MusicServiceConnection when binding completes and cleared when the connection is
     * lost; it is null until then, so every use goes through a null check or an early return.
     */
    var musicService: MusicService? = null
    /**
     * onDestroy unbinds only while this is true, so an activity that never finished binding does
     * not call unbindService.
     */
    var serviceBound: Boolean = false

    /**
     * Uri of the last song passed to onSongOptionSelected. The delete, write-settings and ringtone
     * results all act on it. Unlike the other pending fields, it is never cleared.
     */
    var songUri: Uri? = null
    var pendingSong: Song? = null
    /**
     * Held as Any? and cast back by pendingAdapterType. -1 and null mean no action is waiting.
     */
    var pendingAdapter: Any? = null
    var pendingAdapterType: Int = -1
    var pendingPosition: Int = -1
    /**
     * Activity-result request codes. requestTagEditor shares the value 1 with the permission
     * request, but the two arrive through different callbacks.
     */
    val requestTagEditor = 1
    val requestDelete = 2
    val requestWriteSettings = 9
    val requestRingtone = 10

    /**
     * Created on first use in findViewCached. Maps a view id to the view found for it.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * The fragment list is read in onActivityResult, where index 1 is cast to SongFragment after a
     * delete.
     */
    var pagerAdapter: TabsPagerAdapter? = null
    /**
     * Menu of the sort PopupMenu. ascendingItem and descendingItem are kept because choosing one
     * order unchecks the other.
     */
    var optionsMenu: Menu? = null
    var ascendingItem: MenuItem? = null
    var descendingItem: MenuItem? = null

    /**
     * Created and loaded only when PRO_VERSION is false. loadInterstitialAd loads it again later.
     */
    var interstitialAd: InterstitialAd? = null
    var nativeAd: UnifiedNativeAd? = null
    /**
     * Pager position whose sort keys the menu edits: 0 album, 1 songs, 2 artist, 3 genres. It
     * starts at 1 to match the pager's initial item.
     */
    var sortCategory = 1
    var selectedCategory = ""
    /**
     * Stays null in the pro version, so onBackPressed then leaves directly.
     */
    var exitAdDialog: ExitAdDialog? = null
    var queueAdapter: PlaylistAdapter? = null
    var topSongLayoutManager: TopSongLayoutManager? = null
    /**
     * Assigned in onServiceConnected. Reading it before the service connects throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainBottomSheetBehavior: CustomBottomSheetBehavior
    var rateDialog: RateDialog? = null
    var pickiT: PickiT? = null
    /**
     * Holds this activity. It is bound in onOpenApp and unbound in onDestroy.
     */
    val serviceConnection = MusicServiceConnection(this)
    /**
     * Created through the viewModels delegate, so it survives configuration changes. It holds
     * sorting, song loading, detailShown and progress.
     */
    val mainViewModel by viewModels<MusicViewModel>()
    lateinit var pendingText: String

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_main)
        // PreferenceStore.isRunning takes the stored PRO_VERSION flag. It has to be set before
        // onOpenApp, which skips every ad when it is true.
        PreferenceStore.isRunning = PreferenceStore.getPreference(this, "PRO_VERSION", false) as Boolean
        // The ads SDK is initialised and muted before onOpenApp makes any ad request.
        MobileAds.initialize(this)
        MobileAds.setAppMuted(true)
        // Subscribes to the "update" messaging topic; TaskResultChecker.instance receives the
        // completion of the subscribe task.
        FirebaseMessaging.getInstance().subscribeToTopic("update").addOnCompleteListener(TaskResultChecker.instance)
        // PickiT receives this activity as its context, its callbacks and its activity. The
        // resolved path comes back through PickiTonCompleteListener.
        pickiT = PickiT(this, this, this)
        // From API 29 only read access is requested, while older versions
        // also ask for write access. onOpenApp runs either here or after the grant.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            onOpenApp()
        } else if (Build.VERSION.SDK_INT >= 29) {
            // Request code 1 is the only code onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 1)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 1)
        }
    }

    /**
     * Only the first result is checked, so on older versions the write-permission result does not
     * matter. An empty result array, as when the request is interrupted, does nothing and leaves
     * the screen unset.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onOpenApp()
            } else {
                // Denial shows a dialog that cannot be cancelled, so setup never starts in this
                // run. The layout values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                PermissionDeniedDialog(this).also {
                    it.setCancelable(false)
                    it.show()
                    it.window!!.setLayout(-1, -2)
                }
            }
        }
    }

    /**
     * Entry point for a song row's popup menu. The song, adapter and position are saved first
     * because the delete, tag-editor and ringtone flows may finish in onActivityResult. An adapter
     * that is null or not one of the five listed types leaves pendingAdapterType as it was, so no
     * list is edited later.
     */
    fun onSongOptionSelected(
        item: MenuItem?,
        song: Song,
        position: Int,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?
    ) {
        songUri = song.uri
        val songId = song.id
        pendingSong = song
        pendingAdapter = adapter
        pendingPosition = position
        var canWrite = false
        // These codes are how onActivityResult casts pendingAdapter back: 0 AlbumListAdapter, 1
        // SongListAdapter, 2 SongAdapter, 3 GenreListAdapter, 4 FolderSongAdapter. Changing a code here
        // means changing the matching branch there too.
        when (adapter) {
            is SongListAdapter -> pendingAdapterType = 1
            is AlbumListAdapter -> pendingAdapterType = 0
            is SongAdapter -> pendingAdapterType = 2
            is GenreListAdapter -> pendingAdapterType = 3
            is FolderSongAdapter -> pendingAdapterType = 4
        }
        // A null item matches no branch, so only the pending fields change.
        when (item?.itemId) {
            // Below API 23 canWrite stays false. From 23 on, if this app may not write system
            // settings, the settings screen opens under requestWriteSettings and the write is
            // retried in onActivityResult.
            R.id.set_as_ringtone -> {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.System.canWrite(this)) {
                        canWrite = true
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        val intent = Intent("android.settings.action.MANAGE_WRITE_SETTINGS")
                        intent.data = Uri.parse("package:" + packageName)
                        startActivityForResult(intent, requestWriteSettings)
                    }
                }
                if (canWrite) {
                    // Marks the song as a ringtone in the media store, then makes it the default
                    // ringtone. Type 1 is RingtoneManager.TYPE_RINGTONE.
                    val values = ContentValues()
                    values.put("is_ringtone", true)
                    try {
                        contentResolver.update(song.uri, values, null, null)
                        RingtoneManager.setActualDefaultRingtoneUri(this, 1, song.uri)
                        Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_LONG).show()
                    } catch (exception: SecurityException) {
                        // On API 29 and up, a RecoverableSecurityException opens the consent
                        // screen under requestRingtone, and onActivityResult repeats the write.
                        // Any other SecurityException is rethrown as a RuntimeException. Below 29
                        // the exception ends the action without a message.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startIntentSenderForResult(
                                ((if (exception is RecoverableSecurityException) exception else null)
                                    ?: throw RuntimeException(exception.message, exception)).userAction.actionIntent.intentSender, requestRingtone,
                                null, 0, 0, 0, null)
                        }
                    }
                }
            }
            R.id.tag_editor -> {
                // On API 29 and up, rewriting the song's unchanged title tests whether this app
                // may modify the file before the editor opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    values.put("title", song.title)
                    try {
                        contentResolver.update(song.uri, values, null, null)
                        SongTagEditorDialog(this, song, adapter).apply {
                            show()
                            window!!.setLayout(-1, -2)
                        }
                    } catch (exception: SecurityException) {
                        // Asks the user for write access to the song, the dialog opens in onActivityResult
                        startIntentSenderForResult(
                            ((if (exception is RecoverableSecurityException) exception else null)
                                ?: throw RuntimeException(exception.message, exception)).userAction.actionIntent.intentSender, requestTagEditor,
                            null, 0, 0, 0, null)
                    }
                } else {
                    // Below API 29 no write test is made, and the editor opens directly.
                    SongTagEditorDialog(this, song, adapter).apply {
                        show()
                        window!!.setLayout(-1, -2)
                    }
                }
            }
            R.id.cut_song -> {
                // The song is sent in a one-item ArrayList under "song" because
                // putParcelableArrayListExtra accepts only an ArrayList of Parcelables.
                val intent = Intent(this, TrimAudioActivity::class.java)
                val list = ArrayList<Song>()
                list.add(song)
                intent.putParcelableArrayListExtra("song", list)
                startActivity(intent)
            }
            R.id.delete_song -> {
                // The song now playing in the service cannot be deleted. A match by id shows a
                // toast and returns before any dialog appears.
                val currentSong = MusicService.instance?.currentSong?.value
                if (currentSong != null && song.id == currentSong.id) {
                    Toast.makeText(this, getString(R.string.can_not_delete), Toast.LENGTH_LONG).show()
                    return
                }
                val dialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                dialog.setTitleText("Delete")
                dialog.setContentText(song.title + " ?")
                dialog.setCancelText("Cancel ")
                dialog.setConfirmText("Delete ")
                dialog.showCancelButton(true)
                dialog.setCancelClickListener(DeleteCancelListener.instance)
                // The confirm listener receives everything needed for the delete. onActivityResult
                // then completes a requestDelete result using songUri and the pending fields saved
                // above.
                dialog.setConfirmClickListener(DeleteConfirmListener(this, song, adapter, position, songId))
                dialog.show()
            }
            R.id.share -> {
                val uri = song.uri
                try {
                    // Sends the song's Uri with a temporary read grant so the receiving app can
                    // open it. The MIME type is always audio/mp3, whatever the file format.
                    val intent = Intent()
                    intent.action = "android.intent.action.SEND"
                    intent.putExtra("android.intent.extra.STREAM", uri)
                    // addFlags returns the same Intent, so type is set on it in the same
                    // expression.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).type = "audio/mp3"
                    startActivity(intent)
                } catch (exception: Exception) {
                    Toast.makeText(this, "Error share this file", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Runs once read access is granted, either from onCreate or after the permission result. It
     * has to run before anything that uses the pending state or the service, because it binds
     * MusicService at its end.
     */
    private fun onOpenApp() {
        findViewCached<FrameLayout>(ViewIds.circleView).visibility = android.view.View.INVISIBLE
        if (!PreferenceStore.isRunning) {
            val adUnitId = getString(R.string.main_native_ad)
            val adLoaderBuilder = AdLoader.Builder(this, adUnitId)
            // Each builder step has its own catch for RemoteException, so a failing registration
            // does not stop the next one.
            try {
                adLoaderBuilder.forUnifiedNativeAd(NativeAdLoadedListener(this))
            } catch (e: RemoteException) {
            }
            try {
                adLoaderBuilder.withAdListener(AdVisibilityListener(this))
            } catch (e: RemoteException) {
            }
            var adLoader: AdLoader? = null
            try {
                adLoader = adLoaderBuilder.build()
            } catch (e: RemoteException) {
            }
            // The native ad is requested once here. NativeAdLoadedListener and
            // AdVisibilityListener receive its outcome.
            adLoader!!.loadAd(AdRequest.Builder().build())
            // The interstitial starts loading right away, and MainActivityCallback is attached as
            // its ad listener.
            interstitialAd = InterstitialAd(this).also {
                it.adUnitId = getString(R.string.interstitial_nav)
                it.loadAd(AdRequest.Builder().build())
                it.adListener = MainActivityCallback(this)
            }
            // The exit dialog is built once with a transparent window and full width, and is shown
            // later from onBackPressed.
            exitAdDialog = ExitAdDialog(this).also {
                it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.setCancelable(true)
                it.window!!.setLayout(-1, -2)
            }

        } else {
            // In the pro version the native ad slot is removed and circleView, hidden at the start
            // of this method, is shown again.
            findViewCached<FrameLayout>(ViewIds.nativeAd_container).visibility = android.view.View.GONE
            findViewCached<FrameLayout>(ViewIds.circleView).visibility = android.view.View.VISIBLE
        }
        // The rate dialog is created in both versions, and onBackPressed shows it while
        // RATE_FIVE_STAR is 0.
        rateDialog = RateDialog(this).also {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setCancelable(true)
            it.window!!.setLayout(-1, -2)
        }

        findViewCached<Button>(ViewIds.update_now).setOnClickListener(UpdateClickListener(this))

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        // A stored UPDATE flag of true swaps the version row for the update button.
        // VersionObserver receives the installed package info to compare with later values of
        // latestVersion.
        val isUpdated = PreferenceStore.getPreference(this, "UPDATE", false) as Boolean

        if (isUpdated) {
            findViewCached<LinearLayout>(ViewIds.app_version).visibility = View.GONE
            findViewCached<Button>(ViewIds.update_now).visibility = View.VISIBLE
        }
        PreferenceStore.latestVersion.observe(this, VersionObserver(this, pInfo))
        // With no outline provider the app bar casts no elevation shadow.
        findViewCached<AppBarLayout>(ViewIds.appBarLayout).outlineProvider = null
        // Preferences are read through toString and parseInt, so a value stored as either Int or
        // String works. A "fistApp" value of 1 marks the first launch: the default background is
        // used and the flag becomes 2, so the branch below runs on every later launch.
        // Every open is counted under appOpen, which onBackPressed compares with 4.
        PreferenceStore.setPreference(this, "appOpen", Integer.parseInt(PreferenceStore.getPreference(this, "appOpen", 0).toString()) + 1)
        if (Integer.parseInt(PreferenceStore.getPreference(this, "fistApp", 1).toString()) == 1) {
            window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
            PreferenceStore.setPreference(this, "fistApp", 2)
        } else {
            // The stored background defaults to the current AppResources value, so a missing
            // preference keeps the built-in one.
            var bg =
                Integer.parseInt(PreferenceStore.getPreference(this, "appBackground", AppResources.backgroundDrawable).toString())
            AppResources.backgroundDrawable = bg
            // Each background id selects its panel colour. mbg1 borrows bg10_panel, and an id not
            // listed leaves panelColor unchanged.
            when (bg) {
                R.drawable.mbg1 -> AppResources.panelColor = R.color.bg10_panel
                R.drawable.bg1 -> AppResources.panelColor = R.color.bg1_panel
                R.drawable.bg2 -> AppResources.panelColor = R.color.bg2_panel
                R.drawable.bg3 -> AppResources.panelColor = R.color.bg3_panel
                R.drawable.bg4 -> AppResources.panelColor = R.color.bg4_panel
                R.drawable.bg5 -> AppResources.panelColor = R.color.bg5_panel
                R.drawable.bg6 -> AppResources.panelColor = R.color.bg6_panel
                R.drawable.bg7 -> AppResources.panelColor = R.color.bg7_panel
                R.drawable.bg8 -> AppResources.panelColor = R.color.bg8_panel
                R.drawable.bg9 -> AppResources.panelColor = R.color.bg9_panel
                R.drawable.bg10 -> AppResources.panelColor = R.color.bg10_panel
            }
            // mbg1 is never set as the window background; it is loaded into the mainBg ImageView
            // further down instead.
            if (AppResources.backgroundDrawable != R.drawable.mbg1) {
                window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
            }
            AppResources.nextCycle()

            // nextInt(4) + 1 gives 1 to 4. 1 picks ar3, 3 picks ar2, and both 2 and 4 fall to ar5,
            // so ar5 is chosen half the time.
            var dr = Random().nextInt(4) + 1
            when (dr) {
                1 -> AppResources.decorDrawable = R.drawable.ar3
                3 -> AppResources.decorDrawable = R.drawable.ar2
                else -> AppResources.decorDrawable = R.drawable.ar5
            }

            // nextInt(3) + 1 gives 1 to 3, so each of m1, m2 and m3 is picked with equal chance on
            // every non-first launch.
            dr = Random().nextInt(3) + 1
            when (dr) {
                1 -> AppResources.iconDrawable = R.drawable.m1
                2 -> AppResources.iconDrawable = R.drawable.m2
                3 -> AppResources.iconDrawable = R.drawable.m3
            }
            // The accent colour is a colour resource id. It is later passed to
            // ContextCompat.getColor for the tabs.
            AppResources.accentColor =
                Integer.parseInt(PreferenceStore.getPreference(this, "textColor", AppResources.accentColor).toString())
        }
        // Code 0 is registered for background changes and code 1 for accent colour changes.
        AppResources.backgroundChanged.observe(this, ThemeObserver(0, this))
        AppResources.accentColorChanged.observe(this, ThemeObserver(1, this))

        // With mbg1 the panels use bg7 and the image itself goes into mainBg. Otherwise mainBg is
        // cleared and every panel takes the chosen background, while the mini player uses
        // panelColor.
        if (AppResources.backgroundDrawable == R.drawable.mbg1) {
            Glide.with(this).load(R.drawable.mbg1).into(findViewCached<ImageView>(ViewIds.mainBg))
            findViewCached<NavigationView>(ViewIds.nav_view).setBackgroundResource(R.drawable.bg7)
            findViewCached<FrameLayout>(ViewIds.boxView).setBackgroundResource(R.drawable.bg7)
            findViewCached<LinearLayout>(ViewIds.bottom_sheet_main_player_control).setBackgroundResource(
                R.drawable.bg7
            )
            findViewCached<LinearLayout>(ViewIds.lyric_container).setBackgroundResource(R.drawable.bg7)
            Glide.with(this).load(R.drawable.bg7).into(findViewCached<ImageView>(ViewIds.bg_enqueue_below_rv))
        } else {
            Glide.with(this).load(R.color.transparent).into(findViewCached<ImageView>(ViewIds.mainBg))
            findViewCached<NavigationView>(ViewIds.nav_view).setBackgroundResource(AppResources.backgroundDrawable)
            findViewCached<LinearLayout>(ViewIds.mini_player_control_container).setBackgroundResource(AppResources.panelColor)
            findViewCached<FrameLayout>(ViewIds.boxView).setBackgroundResource(AppResources.backgroundDrawable)
            findViewCached<LinearLayout>(ViewIds.bottom_sheet_main_player_control).setBackgroundResource(
                AppResources.backgroundDrawable
            )
            findViewCached<LinearLayout>(ViewIds.lyric_container).setBackgroundResource(AppResources.backgroundDrawable)
            Glide.with(this).load(AppResources.backgroundDrawable).into(findViewCached<ImageView>(ViewIds.bg_enqueue_below_rv))
        }
        // OpenAppTask runs on the IO dispatcher within lifecycleScope, so it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO, block = OpenAppTask(this))

        findViewCached<ViewPager>(ViewIds.pager).addOnPageChangeListener(this)

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. Setting
        // offscreenPageLimit to the page count keeps every page's fragment alive while switching
        // tabs.
        pagerAdapter = TabsPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this)
        findViewCached<ViewPager>(ViewIds.pager).adapter = pagerAdapter
        // Page 1, the songs tab, is shown first. This matches sortCategory's starting value and
        // the menu state prepared below.
        findViewCached<ViewPager>(ViewIds.pager).currentItem = 1
        findViewCached<ViewPager>(ViewIds.pager).offscreenPageLimit = pagerAdapter!!.count
        findViewCached<TabLayout>(ViewIds.tabs).setupWithViewPager(findViewCached<ViewPager>(ViewIds.pager))
        findViewCached<TabLayout>(ViewIds.tabs).setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                this,
                AppResources.accentColor
            )
        )
        // Tab text is white when not selected and uses the accent colour when selected.
        findViewCached<TabLayout>(ViewIds.tabs).setTabTextColors(
            Color.WHITE,
            ContextCompat.getColor(this, AppResources.accentColor)
        )
        // Each view gets its own MenuClickListener code. Code 8 receives the popup menu and code 5
        // the AudioManager instead of the activity.
        findViewCached<ConstraintLayout>(ViewIds.constraint_mini_player).setOnClickListener(MenuClickListener(6, this))
        findViewCached<ImageView>(ViewIds.img_menu).setOnClickListener(MenuClickListener(7, this))

        val menu = PopupMenu(this, findViewCached<ImageView>(ViewIds.img_sort))
        menu.inflate(R.menu.main_menu)
        optionsMenu = menu.menu

        // Only the songs-tab state of the menu is prepared here. onPageSelected rebuilds it for other
        // positions.
        if (sortCategory == 1) {
            optionsMenu?.findItem(R.id.track_number)?.setVisible(false)
            val nameItem = optionsMenu?.findItem(R.id.sort_by_name)
            val albumItem = optionsMenu?.findItem(R.id.sort_by_album)
            val artistItem = optionsMenu?.findItem(R.id.sort_by_artist)
            val dateItem = optionsMenu?.findItem(R.id.date_added)
            ascendingItem = optionsMenu?.findItem(R.id.ascending)
            descendingItem = optionsMenu?.findItem(R.id.sort_by_descending)

            // Missing preferences count as sorting by name, ascending.
            val preference = PreferenceStore.getPreference(this, "songFragment", "name").toString()
            val preferenceSortOrder = PreferenceStore.getPreference(this, "songOrder", "ASC").toString()
            when (preference) {
                "name" -> nameItem?.setChecked(true)
                "album" -> albumItem?.setChecked(true)
                "artist" -> artistItem?.setChecked(true)
                "dateAdded" -> dateItem?.setChecked(true)
            }
            when (preferenceSortOrder) {
                "ASC" -> ascendingItem?.setChecked(true)
                "DESC" -> descendingItem?.setChecked(true)
            }
        }
        // Clicks in the popup arrive at onMenuItemClick, where sortCategory decides which keys are
        // written.
        menu.setOnMenuItemClickListener(this)
        findViewCached<TextView>(ViewIds.tv_version).text =
            packageManager.getPackageInfo(packageName, 0).versionName
        findViewCached<ImageView>(ViewIds.img_sort).setOnClickListener(MenuClickListener(8, menu))

        findViewCached<ImageView>(ViewIds.img_search).setOnClickListener(MenuClickListener(9, this))
        findViewCached<LinearLayout>(ViewIds.nav_sleep_time).setOnClickListener(MenuClickListener(10, this))
        findViewCached<ImageButton>(ViewIds.img_timer).setOnClickListener(MenuClickListener(11, this))
        findViewCached<LinearLayout>(ViewIds.nav_pro_version).setOnClickListener(MenuClickListener(0, this))
        findViewCached<LinearLayout>(ViewIds.themes).setOnClickListener(MenuClickListener(1, this))
        findViewCached<LinearLayout>(ViewIds.nav_setting).setOnClickListener(MenuClickListener(2, this))
        findViewCached<LinearLayout>(ViewIds.nav_equalizer).setOnClickListener(MenuClickListener(3, this))
        findViewCached<ImageView>(ViewIds.img_close_panel).setOnClickListener(MenuClickListener(4, this))

        // The safe cast gives null if the system service is not an AudioManager.
        findViewCached<ImageButton>(ViewIds.img_volume)
            .setOnClickListener(MenuClickListener(5, getSystemService(Context.AUDIO_SERVICE) as? AudioManager))
        // BIND_AUTO_CREATE starts the service if it is not running.
        // MusicServiceConnection.onServiceConnected is called later on the main thread, not during
        // this call.
        bindService(Intent(this, MusicService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        // Hides the splash screen after a short delay
        lifecycleScope.launch(Dispatchers.Main) {
            // Runs on the main dispatcher in lifecycleScope, so the splash is not touched after
            // the activity is destroyed.
            delay(2500L)
            findViewCached<ConstraintLayout>(ViewIds.splash).visibility = View.GONE
        }
    }

    /**
     * Each request code is handled by its own if, and every code also reaches super at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestDelete && resultCode == RESULT_OK) {
            var deletedRows = 0
            // delete returns the number of rows removed, and a null songUri counts as 0. A caught
            // Exception keeps the count at 0, so no list changes. Any other Throwable clears the
            // pending state before it is rethrown.
            try {
                deletedRows = songUri?.let { contentResolver.delete(it, null, null) } ?: 0
            } catch (exception: Exception) {
            } catch (throwable: Throwable) {
                pendingSong = null
                pendingPosition = -1
                pendingAdapterType = -1
                pendingAdapter = null
                throw throwable
            }
            // Only a delete that removed at least one row touches the lists. Each branch removes
            // the row at pendingPosition from its adapter and then rebinds the rows from that
            // position on, whose indexes have shifted.
            if (deletedRows > 0) {
                when (pendingAdapterType) {
                    0 -> {
                        val adapter = pendingAdapter as AlbumListAdapter?
                        if (adapter != null) {
                            adapter.songs.removeAt(pendingPosition)
                            adapter.notifyItemRemoved(pendingPosition)
                            adapter.notifyItemRangeChanged(pendingPosition, adapter.itemCount)
                        }
                    }
                    1 -> {
                        val adapter = pendingAdapter as SongListAdapter?
                        if (adapter != null) {
                            adapter.songs.removeAt(pendingPosition)
                            adapter.notifyItemRemoved(pendingPosition)
                            adapter.notifyItemRangeChanged(pendingPosition, adapter.itemCount)
                        }
                    }
                    2 -> {
                        val adapter = pendingAdapter as SongAdapter?
                        if (adapter != null) {
                            adapter.songs.removeAt(pendingPosition)
                            adapter.notifyItemRemoved(pendingPosition)
                            adapter.notifyItemRangeChanged(pendingPosition, adapter.itemCount)
                        }
                    }
                    3 -> {
                        val adapter = pendingAdapter as GenreListAdapter?
                        if (adapter != null) {
                            adapter.songs.removeAt(pendingPosition)
                            adapter.notifyItemRemoved(pendingPosition)
                            adapter.notifyItemRangeChanged(pendingPosition, adapter.itemCount)
                        }
                    }
                    4 -> {
                        val adapter = pendingAdapter as FolderSongAdapter?
                        if (adapter != null) {
                            adapter.songs.removeAt(pendingPosition)
                            adapter.notifyItemRemoved(pendingPosition)
                            adapter.notifyItemRangeChanged(pendingPosition, adapter.itemCount)
                        }
                    }
                }
                // When the delete did not come from the songs tab's own SongListAdapter, the songs
                // tab is refreshed as well. pagerAdapter.fragments[1] is cast to SongFragment for
                // this.
                var songsTabUpdated = false
                if (pendingAdapterType == 1 && pendingAdapter != null) {
                    songsTabUpdated = true
                }
                if (!songsTabUpdated) {
                    (pagerAdapter?.fragments?.get(1) as SongFragment).songAdapter?.notifyDataSetChanged()
                }
                // Setting currentSong to its own value makes LiveData notify its observers again,
                // so the player views are redrawn while playback continues.
                if (MusicService.instance!!.player.isPlaying) {
                    MusicService.instance!!.currentSong.value =
                        MusicService.instance!!.currentSong.value
                }
                // The view model reloads the library, and the deleted song's id is removed from
                // the service's play queue.
                pendingSong?.let { song: Song? ->
                    mainViewModel.loadSongs()
                    removeFromQueueById(song!!.id)
                }
            }
            // The pending fields are reset only after an OK result. A cancelled consent leaves
            // them until the next song action overwrites them.
            pendingSong = null
            pendingPosition = -1
            pendingAdapterType = -1
            pendingAdapter = null
        }
        // requestTagEditor is the code sent when the tag editor needed write consent. On approval the
        // editor opens for the saved song, with the adapter cast back by pendingAdapterType.
        // Nothing opens if the song or adapter is null.
        if (requestCode == requestTagEditor && resultCode == RESULT_OK) {
            // The branch numbers match the codes set in onSongOptionSelected, so each cast
            // receives the adapter type it was saved as.
            pendingSong?.let { song ->
                when (pendingAdapterType) {
                    0 -> {
                        pendingAdapter?.let { pendingAdapter -> SongTagEditorDialog(this, song, pendingAdapter as AlbumListAdapter).apply {
                            show()
                            window!!.setLayout(-1, -2)
                        } }
                    }
                    1 -> {
                        pendingAdapter?.let { pendingAdapter ->
                            SongTagEditorDialog(this, song, pendingAdapter as SongListAdapter).apply {
                                show()
                                window!!.setLayout(-1, -2)
                            } }
                    }
                    2 -> {
                        pendingAdapter?.let { pendingAdapter ->
                            SongTagEditorDialog(this, song, pendingAdapter as SongAdapter).apply {
                                show()
                                window!!.setLayout(-1, -2)
                            } }
                    }
                    3 -> {
                        pendingAdapter?.let { pendingAdapter ->
                            SongTagEditorDialog(this, song, pendingAdapter as GenreListAdapter).apply {
                                show()
                                window!!.setLayout(-1, -2)
                            } }
                    }
                    4 -> {
                        pendingAdapter?.let { pendingAdapter ->
                            SongTagEditorDialog(this, song, pendingAdapter as FolderSongAdapter).apply {
                                show()
                                window!!.setLayout(-1, -2)
                            } }
                    }
                }
            }
            pendingSong = null
            pendingPosition = -1
            pendingAdapterType = -1
            pendingAdapter = null
        }
        // The result code is not checked. Settings.System.canWrite is queried again to learn
        // whether the user granted the permission on that screen.
        if (requestCode == requestWriteSettings && Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(this)) {
                val values = ContentValues()
                values.put("is_ringtone", true)
                if (songUri != null) {
                    try {
                        // The ringtone write is repeated as in onSongOptionSelected, with the same
                        // consent path on API 29 and up.
                        songUri?.let { uri -> contentResolver.update(uri, values, null, null)
                            RingtoneManager.setActualDefaultRingtoneUri(this, 1, songUri)
                            Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_LONG).show()
                        }
                    } catch (exception: SecurityException) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startIntentSenderForResult(
                                ((if (exception is RecoverableSecurityException) exception else null)
                                    ?: throw RuntimeException(exception.message, exception)).userAction.actionIntent.intentSender, requestRingtone,
                                null, 0, 0, 0, null)
                        }
                    }
                }
            }
        }
        // After consent to modify the file, the ringtone write is repeated. This time no
        // SecurityException is caught.
        if (requestCode == requestRingtone && resultCode == RESULT_OK) {
            val values = ContentValues()
            values.put("is_ringtone", true)
            songUri?.let { uri -> contentResolver.update(uri, values, null, null)
                RingtoneManager.setActualDefaultRingtoneUri(this, 1, uri)
                Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_LONG).show()  }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back first closes an open boxView panel. After that, a dialog can only appear when the
        // stored appOpen count is above 4 and no detail screen is shown. The rate dialog
        // shows while RATE_FIVE_STAR is 0; otherwise the exit ad dialog does. A second back while
        // the exit dialog is showing leaves.
        if (findViewCached<FrameLayout>(ViewIds.boxView).visibility == View.VISIBLE) {
            findViewCached<FrameLayout>(ViewIds.boxView).visibility = View.GONE
            // The slide-down animation is set after the panel is already GONE.
            findViewCached<FrameLayout>(ViewIds.boxView).animation =
                AnimationUtils.loadAnimation(this, R.anim.slide_down)
        } else if (Integer.parseInt(
                PreferenceStore.getPreference(this, "appOpen", 0).toString()
            ) > 4
        ) {
            if (Integer.parseInt(
                    PreferenceStore.getPreference(
                        this,
                        "RATE_FIVE_STAR",
                        0
                    ).toString()
                ) == 0 && !mainViewModel.detailShown
            ) {
                rateDialog?.show()
            } else if (!mainViewModel.detailShown) {
                // Without an exit dialog, as in the pro version, back leaves at once.
                if (exitAdDialog != null) {
                    if (exitAdDialog!!.isShowing) {
                        super.onBackPressed()
                    } else {
                        exitAdDialog!!.show()
                    }
                } else {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only page selection matters here, so scroll callbacks do nothing.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * The other PickiT callbacks do nothing. Only the completion with a path is used.
     */
    override fun PickiTonUriReturned() {}

    override fun PickiTonStartListener() {}

    override fun PickiTonProgressUpdate(state: Int) {}

    // Removes the deleted song from the playing queue
    fun removeFromQueueById(mediaId: Int) {
        // Returns when the service or its playlist is null. The loop assumes the service's songs
        // list shares its indexes with playlistSource, because both are removed at the same index.
        val size = musicService?.playlistSource?.size ?: return
        for (i in 0 until size) {
            val mediaSource = musicService!!.playlistSource!!.getMediaSource(i)
            // A source matches only when its tag equals the Int song id. Only the first match is
            // removed, and a failure while removing is ignored.
            if (mediaSource.tag == mediaId) {
                try {
                    musicService?.playlistSource?.removeMediaSource(i)
                    musicService?.songs?.removeAt(i)
                } catch (e: Exception) {
                }
                return
            }
        }
    }

    /**
     * Looks each id up once and then serves the view from viewCache. A cached null is looked up
     * again on the next call. The caller picks T, and a wrong type fails at the caller.
     */
    fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    /**
     * Fits the longer side to maxDimen and keeps the aspect ratio. 1000x500 with 200 gives ratio 2
     * and a 200x100 result, 500x1000 gives ratio 0.5 and 100x200, and a square stays 200x200. A
     * null image throws on the first line.
     */
    fun scaleBitmap(image: Bitmap?, maxDimen: Int): Bitmap {
        val ratio = image!!.width.toFloat() / image.height
        var newWidth = maxDimen
        var newHeight = maxDimen
        if (ratio > 1) {
            newHeight = (newWidth / ratio).toInt()
        } else {
            newWidth = (newHeight * ratio).toInt()
        }
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true)
    }

    // Shows the lyrics stored in the tag of the audio file at the given path
    override fun PickiTonCompleteListener(path: String?, firstFlag: Boolean, secondFlag: Boolean, thirdFlag: Boolean, extra: String?) {
        // A null path leaves the loading indicator showing.
        if (path != null) {
            val file = File(path)
            var lyrics: String?
            try {
                // Any read or tag error sets lyrics to null. Both null and an empty field then
                // show the no_lyrics text.
                lyrics = AudioFileIO.read(file).tagOrCreateDefault.getFirst(FieldKey.LYRICS)
            } catch (e: Exception) {
                e.printStackTrace()
                lyrics = null
            }
            findViewCached<TextView>(ViewIds.song_lyrics).visibility = View.VISIBLE
            findViewCached<ProgressBar>(ViewIds.loading_progress).visibility = View.GONE
            if (lyrics != null) {
                findViewCached<TextView>(ViewIds.song_lyrics).text = lyrics
            }
            if (lyrics == null || lyrics == "") {
                findViewCached<TextView>(ViewIds.song_lyrics).text = getString(R.string.no_lyrics)
            }
        }
    }

    /**
     * Each tab shows only its own sort keys, clears both order checks, and then checks the items
     * stored under that tab's preference keys: album tab albumFragment/albumOrder, artist tab
     * artistFragment/artistOrder, songs tab songFragment/songOrder, genres tab genresOrder. Pages
     * 4 to 6 hide the sort button instead.
     */
    override fun onPageSelected(position: Int) {
        sortCategory = position
        findViewCached<ImageView>(ViewIds.img_sort).visibility = android.view.View.VISIBLE
        when (position) {
            0 -> {
                optionsMenu?.findItem(R.id.sort_by_name)?.setVisible(false)
                optionsMenu?.findItem(R.id.date_added)?.setVisible(false)
                optionsMenu?.findItem(R.id.track_number)?.setVisible(true)
                optionsMenu?.findItem(R.id.sort_by_album)?.setVisible(true)
                optionsMenu?.findItem(R.id.sort_by_artist)?.setVisible(true)
                ascendingItem?.setChecked(false)
                descendingItem?.setChecked(false)
                ascendingItem?.setVisible(true)
                descendingItem?.setVisible(true)

                val albumItem = optionsMenu?.findItem(R.id.sort_by_album)
                val artistItem = optionsMenu?.findItem(R.id.sort_by_artist)
                val trackNumberItem = optionsMenu?.findItem(R.id.track_number)
                val preference =
                    PreferenceStore.getPreference(this, "albumFragment", "album").toString()
                val preferenceSortOrder =
                    PreferenceStore.getPreference(this, "albumOrder", "ASC").toString()
                when (preference) {
                    "album" -> albumItem?.setChecked(true)
                    "trackNumber" -> trackNumberItem?.setChecked(true)
                    "artist" -> artistItem?.setChecked(true)
                }
                when (preferenceSortOrder) {
                    "ASC" -> ascendingItem?.setChecked(true)
                    "DESC" -> descendingItem?.setChecked(true)
                }
            }

            // The artist tab offers artist and track number. Its field defaults to "artist".
            2 -> {
                optionsMenu?.findItem(R.id.sort_by_name)?.setVisible(false)
                optionsMenu?.findItem(R.id.date_added)?.setVisible(false)
                optionsMenu?.findItem(R.id.track_number)?.setVisible(true)
                optionsMenu?.findItem(R.id.sort_by_album)?.setVisible(false)
                optionsMenu?.findItem(R.id.sort_by_artist)?.setVisible(true)
                descendingItem?.setVisible(true)
                ascendingItem?.setVisible(true)
                descendingItem?.setChecked(false)
                ascendingItem?.setChecked(false)

                val artistItem = optionsMenu?.findItem(R.id.sort_by_artist)
                val trackNumberItem = optionsMenu?.findItem(R.id.track_number)
                val preference =
                    PreferenceStore.getPreference(this, "artistFragment", "artist").toString()
                val preferenceSortOrder =
                    PreferenceStore.getPreference(this, "artistOrder", "ASC").toString()
                when (preference) {
                    "artist" -> artistItem?.setChecked(true)
                    "trackNumber" -> trackNumberItem?.setChecked(true)
                }
                when (preferenceSortOrder) {
                    "ASC" -> ascendingItem?.setChecked(true)
                    "DESC" -> descendingItem?.setChecked(true)
                }
            }

            1 -> {
                optionsMenu?.findItem(R.id.sort_by_name)?.setVisible(true)
                optionsMenu?.findItem(R.id.date_added)?.setVisible(true)
                optionsMenu?.findItem(R.id.sort_by_album)?.setVisible(true)
                optionsMenu?.findItem(R.id.sort_by_artist)?.setVisible(true)
                optionsMenu?.findItem(R.id.track_number)?.setVisible(false)
                ascendingItem?.setVisible(true)
                descendingItem?.setVisible(true)
                ascendingItem?.setChecked(false)
                descendingItem?.setChecked(false)
                val nameItem = optionsMenu?.findItem(R.id.sort_by_name)
                val albumItem = optionsMenu?.findItem(R.id.sort_by_album)
                val artistItem = optionsMenu?.findItem(R.id.sort_by_artist)
                val dateItem = optionsMenu?.findItem(R.id.date_added)
                // The order items are looked up again from the same menu, so they refer to the
                // items kept in the fields.
                ascendingItem = optionsMenu?.findItem(R.id.ascending)
                descendingItem = optionsMenu?.findItem(R.id.sort_by_descending)
                val preference =
                    PreferenceStore.getPreference(this, "songFragment", "name").toString()
                val preferenceSortOrder =
                    PreferenceStore.getPreference(this, "songOrder", "ASC").toString()
                when (preference) {
                    "name" -> nameItem?.setChecked(true)
                    "artist" -> artistItem?.setChecked(true)
                    "album" -> albumItem?.setChecked(true)
                    "dateAdded" -> dateItem?.setChecked(true)
                }
                when (preferenceSortOrder) {
                    "ASC" -> ascendingItem?.setChecked(true)
                    "DESC" -> descendingItem?.setChecked(true)
                }
            }

            4, 5, 6 -> findViewCached<ImageView>(
                ViewIds.img_sort
            ).visibility = android.view.View.GONE

            // Genres sort only by name, so name is always checked and only the order is read from
            // genresOrder.
            3 -> {
                optionsMenu?.findItem(R.id.sort_by_name)?.setVisible(true)
                optionsMenu?.findItem(R.id.sort_by_album)?.setVisible(false)
                optionsMenu?.findItem(R.id.sort_by_artist)?.setVisible(false)
                optionsMenu?.findItem(R.id.date_added)?.setVisible(false)
                optionsMenu?.findItem(R.id.track_number)?.setVisible(false)
                descendingItem?.setVisible(true)
                ascendingItem?.setVisible(true)
                descendingItem?.setChecked(false)
                ascendingItem?.setChecked(false)
                optionsMenu?.findItem(R.id.sort_by_name)?.setChecked(true)
                val preferenceSortOrder =
                    PreferenceStore.getPreference(this, "genresOrder", "ASC").toString()
                when (preferenceSortOrder) {
                    "ASC" -> ascendingItem?.setChecked(true)
                    "DESC" -> descendingItem?.setChecked(true)
                }
            }
        }
    }

    /**
     * Every branch writes keys only for the tabs it lists in sortCategory, then asks the view
     * model to re-sort. On the genres tab, name writes nothing but still re-sorts. Date added
     * always writes the songs key. Track number writes only for tabs 0 and 2.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val itemId: Int? = item?.itemId
        if (itemId != null && itemId == R.id.sort_by_name) {
            item!!.setChecked(!item.isChecked)

            if (sortCategory == 1) {
                PreferenceStore.setPreference(this, "songFragment", "name")
            }
            mainViewModel.applySortOrder(this)
        } else if (itemId != null && itemId == R.id.sort_by_album) {
            item!!.setChecked(!item.isChecked)
            when (sortCategory) {
                0 -> PreferenceStore.setPreference(this, "albumFragment", "album")
                1 -> PreferenceStore.setPreference(this, "songFragment", "album")
                2 -> PreferenceStore.setPreference(this, "artistFragment", "album")
            }
            mainViewModel.applySortOrder(this)
        } else if (itemId != null && itemId == R.id.sort_by_artist) {
            item!!.setChecked(!item.isChecked)
            when (sortCategory) {
                0 -> PreferenceStore.setPreference(this, "albumFragment", "artist")
                1 -> PreferenceStore.setPreference(this, "songFragment", "artist")
                2 -> PreferenceStore.setPreference(this, "artistFragment", "artist")
            }
            mainViewModel.applySortOrder(this)
        } else if (itemId != null && itemId == R.id.date_added) {
            item!!.setChecked(!item.isChecked)
            PreferenceStore.setPreference(this, "songFragment", "dateAdded")
            mainViewModel.applySortOrder(this)
        } else if (itemId != null && itemId == R.id.track_number) {
            item!!.setChecked(!item.isChecked)
            when (sortCategory) {
                0 -> PreferenceStore.setPreference(this, "albumFragment", "trackNumber")
                2 -> PreferenceStore.setPreference(this, "artistFragment", "trackNumber")
            }
            mainViewModel.applySortOrder(this)
        } else if (itemId != null && itemId == R.id.ascending) {
            // Choosing an order unchecks the other one. Clicking the order that is already checked
            // changes nothing and does not re-sort.
            descendingItem?.setChecked(false)
            if (!item!!.isChecked) {
                item.setChecked(true)
                when (sortCategory) {
                    0 -> PreferenceStore.setPreference(this, "albumOrder", "ASC")
                    1 -> PreferenceStore.setPreference(this, "songOrder", "ASC")
                    2 -> PreferenceStore.setPreference(this, "artistOrder", "ASC")
                    3 -> PreferenceStore.setPreference(this, "genresOrder", "ASC")
                }
                mainViewModel.applySortOrder(this)
            }
        } else if (itemId != null && itemId == R.id.sort_by_descending) {
            ascendingItem?.setChecked(false)
            if (!item!!.isChecked) {
                item.setChecked(true)
                when (sortCategory) {
                    0 -> PreferenceStore.setPreference(this, "albumOrder", "DESC")
                    1 -> PreferenceStore.setPreference(this, "songOrder", "DESC")
                    2 -> PreferenceStore.setPreference(this, "artistOrder", "DESC")
                    3 -> PreferenceStore.setPreference(this, "genresOrder", "DESC")
                }
                mainViewModel.applySortOrder(this)
            }
        }
        // After any click, a playing song's LiveData is set to itself so the player views are
        // redrawn with the new list order.
        if (MusicService.instance!!.player.isPlaying) {
            MusicService.instance!!.currentSong.value =
                MusicService.instance!!.currentSong.value
        }
        // Returning true marks every popup click as handled.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // serviceBound is checked first, so the activity unbinds only when binding completed.
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
    }

    /**
     * In the pro version nothing loads. A null interstitialAd, which happens when onOpenApp never
     * ran, is also skipped.
     */
    fun loadInterstitialAd() {
        if (!PreferenceStore.isRunning) {
            interstitialAd?.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Hands the bound service to the activity, then wires what needs it: the service's flags and
     * current song, the queue and lyrics sheets, the player controls, and the song list, which
     * waits for progress 1.
     */
    class MusicServiceConnection(val activity: MainActivity) : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The binder is cast to MusicService.MusicBinder, which works only for this app's own
            // service binder.
            val service = (binder as MusicService.MusicBinder).getService()
            activity.musicService = service
            activity.serviceBound = true
            // Codes 0, 1 and 2 tell PlaybackStateObserver which of the three service values it is
            // watching.
            service.ratePromptDue.observe(activity, PlaybackStateObserver(0, this))
            service.songsChanged.observe(activity, PlaybackStateObserver(1, this))
            service.isPlaying.observe(activity, PlaybackStateObserver(2, this))
            // Tied to the activity's lifecycle, so updates stop when it is destroyed.
            service.currentSong.observe(activity, Observer { song ->
                // Nothing has played yet: the player views stay as they are.
                if (song == null) return@Observer
                activity.findViewCached<TextView>(ViewIds.tv_mini_song_name).text = song.title
                activity.findViewCached<TextView>(ViewIds.tv_mini_player_song_artist).text = song.artistName
                activity.findViewCached<TextView>(ViewIds.tv_main_song_name).text = song.title
                activity.findViewCached<TextView>(ViewIds.tv_main_song_artist).text = song.artistName
                // The placeholder and an empty background stay when the song has no usable cover.
                Glide.with(activity).load(AppResources.iconDrawable).into(activity.findViewCached<ImageView>(ViewIds.img_main_player_song))
                activity.findViewCached<ImageView>(ViewIds.bg_blur).setImageDrawable(null)
                // The cover is loaded off the main thread for each new song, replacing the
                // placeholder set just above.
                activity.lifecycleScope.launch(Dispatchers.IO) { CoverArtLoader(activity, song, null).load() }
            })
            // Both sheets must declare CustomBottomSheetBehavior in the layout, or these casts
            // throw ClassCastException.
            activity.mainBottomSheetBehavior =
                BottomSheetBehavior.from(activity.findViewCached<View>(ViewIds.bottom_sheet_main_player_control)) as CustomBottomSheetBehavior
            val lyricsBehavior = BottomSheetBehavior.from(activity.findViewCached<View>(ViewIds.lyric_container)) as CustomBottomSheetBehavior
            activity.queueAdapter = PlaylistAdapter(activity)
            activity.topSongLayoutManager = TopSongLayoutManager(activity)
            val queueView = activity.findViewCached<AnimRecyclerView>(ViewIds.rv_main_player_control_songs_enqueue)
            // The queue list uses TopSongLayoutManager and a new PlaylistAdapter each time the
            // service connects.
            queueView.layoutManager = activity.topSongLayoutManager
            // Rows are dragged by their handle; the manager wraps the adapter to move them.
            val dragDropManager = RecyclerViewDragDropManager()
            queueView.adapter = dragDropManager.createWrappedAdapter(activity.queueAdapter!!)
            dragDropManager.attachRecyclerView(queueView)
            activity.findViewCached<View>(ViewIds.img_enqueue).setOnClickListener(PlayQueueClickListener(activity, service))
            activity.findViewCached<View>(ViewIds.img_enqueue_songs).setOnClickListener(PlayQueueClickListener(activity, service))
            activity.findViewCached<View>(ViewIds.close_enqueue_bottom_sheet).setOnClickListener(BottomSheetCollapseListener(activity))
            activity.findViewCached<View>(ViewIds.lyrics).setOnClickListener(LyricsClickListener(activity, service, lyricsBehavior))
            activity.findViewCached<View>(ViewIds.img_close_lyrics).setOnClickListener(LyricsCloseListener(activity, lyricsBehavior))
            // The mini and full player controls drive the same player instance.
            activity.findViewCached<PlayerControlView>(ViewIds.player_control_view_mini).player = service.player
            activity.findViewCached<PlayerControlView>(ViewIds.player_view_control).player = service.player
            // Set last, so anything waiting for progress 1 finds the player views already wired.
            activity.mainViewModel.progress.value = 1
        }

        /**
         * Called when the connection to the service is lost, not on unbindService. Clearing
         * serviceBound keeps onDestroy from unbinding again.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            activity.musicService = null
            activity.serviceBound = false
        }
    }
}
