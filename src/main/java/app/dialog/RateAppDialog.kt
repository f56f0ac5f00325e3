/*
 * Shows a five-star rating prompt and reacts to a single tap. Tapping a star stores that count in
 * rating and redraws the row so the first N stars use the filled drawable and the rest the
 * background one. It then logs an analytics event named "star" plus N, writes RATE_FIVE_STAR as 1
 * through PreferenceStore and closes the dialog; five stars also opens the app's store page first.
 * The later and send buttons close the dialog, and send logs the held rating only when one was
 * set. onCreate must run before onClick, since it assigns the analytics field and wires every
 * listener.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import best.audio.music.player.R

import app.prefs.PreferenceStore

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/** This class is responsible for showing dialog with rating star. */
class RateAppDialog(
    private val context: Context
) : Dialog(context), View.OnClickListener{
    /**
     * Assigned in onCreate, which runs before any of the wired views can be clicked, so onClick
     * can rely on it being set.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Star count from the last star tap, from 1 to 5; 0 means no star has been chosen, which the
     * send branch checks before logging.
     */
    private var rating = 0
    /**
     * Inflates the layout, then routes all five stars and the later and send containers to this
     * one listener, so onClick tells them apart only by view id.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_rate_app)
        firebaseAnalytics = Firebase.analytics
        findViewById<ImageView>(R.id.star_one).setOnClickListener(this)
        findViewById<ImageView>(R.id.star_two).setOnClickListener(this)
        findViewById<ImageView>(R.id.star_three).setOnClickListener(this)
        findViewById<ImageView>(R.id.star_four).setOnClickListener(this)
        findViewById<ImageView>(R.id.star_five).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.later).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.send).setOnClickListener(this)
    }
    /**
     * The view is asserted non-null. Later dismisses at once, send dismisses after optional
     * logging, and each star has its own branch; an id matching none of these falls through the
     * when and does nothing.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        if (id != R.id.later) {
            if (id != R.id.send) {
                when (id) {
                    R.id.star_five -> {
                        rating = 5
                        val bundle = Bundle()
                        // The bundle carries the count as a long under "star", while the event
                        // name embeds it, giving "star5" here.
                        bundle.putLong("star", 5L)
                        firebaseAnalytics.logEvent("star" + rating.toString(), bundle)
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_one))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_two))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_three))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_four))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_five))
                        // Tries the store app first by pinning the intent's package; if starting
                        // it throws, for example when no activity handles it, the catch opens a
                        // market: link built from this app's own package name instead.
                        try {
                            val myIntent = Intent(Intent.ACTION_VIEW)
                            myIntent.data = Uri.parse(
                                "https://play.google.com/store/apps/details?id=best.audio.music.player")
                            myIntent.setPackage("com.android.vending")
                            context?.startActivity(myIntent)
                        } catch (e: Exception) {
                            // NO_HISTORY keeps the opened screen off the back stack, and
                            // NEW_DOCUMENT with MULTIPLE_TASK lets it open as a separate task.
                            context?.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.packageName)
                                ).addFlags(
                                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK))
                        }
                        // The same value 1 is written for every star count, not only five, so
                        // tapping any star leaves this preference in the same state.
                        PreferenceStore.setPreference(context, "RATE_FIVE_STAR", 1)
                        // Dismissal comes last, after the redraw, the event and the store launch
                        // have all been started.
                        dismiss()
                    }
                    // Four stars: the first four views get the filled drawable and the fifth the
                    // background one, so the row shows exactly four filled whatever was drawn
                    // before.
                    R.id.star_four -> {
                        rating = 4
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_one))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_two))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_three))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_four))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_five))
                        val bundle = Bundle()
                        bundle.putLong("star", 4L)
                        firebaseAnalytics.logEvent("star" + rating.toString(), bundle)
                        PreferenceStore.setPreference(context, "RATE_FIVE_STAR", 1)
                        dismiss()
                    }
                    // This branch clears stars two to five before filling star one; each view gets
                    // one load, so the end state is a row with only the first star filled.
                    R.id.star_one -> {
                        rating = 1
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_two))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_three))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_four))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_five))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_one))
                        val bundle = Bundle()
                        bundle.putLong("star", 1L)
                        firebaseAnalytics.logEvent("star" + rating.toString(), bundle)
                        PreferenceStore.setPreference(context, "RATE_FIVE_STAR", 1)
                        dismiss()
                    }
                    // Three stars: the first three are filled and the last two reset to the
                    // background drawable.
                    R.id.star_three -> {
                        rating = 3
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_one))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_two))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_three))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_four))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_five))
                        val bundle = Bundle()
                        bundle.putLong("star", 3L)
                        firebaseAnalytics.logEvent("star" + rating.toString(), bundle)
                        PreferenceStore.setPreference(context, "RATE_FIVE_STAR", 1)
                        dismiss()
                    }
                    // Two stars: the first two are filled and stars three to five reset to the
                    // background drawable.
                    R.id.star_two -> {
                        rating = 2
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_one))
                        Glide.with(context).load(R.drawable.star).into(
                            findViewById<ImageView>(R.id.star_two))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_three))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_four))
                        Glide.with(context).load(R.drawable.star_background).into(
                            findViewById<ImageView>(R.id.star_five))
                        val bundle = Bundle()
                        bundle.putLong("star", 2L)
                        firebaseAnalytics.logEvent("star" + rating.toString(), bundle)
                        PreferenceStore.setPreference(context, "RATE_FIVE_STAR", 1)
                        dismiss()
                    }
                }
            } else if (rating != 0) {
                // Send with a chosen rating logs the same event name a star tap produces, but here
                // the bundle holds the rating as a string rather than a long.
                val bundle = Bundle()
                bundle.putString("star", rating.toString())
                firebaseAnalytics.logEvent("star" + rating.toString(), bundle)
                // Send stores the same preference value the star branches write before closing.
                PreferenceStore.setPreference(context, "RATE_FIVE_STAR", 1)
                dismiss()
            } else {
                // Send with rating still 0 closes the dialog without logging or storing anything.
                dismiss()
            }
        } else {
            // Later closes the dialog without logging or touching PreferenceStore.
            dismiss()
        }
    }
}
