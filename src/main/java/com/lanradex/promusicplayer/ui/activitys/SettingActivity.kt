/*
 * Builds the settings screen: a switch for pausing when audio becomes noisy, a horizontal picker
 * of text colours, and a row that opens the phone maker's auto-start settings. The switch state is
 * kept in PreferenceStore under one key and is also pushed to the music service's player when an
 * instance exists. The auto-start row compares the lowercased device brand against
 * AutoStartPermissionHelper's brand fields and tries to launch the matching settings component. It
 * falls back to other components when a launch throws. When no launch succeeds, a toast asks the
 * user to open the device's settings by hand.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.adapters.TextColorAdapter
import app.prefs.PreferenceStore
import app.ads.ui.AppResources
import best.audio.music.player.R
import com.judemanutd.autostarter.AutoStartPermissionHelper
import com.lanradex.promusicplayer.service.MusicService
import java.util.Locale

class SettingActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        setSupportActionBar(findViewById(ViewIds.setting_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.setting)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        window.setBackgroundDrawableResource(AppResources.backgroundDrawable)

        val switchButton = findViewById<Switch>(ViewIds.switch_pause_headset_disconnect)
        // The stored value is cast to Boolean, so only a Boolean may be saved under this key; with
        // nothing saved the switch starts off. The check is set before the listener is attached,
        // so loading it neither writes the preference nor touches the player.
        switchButton.isChecked = PreferenceStore.getPreference(
            this@SettingActivity,
            "HANDLE_AUDIO_BEING_NOISY",
            false
        ) as Boolean
        // Both branches do the same two steps with opposite values. First they update the player,
        // but only if MusicService.instance and its player are both non-null; then they save the
        // choice. With no service instance, only the saved value changes.
        switchButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {

                if (isChecked) {
                    MusicService.instance?.player?.setHandleAudioBecomingNoisy(true)
                    PreferenceStore.setPreference(
                        this@SettingActivity,
                        "HANDLE_AUDIO_BEING_NOISY",
                        true
                    )
                } else {
                    MusicService.instance?.player?.setHandleAudioBecomingNoisy(false)
                    PreferenceStore.setPreference(
                        this@SettingActivity,
                        "HANDLE_AUDIO_BEING_NOISY",
                        false
                    )
                }

            }
        })

        // The colour row scrolls sideways by itself, and with nested scrolling off it takes no
        // part in nested scrolling with an enclosing scrolling parent.
        findViewById<RecyclerView>(ViewIds.rv_choose_color).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rv_choose_color).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.rv_choose_color).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL, false
        )

        findViewById<RecyclerView>(ViewIds.rv_choose_color).adapter = TextColorAdapter(this)

        findViewById<ConstraintLayout>(ViewIds.tv_auto_start).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // The helper is fetched on every click. All brand strings and component names come
                // from its fields.
                val autoStartHelper = AutoStartPermissionHelper.getInstance()
                val activity = this@SettingActivity
                // Build.BRAND is lowercased with the device's default locale, so "Xiaomi" becomes
                // "xiaomi", which must then equal one of the helper's brand fields exactly.
                val brand = Build.BRAND.lowercase(Locale.getDefault())
                // Stays false unless some startIntent call returns without throwing; it alone
                // decides whether the toast appears.
                var success = false
                // Open the manufacturer's auto-start settings screen, trying the known components in turn
                when {
                    // Only the first matching branch of this when runs. A brand with no branch
                    // leaves success false and leads straight to the toast.
                    brand == autoStartHelper.brandAsus -> {
                        // Asus tries the main component first and, only if launching it throws, a
                        // fallback component in the same package.
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageAsusMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageAsusMain, autoStartHelper.packageAsusComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.startIntent(activity, autoStartHelper.packageAsusMain, autoStartHelper.packageAsusComponentFallback)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // Xiaomi and Redmi share one package and one component, and there is no
                    // fallback if the launch throws.
                    brand == autoStartHelper.brandXiaomi || brand == autoStartHelper.brandRedmi -> {
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageXiaomiMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageXiaomiMain, autoStartHelper.packageXiaomiComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.brandLetv -> {
                        // One guarded attempt: if the package check fails, no launch is tried at
                        // all and success stays false.
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageLetvMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageLetvMain, autoStartHelper.packageLetvComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.brandHonor -> {
                        // Honor is matched separately from Huawei and has a single component with
                        // no fallback.
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageHonorMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageHonorMain, autoStartHelper.packageHonorComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.brandHuawei -> {
                        // Huawei uses the same two-step pattern as Asus: the main component, then
                        // a fallback component in the same package.
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageHuaweiMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageHuaweiMain, autoStartHelper.packageHuaweiComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.startIntent(activity, autoStartHelper.packageHuaweiMain, autoStartHelper.packageHuaweiComponentFallback)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    brand == autoStartHelper.brandOppo -> {
                        // Either package being present allows the attempts. They run in the order
                        // written, and each one runs only after the previous one throws.
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageOppoMain) || autoStartHelper.isPackageExists(activity, autoStartHelper.packageOppoFallback)) {
                            try {
                                // This first attempt targets the main package even when only the
                                // fallback package passed the check above.
                                autoStartHelper.startIntent(activity, autoStartHelper.packageOppoMain, autoStartHelper.packageOppoComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.startIntent(activity, autoStartHelper.packageOppoFallback, autoStartHelper.packageOppoComponentFallback)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    try {
                                        // The last attempt goes back to the main package with a
                                        // third component.
                                        autoStartHelper.startIntent(activity, autoStartHelper.packageOppoMain, autoStartHelper.packageOppoComponentFallbackA)
                                        success = true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    brand == autoStartHelper.brandVivo -> {
                        // Same three-step fallback as above. Each step runs only if the step before it threw.
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageVivoMain) || autoStartHelper.isPackageExists(activity, autoStartHelper.packageVivoFallback)) {
                            try {
                                // As with Oppo, this first attempt targets the main package even
                                // if only the fallback package is installed.
                                autoStartHelper.startIntent(activity, autoStartHelper.packageVivoMain, autoStartHelper.packageVivoComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.startIntent(activity, autoStartHelper.packageVivoFallback, autoStartHelper.packageVivoComponentFallback)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    try {
                                        autoStartHelper.startIntent(activity, autoStartHelper.packageVivoMain, autoStartHelper.packageVivoComponentFallbackA)
                                        success = true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    brand == autoStartHelper.brandNokia -> {
                        // Nokia, Samsung and OnePlus below each make one guarded attempt with no
                        // fallback, so one thrown exception means failure for these brands.
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageNokiaMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageNokiaMain, autoStartHelper.packageNokiaComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.brandSamsung -> {
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageSamsungMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageSamsungMain, autoStartHelper.packageSamsungComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.brandOnePlus -> {
                        if (autoStartHelper.isPackageExists(activity, autoStartHelper.packageOnePlusMain)) {
                            try {
                                autoStartHelper.startIntent(activity, autoStartHelper.packageOnePlusMain, autoStartHelper.packageOnePlusComponent)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // The flag becomes a string only for this comparison. The toast shows for an
                // unlisted brand, a missing package, or when every attempt threw; for example, a
                // matched brand whose isPackageExists check returns false leaves success false and
                // shows the toast.
                val result = if (success) "Successfull" else "Failed"
                if (result == "Failed") {
                    Toast.makeText(
                        this@SettingActivity,
                        "Please go to the device's settings to enable this feature",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like back; any other item falls through to the default handler.
        return if (item.itemId != android.R.id.home) {
            super.onOptionsItemSelected(item)
        } else {
            onBackPressed()
            return true
        }
    }
}
