/*
 * Launches IntroActivity twice in one test, each time with the package's launch intent. The first
 * launch shows a three-page pager with an indicator that follows the current page, and its next
 * handler starts SignUpActivity while the intro stays open. The second launch must skip the
 * slides: it starts SignUpActivity on its own and finishes. The order matters, because the second
 * launch relies on what the first one left behind.
 */
package com.alnedex.afinally

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import com.rd.PageIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so its views and pager are
     * ready when get() returns it.
     */
    private fun launch() = Robolectric.buildActivity(IntroActivity::class.java,
        RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.alnedex.afinally")).setup().get()

    @Test
    fun firstLaunchShowsThreeSlidesThenSignUp_laterLaunchGoesStraightToSignUp() {
        val intro = launch()
        val pager = intro.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        val indicator = intro.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        assertEquals(3, indicator.childCount)
        pager.currentItem = 2
        assertTrue(indicator.getChildAt(2).isSelected)
        intro.onNextActivity(View(intro))
        assertEquals(SignUpActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        // On the first launch, leaving the slides does not close the intro.
        assertTrue(!intro.isFinishing)

        // Same test and same app state as above, so this launch sees that the intro was already
        // shown once.
        val again = launch()
        val next: Intent = shadowOf(again).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, next.component!!.className)
        assertTrue(again.isFinishing)
    }
}
