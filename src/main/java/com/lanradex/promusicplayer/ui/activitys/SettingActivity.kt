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
import c.j.a.a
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
        // The switch starts from the stored value, default false. The cast throws if the stored
        // value is not a Boolean.
        switchButton.isChecked = PreferenceStore.getPreference(
            this@SettingActivity,
            "HANDLE_AUDIO_BEING_NOISY",
            false
        ) as Boolean
        // Each toggle updates the player only when a service instance exists. The new value is
        // always written to the same key read above.
        switchButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {

                if (isChecked) {
                    MusicService.instance?.player?.c(true)
                    PreferenceStore.setPreference(
                        this@SettingActivity,
                        "HANDLE_AUDIO_BEING_NOISY",
                        true
                    )
                } else {
                    MusicService.instance?.player?.c(false)
                    PreferenceStore.setPreference(
                        this@SettingActivity,
                        "HANDLE_AUDIO_BEING_NOISY",
                        false
                    )
                }

            }
        })

        findViewById<RecyclerView>(ViewIds.rv_choose_color).setHasFixedSize(true)
        // With nested scrolling off, this horizontal list scrolls on its own and does not pass
        // scroll events to its parent.
        findViewById<RecyclerView>(ViewIds.rv_choose_color).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.rv_choose_color).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL, false
        )

        findViewById<RecyclerView>(ViewIds.rv_choose_color).adapter = TextColorAdapter(this)

        findViewById<ConstraintLayout>(ViewIds.tv_auto_start).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // A new helper is built on every click. All brand strings and component names come
                // from its fields.
                val autoStartHelper = a(null)
                val activity = this@SettingActivity
                // Build.BRAND is lowercased before being compared exactly with the helper's brand
                // fields. A brand that matches no branch leaves success false.
                val brand = Build.BRAND.toLowerCase(Locale.getDefault())
                var success = false
                // Open the manufacturer's auto-start settings screen, trying the known components in turn
                when {
                    brand == autoStartHelper.h -> {
                        // Each branch first checks through the helper whether the package is
                        // present. If that check fails, nothing is launched and the toast below is
                        // shown.
                        if (autoStartHelper.a(activity, autoStartHelper.i)) {
                            try {
                                // If this launch throws, the catch tries the next component.
                                // success is set only after a call returns without throwing.
                                autoStartHelper.a(activity, autoStartHelper.i, autoStartHelper.j)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.a(activity, autoStartHelper.i, autoStartHelper.k)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // Two brand values share one package and one component.
                    brand == autoStartHelper.a || brand == autoStartHelper.b_3 -> {
                        if (autoStartHelper.a(activity, autoStartHelper.c)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.c, autoStartHelper.d)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.e -> {
                        if (autoStartHelper.a(activity, autoStartHelper.f)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.f, autoStartHelper.g)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.l -> {
                        if (autoStartHelper.a(activity, autoStartHelper.m)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.m, autoStartHelper.n_3)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.o -> {
                        if (autoStartHelper.a(activity, autoStartHelper.p)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.p, autoStartHelper.q)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.a(activity, autoStartHelper.p, autoStartHelper.r)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    brand == autoStartHelper.s -> {
                        // Either package being present allows the attempts. They always run in the
                        // order t/v, then u/w, then t/x, and each one runs only after the previous
                        // one throws.
                        if (autoStartHelper.a(activity, autoStartHelper.t) || autoStartHelper.a(activity, autoStartHelper.u)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.t, autoStartHelper.v)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.a(activity, autoStartHelper.u, autoStartHelper.w)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    try {
                                        autoStartHelper.a(activity, autoStartHelper.t, autoStartHelper.x)
                                        success = true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    brand == autoStartHelper.y -> {
                        // Same three-step fallback as above, in the order z/B, A/C, z/D. Each step
                        // runs only if the step before it threw.
                        if (autoStartHelper.a(activity, autoStartHelper.z) || autoStartHelper.a(activity, autoStartHelper.A)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.z, autoStartHelper.B)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    autoStartHelper.a(activity, autoStartHelper.A, autoStartHelper.C)
                                    success = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    try {
                                        autoStartHelper.a(activity, autoStartHelper.z, autoStartHelper.D)
                                        success = true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    brand == autoStartHelper.E -> {
                        if (autoStartHelper.a(activity, autoStartHelper.F)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.F, autoStartHelper.G)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.H -> {
                        if (autoStartHelper.a(activity, autoStartHelper.I)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.I, autoStartHelper.J)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    brand == autoStartHelper.K -> {
                        if (autoStartHelper.a(activity, autoStartHelper.L)) {
                            try {
                                autoStartHelper.a(activity, autoStartHelper.L, autoStartHelper.M)
                                success = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // The toast appears only when nothing was launched. That covers an unmatched
                // brand, an absent package, or every attempt throwing.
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
        return if (item.itemId != android.R.id.home) {
            super.onOptionsItemSelected(item)
        } else {
            onBackPressed()
            // Home goes back the same way the system back button does.
            return true
        }
    }
}
