/*
 * Checks the signed-in home screen against the backend: the tab bar, the swipe deck of matches
 * with its location alarm, the Nearby map markers and a partner's profile with its photo pager.
 * Before each test the app holds both location permissions and a GPS fix at the test's own random
 * place. Users are created around that place by offsets in latitude, and home logs one in and
 * brings HomeMainActivity up to resumed. ids asks an endpoint directly for the ids it returns, so
 * backend state can be checked without going through the screens.
 */
package com.alnedex.afinally

import android.Manifest
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnedex.afinally.Fragment.Chat
import com.alnedex.afinally.Fragment.Match
import com.alnedex.afinally.Fragment.Nearby
import com.alnedex.afinally.receiver.MyAlarmReceiver
import com.daprlabs.aaron.swipedeck.SwipeDeck
import com.rd.PageIndicatorView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 9-12: Home's tabs, the match deck and its location alarm, the nearby map, the partner's profile. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    // A place of its own, so users other tests make elsewhere are out of reach.
    private val lat = -50 + Math.random() * 100
    /**
     * Latitude stays within ±50 and longitude within ±170, so offsets of about a degree stay valid
     * without nearing a pole or the date line.
     */
    private val lon = -170 + Math.random() * 340

    @Before
    fun device() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        place(lat)
    }

    /**
     * Replaces the last known GPS fix with one stamped with the current time, at latitude la and
     * the test's longitude.
     */
    private fun place(la: Double) = shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = la; longitude = lon; time = System.currentTimeMillis() })

    private fun home(me: String) = TestSupport.login(me).let { Robolectric.buildActivity(HomeMainActivity::class.java).setup().get() }

    private fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity

    private fun shown(home: HomeMainActivity) = home.supportFragmentManager.findFragmentById(R.id.content_main)

    /** The map stand-in's marker views, once Nearby has placed the own-location one. */
    private fun markers(home: HomeMainActivity) = ((shown(home) as? Nearby)?.childFragmentManager?.findFragmentById(R.id.map)?.view as ViewGroup?)
        ?.takeIf { it.childCount > 0 }?.let { m -> (0 until m.childCount).map { m.getChildAt(it) as TextView } }

    /**
     * la defaults to the test's place; the longitude is always the test's.
     */
    private fun ids(endpoint: String, me: String, key: String, la: Double = lat) = TestSupport.api(endpoint, "user_id" to me, "user_lat" to la, "user_lon" to lon)
        .getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } }

    @Test
    fun toolbarSwitchesFragments_profileOpens_backTwiceLeaves() {
        val home = home(TestSupport.newUser("Hana", "1", lat, lon))
        val colour = { v: TextView -> v.currentTextColor }
        // The selected tab's text uses hometitlecolor, the others hometoptextcolor.
        val title = app.resources.getColor(R.color.hometitlecolor)
        val other = app.resources.getColor(R.color.hometoptextcolor)
        assertTrue(shown(home) is Match)
        assertEquals(title, colour(home.tvMatch))
        home.tvNearby.performClick()
        // Nearby only counts as shown once its map holds a marker.
        TestSupport.idleUntil { markers(home) != null }
        assertEquals(listOf(title, other), listOf(colour(home.tvNearby), colour(home.tvMatch)))
        home.ivHeart.performClick()
        TestSupport.idleUntil { shown(home) is Chat }
        // The heart is not one of the text tabs, so on Chat both text tabs show as unselected.
        assertEquals(listOf(other, other), listOf(colour(home.tvNearby), colour(home.tvMatch)))
        home.tvMatch.performClick()
        TestSupport.idleUntil { shown(home) is Match }
        assertEquals(title, colour(home.tvMatch))

        home.ivUser.performClick()
        assertEquals(ProfileActivity::class.java.name, started(home).component!!.className)

        home.onBackPressed()
        // The first back press only shows this snackbar.
        TestSupport.idleUntil { home.findViewById<TextView>(R.id.snackbar_text)?.text == "Press again to exit" }
        assertTrue(!home.isFinishing)
        home.onBackPressed()
        // The second back press starts an intent for the home screen and finishes.
        assertTrue(started(home).hasCategory(Intent.CATEGORY_HOME))
        assertTrue(home.isFinishing)
    }

    @Test
    fun deckShowsMatches_swipesLikeAndPass_cardOpensProfile_emptyView_alarmSendsLocation() {
        val me = TestSupport.newUser("Mia", "1", lat, lon)
        val near = TestSupport.newUser("Ned", "0", lat + 0.01, lon)
        val next = TestSupport.newUser("Fin", "0", lat + 0.1, lon)
        // As an earlier sign-out on this device leaves it: the alarm's receiver off.
        val receiver = ComponentName(app, MyAlarmReceiver::class.java)
        // Disabled before Home starts, so the later check shows that starting Match turns the
        // receiver back on.
        app.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        val home = home(me)
        val match = shown(home) as Match
        // Both other users are on the deck; the top card is the last child.
        TestSupport.idleUntil { match.SwipeDeck.childCount == 2 }
        val top = match.SwipeDeck.getChildAt(1)
        // 0.01 degree of latitude is about 1.11 km, shown to one decimal as 1.1 km.
        assertEquals(listOf("Ned", "1.1 km"), listOf(R.id.tvName, R.id.tvDistance).map { top.findViewById<TextView>(it).text.toString() })
        top.performClick()
        val profile = started(home)
        assertEquals(listOf(PartnersProfileActivity::class.java.name, near, "Ned"),
            listOf(profile.component!!.className, profile.getStringExtra("id"), profile.getStringExtra("name")))

        // A right swipe likes the top card, Ned; the pass button then judges Fin.
        swipeRight(match.SwipeDeck)
        match.fabPass.performClick()
        // Both judgements are done once neither user comes back as a match.
        TestSupport.idleUntil { ids("get_dating_matches", me, "PartnersData").isEmpty() }
        // Both like back: only the one liked by the swipe becomes a chat partner.
        for (p in listOf(near, next)) TestSupport.api("AddUserLike", "user_id" to p, "partner_id" to me)
        assertEquals(listOf(near), ids("get_chat_partners", me, "ChatPartnersData"))

        // The device moves; Nearby and Chat are left before their answers arrive, which they then ignore.
        place(lat + 1)
        // The move is about 111 km; the sleep gives Nearby time to send its request before it is
        // left.
        home.tvNearby.performClick(); home.supportFragmentManager.executePendingTransactions(); Thread.sleep(300)
        home.ivHeart.performClick(); home.supportFragmentManager.executePendingTransactions()
        home.tvMatch.performClick(); home.supportFragmentManager.executePendingTransactions()
        // A fresh Match instance, with no match at the new fix, shows its empty view.
        TestSupport.idleUntil { shown(home) != match && (shown(home) as Match).llEmpty.visibility == View.VISIBLE }
        // No progress dialog of the abandoned screens stays open.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        // The alarm the new Match set carries the new fix to MyAlarmReceiver, which stores it again after we move the user away.
        TestSupport.api("AddUserLocation", "user_id" to me, "lat" to 0, "lon" to 0)
        // The last alarm set is the new Match's; its interval of 60000 ms is one minute.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.last()
        assertEquals(60000L, alarm.interval)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(receiver))
        // Fires the alarm as the system would, delivering the fix to MyAlarmReceiver.
        alarm.operation!!.send()
        val other = TestSupport.newUser("Oda", "0", lat + 1.02, lon)
        // Oda is about 2.2 km from the new fix, so finding me near her proves the receiver stored
        // it over the (0, 0) set above.
        TestSupport.idleUntil { me in ids("get_dating_matches_nearby", other, "PartnersMapData", lat + 1.02) }
    }

    /**
     * One right swipe: down near the left edge, two moves, and up 10 px from the right edge, all
     * at y 100 with one time stamp.
     */
    private fun swipeRight(deck: SwipeDeck) {
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to deck.width - 10f, MotionEvent.ACTION_UP to deck.width - 10f))
            deck.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100f, 0))
    }

    @Test
    fun nearbyPutsOneMarkerAMatch_markerOpensProfile_ownMarkerDoesNothing() {
        val me = TestSupport.newUser("Nia", "1", lat, lon)
        val a = TestSupport.newUser("Ari", "0", lat + 0.01, lon)
        TestSupport.newUser("Ben", "0", lat, lon + 0.01)
        val home = home(me)
        // No fix yet: Nearby asks again until the device has one.
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        val here = app.getSystemService(LocationManager::class.java).getLastKnownLocation(LocationManager.GPS_PROVIDER)
        // Saving the fix before clearing it lets the same point be restored below.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        home.tvNearby.performClick()
        // About 250 ms of idling gives Nearby time to try while there is no fix.
        repeat(5) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        // The count leaves out the own-location marker: two users around, three markers.
        TestSupport.idleUntil { (shown(home) as? Nearby)?.view?.findViewById<TextView>(R.id.tvMatchCount)?.text == "2 Around" }
        val byTitle = markers(home)!!.associateBy { it.text.toString() }
        assertEquals(setOf("Your current location", "Ari", "Ben"), byTitle.keys)
        byTitle.getValue("Your current location").performClick()
        assertNull(started(home))
        byTitle.getValue("Ari").performClick()
        // A user's marker opens that user's profile, with the id as extra.
        assertEquals(a, started(home).getStringExtra("id"))
    }

    @Test
    fun partnerProfileShowsDetailsAndPhotos_photoOpensFullScreen() {
        val me = TestSupport.newUser("Pia", "1", lat, lon)
        val partner = TestSupport.newUser("Rex", "0", lat, lon)
        val png = RequestBody.create(MediaType.parse("image/png"), byteArrayOf(-119, 80, 78, 71))
        // Two photos are uploaded straight to the gallery endpoint, each as an image[] part named
        // p1.png or p2.png; closing each response frees its connection.
        for (n in 1..2) OkHttpClient().newCall(Request.Builder().url(CommonUtilities.BASE_URL + "AddMultipleUserGallery.php").post(
            MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("user_id", partner).addFormDataPart("image[]", "p$n.png", png).build()).build()).execute().close()
        TestSupport.login(me)
        val extras = Intent(app, PartnersProfileActivity::class.java).putExtra("id", partner).putExtra("name", "Rex").putExtra("age", "31")
            .putExtra("city", "Pune").putExtra("sex", "Man").putExtra("about", "Hi").putExtra("interest", "Music")
        val p = Robolectric.buildActivity(PartnersProfileActivity::class.java, extras).setup().get()
        // Sex Man gives the "About Him" label and the male drawable.
        assertEquals(listOf("Rex", "31", "Pune", "Man", "Hi", "Looking For : Music", "About Him  :"),
            listOf(R.id.tvName, R.id.tvAge, R.id.tvCity, R.id.tvGender, R.id.tvAbout, R.id.tvLookingFor, R.id.tvAboutPartner).map { p.findViewById<TextView>(it).text.toString() })
        assertEquals(R.drawable.ic_male, shadowOf(p.findViewById<TextView>(R.id.tvGender).compoundDrawables[0]).createdFromResId)
        val pager = p.findViewById<ViewPager>(R.id.viewpagerPartner)
        // Photos load after start, so the pager's adapter is waited for; the indicator then has
        // one child per photo.
        TestSupport.idleUntil { pager.adapter?.count == 2 }
        assertEquals(2, p.findViewById<PageIndicatorView>(R.id.pageIndicatorView).childCount)
        // The pager must have laid out both pages before the second can be clicked.
        TestSupport.idleUntil { pager.childCount == 2 }
        pager.getChildAt(1).findViewById<View>(R.id.tutorial_imageview).performClick()
        val full = started(p)
        // The full-screen intent carries the tapped page's index.
        assertEquals(1, full.getIntExtra("position", -1))
        val screen = Robolectric.buildActivity(FullScreenViewActivity::class.java, full).setup().get()
        assertEquals(1, screen.findViewById<ViewPager>(R.id.pager).currentItem)
        // imageUlrList is static, hence the null receiver.
        PartnersProfileActivity::class.java.getDeclaredField("imageUlrList").apply { isAccessible = true }.set(null, null) // as after process death
        // Without the list the full-screen activity finishes at once on create.
        assertTrue(Robolectric.buildActivity(FullScreenViewActivity::class.java, full).create().get().isFinishing)
    }
}
