/*
 * Drives MainActivity through its exit, rating, update and pro-purchase flows under Robolectric
 * and checks the dialogs shown, the preferences written, the analytics events logged and the
 * activities started. Each test starts the activity through Harness and acts on it with back
 * presses or view clicks. It then reads the latest showing dialog and the next started intent from
 * Robolectric's shadows. The open count, rating and pro flags are set and read in default shared
 * preferences under keys such as appOpen, RATE_FIVE_STAR and PRO_VERSION. Billing and the latest
 * seen version are reset around every test so that nothing carries over inside the JVM.
 */
package app

import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.dialog.ExitAdDialog
import app.dialog.RateAppDialog
import app.dialog.RateDialog
import app.prefs.PreferenceStore
import app.resources.ViewIds
import best.audio.music.player.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.ui.activitys.ProVersionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * The store page that both the five-star path and the update button must open; started intents
     * are compared against it exactly.
     */
    private val storeApp = "https://play.google.com/store/apps/details?id=best.audio.music.player"

    /**
     * Default shared preferences of the current test's Application, where MainActivity keeps its
     * open count, rating, update and pro flags.
     */
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(Harness.app())

    /** The fifth open of the app, the first past the count onBackPressed checks. */
    private fun startFifth(): MainActivity {
        // Stored as 4 so that the start below counts itself as the fifth open, as a fresh start
        // stores 1. commit rather than apply writes the value before the activity reads it.
        prefs().edit().putInt("appOpen", 4).commit()
        return Harness.startMain().get()
    }

    private fun Dialog.click(id: Int) {
        // Clicks the view with this id inside the dialog, then moves the clock 100 ms so that
        // dismissals and follow-up dialogs posted by the click have run before the test looks.
        findViewById<View>(id).performClick()
        Harness.idle(100)
    }

    /**
     * Null both when no dialog has been shown and when the latest one is already dismissed, so
     * assertNull here means no dialog is on screen.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * nextStartedActivity consumes the intent it returns, so each call yields the next unread
     * start; tests clear the queue first so that older starts are not taken for the one expected.
     */
    private fun startedActivity(): Intent? = shadowOf(Harness.app()).nextStartedActivity

    /** A push on the "update" topic, delivered as the system does: to the service the manifest declares for it. */
    private fun push(version: String) {
        // Looks up the service that handles the messaging-event action in this package instead of
        // naming it; single fails the test if the manifest declares none or more than one.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(Harness.app().packageName)
        val service = Harness.app().packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        // The from extra marks the message as coming from the update topic, and version carries
        // the advertised version code that the test sets against the installed one.
        intent.setClassName(Harness.app(), service).putExtra("from", "/topics/update").putExtra("version", version)
        // Builds the service with that intent, creates it and delivers the intent as a start
        // command, then idles so that main-thread work posted while handling it has run.
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(service) as Class<Service>, intent).create().startCommand(0, 1)
        Harness.idle(100)
    }

    // The stand-ins and PreferenceStore keep their state for the whole JVM: each test starts as a fresh process.
    @Before
    @After
    fun freshProcess() {
        // Runs both before and after each test, so that a test failing midway still leaves no
        // offered product or purchase outcome for the next one.
        BillingClient.testReset()
        // Clears the version last seen by the update flow, which otherwise reaches the next test's
        // MainActivity.
        PreferenceStore.latestVersion.value = null
    }

    @Test
    fun backLeavesBeforeTheOpenCountThenShowsRateAndAfterARatingTheExitDialog() {
        // The very first start stores an open count of 1, and back then finishes the activity
        // without any dialog.
        val first = Harness.startMain().get()
        assertEquals(1, prefs().getInt("appOpen", 0))
        first.onBackPressed()
        assertTrue(first.isFinishing)
        assertNull(shownDialog())

        val main = startFifth()
        // On the fifth open, back shows the rate dialog instead of leaving. Answering no stores
        // RATE_FIVE_STAR as 1, and that stored value lets the next back press reach the exit
        // dialog.
        main.onBackPressed()
        val rate = shownDialog() as RateDialog
        rate.click(ViewIds.itNo)
        assertFalse(rate.isShowing)
        assertEquals(1, prefs().getInt("RATE_FIVE_STAR", 0))

        // With a rating stored, back offers the exit dialog. noExit keeps the activity, a further
        // back shows the same dialog instance again, and yesExit finishes.
        main.onBackPressed()
        val exit = shownDialog() as ExitAdDialog
        exit.click(ViewIds.noExit)
        assertFalse(exit.isShowing)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(exit.isShowing)
        exit.click(ViewIds.yesExit)
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateOkOpensTheStarsLaterClosesAndFiveStarsSaveLogAndOpenTheStoreApp() {
        val main = startFifth()
        // OK on the rate dialog replaces it with the star dialog. Later only closes it and leaves
        // RATE_FIVE_STAR at 0, so the next back shows the rate dialog again rather than the exit
        // dialog.
        main.onBackPressed()
        (shownDialog() as RateDialog).click(ViewIds.itOK)
        val later = shownDialog() as RateAppDialog
        later.click(R.id.later)
        assertFalse(later.isShowing)
        assertEquals(0, prefs().getInt("RATE_FIVE_STAR", 0))

        main.onBackPressed()
        (shownDialog() as RateDialog).click(ViewIds.itOK)
        val stars = shownDialog() as RateAppDialog
        // Cleared so that the only start read afterwards is the one caused by the five-star click.
        shadowOf(Harness.app()).clearNextStartedActivities()
        stars.click(R.id.star_five)
        assertFalse(stars.isShowing)
        assertEquals(1, prefs().getInt("RATE_FIVE_STAR", 0))
        // Each logged event is a pair of event name and parameter bundle; five stars logs star5
        // with a long star value of 5.
        val event = FirebaseAnalytics.testLoggedEvents().last()
        assertEquals("star5", event.first)
        assertEquals(5L, event.second.getLong("star"))
        val store = startedActivity()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(storeApp, store.dataString)
        // The intent is pinned to the Play Store package, so it opens the store app rather than a
        // browser.
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun aLowerStarSavesTheRatingWithoutTheStoreAndBackThenOffersTheExitDialog() {
        val main = startFifth()
        main.onBackPressed()
        (shownDialog() as RateDialog).click(ViewIds.itOK)
        shadowOf(Harness.app()).clearNextStartedActivities()
        (shownDialog() as RateAppDialog).click(R.id.star_two)
        // Two stars closes the star dialog with no follow-up dialog. It still stores the rating
        // and logs star2, but starts no activity.
        assertNull(shownDialog())
        assertEquals(1, prefs().getInt("RATE_FIVE_STAR", 0))
        assertEquals("star2", FirebaseAnalytics.testLoggedEvents().last().first)
        assertNull(startedActivity())
        // Because a rating is stored, back now goes straight to the exit dialog.
        main.onBackPressed()
        assertTrue(shownDialog() is ExitAdDialog)
    }

    @Test
    fun aStoredOrPushedNewerVersionShowsUpdateNowWhichOpensTheStoreAndHides() {
        // A stored UPDATE flag alone, without any push, makes the update button visible at start.
        prefs().edit().putBoolean("UPDATE", true).commit()
        val main = Harness.startMain().get()
        val button = main.findViewById<View>(ViewIds.update_now)
        val version = main.findViewById<View>(ViewIds.app_version)
        assertEquals(View.VISIBLE, button.visibility)
        shadowOf(Harness.app()).clearNextStartedActivities()
        // The click opens the store page, swaps the button for the version label and clears the
        // stored flag.
        button.performClick()
        assertEquals(storeApp, startedActivity()!!.dataString)
        assertEquals(View.GONE, button.visibility)
        assertEquals(View.VISIBLE, version.visibility)
        assertFalse(prefs().getBoolean("UPDATE", true))

        // A push for the installed version leaves the button hidden. A higher version shows the
        // button, hides the version label and stores the flag again for later starts.
        push("1") // the installed version code
        assertEquals(View.GONE, button.visibility)
        push("2")
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(View.GONE, version.visibility)
        assertTrue(prefs().getBoolean("UPDATE", false))
    }

    /**
     * Opens the pro screen through its navigation entry. Under Robolectric the click only records
     * an intent, so the activity is built from that intent and set up by hand, then idled so that
     * the price answer can arrive.
     */
    private fun openProScreen(main: MainActivity): ProVersionActivity {
        shadowOf(Harness.app()).clearNextStartedActivities()
        main.findViewById<View>(ViewIds.nav_pro_version).performClick()
        val intent = startedActivity()!!
        assertEquals(ProVersionActivity::class.java.name, intent.component!!.className)
        val pro = Robolectric.buildActivity(ProVersionActivity::class.java, intent).setup().get()
        Harness.idle(100)
        return pro
    }

    /**
     * Offers one in-app product, pro_version, whose price text the pro screen must show unchanged.
     */
    private fun offerPro() = BillingClient.testOfferSku(
        SkuDetails("""{"productId":"pro_version","type":"inapp","price":"€2.49"}"""))

    @Test
    fun theProScreenShowsThePriceButTheUnpaidAnswerBuysNothingAndAdsStayOn() {
        offerPro()
        val main = Harness.startMain().get()
        val pro = openProScreen(main)
        assertEquals("€2.49", pro.findViewById<TextView>(ViewIds.tv_price).text.toString())
        // With no purchase outcome set, the buy click completes without payment and PRO_VERSION
        // stays false.
        pro.findViewById<View>(ViewIds.btn_buy_now).performClick()
        Harness.idle(100)
        assertFalse(prefs().getBoolean("PRO_VERSION", false))

        // A later start therefore still prepares both the interstitial ad and the exit dialog.
        val next = Harness.startMain().get()
        assertNotNull(next.interstitialAd)
        assertNotNull(next.exitAdDialog)
    }

    @Test
    fun aPaidAnswerSavesProAndTheNextStartSkipsTheAdSteps() {
        offerPro()
        val pro = openProScreen(Harness.startMain().get())
        // Makes the purchase flow answer OK, which the pro screen must turn into a stored
        // PRO_VERSION flag.
        BillingClient.testSetPurchaseOutcome(BillingClient.BillingResponseCode.OK)
        pro.findViewById<View>(ViewIds.btn_buy_now).performClick()
        Harness.idle(100)
        assertTrue(prefs().getBoolean("PRO_VERSION", false))

        // A stored rating on a fifth open would bring the exit dialog on back. With pro stored,
        // neither ad nor exit dialog is built, the native ad area gives way to circleView, and
        // back finishes at once.
        prefs().edit().putInt("RATE_FIVE_STAR", 1).commit()
        val next = startFifth()
        assertNull(next.interstitialAd)
        assertNull(next.exitAdDialog)
        assertEquals(View.GONE, next.findViewById<View>(ViewIds.nativeAd_container).visibility)
        assertEquals(View.VISIBLE, next.findViewById<View>(ViewIds.circleView).visibility)
        next.onBackPressed()
        assertNull(shownDialog())
        assertTrue(next.isFinishing)
    }
}
