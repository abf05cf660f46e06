/*
 * Drives the real match, like and chat presenters against the backend and checks what their
 * callbacks report. One object implements all three view interfaces and records each callback as a
 * comparable value: a list of ids on success, a fixed string or the server's message otherwise.
 * answer clears the record, runs a presenter call, waits until something arrives and returns the
 * first entry, so each assertion looks at one call's answer.
 */
package com.alnedex.afinally

import com.alnedex.afinally.MVP.ChatPresenter
import com.alnedex.afinally.MVP.ChatView
import com.alnedex.afinally.MVP.DatingMatchPresenter
import com.alnedex.afinally.MVP.DatingMatchView
import com.alnedex.afinally.MVP.LikePresenter
import com.alnedex.afinally.MVP.LikeView
import com.alnedex.afinally.Model.ChatDetails
import com.alnedex.afinally.Model.DatingMatchDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend replacement's rules for matches and chat partners, as the app's own presenters receive them. */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {
    private val seen = ArrayList<Any>()
    private val view = object : DatingMatchView, LikeView, ChatView {
        override fun showDatingMatchProgressBar() {}
        override fun hideDatingMatchProgressBar() {}
        override fun onDatingMatchSuccess(matchdetails: ArrayList<DatingMatchDetails>) { seen.add(matchdetails.map { it.id }) }
        override fun onDatingMatchError() { seen.add("no matches") }
        override fun onDatingMatchFail() { seen.add("failed") }
        override fun showLikeViewProgressBar() {}
        override fun hideLikeViewProgressBar() {}
        override fun onLikeViewSuccess(success: String, message: String) { seen.add(message) }
        override fun onLikeViewError() { seen.add("error") }
        override fun onLikeViewFail(message: String) { seen.add(message) }
        override fun showChatProgressBar() {}
        override fun hideChatProgressBar() {}
        override fun onChatSuccess(chatdetails: ArrayList<ChatDetails>) { seen.add(chatdetails.map { it.id }) }
        override fun onChatFail() { seen.add("failed") }
    }

    /**
     * Only the first callback after the call counts; any later ones are dropped at the next clear.
     */
    private fun answer(call: () -> Unit): Any {
        seen.clear()
        call()
        TestSupport.idleUntil { seen.isNotEmpty() }
        return seen[0]
    }

    @Test
    fun matchesAreNearOthersNotYetJudged_chatPartnersAreMutualLikes() {
        // A random place per run keeps users other tests create out of range; offsets run along
        // the meridian, where a degree is about 111 km at any latitude, and the range leaves room
        // for the +0.5.
        val lat = -50 + Math.random() * 100
        val lon = -170 + Math.random() * 340
        val me = TestSupport.newUser("Ivy", "1", lat, lon, distance = "30")
        val near = TestSupport.newUser("Ada", "0", lat + 0.05, lon)      // 5.6 km
        val further = TestSupport.newUser("Bo", "0", lat + 0.2, lon)     // 22 km
        val far = TestSupport.newUser("Cy", "0", lat + 0.5, lon, distance = "500") // 56 km: beyond my 30
        val matches = { answer { DatingMatchPresenter(view, me, lat, lon).callDatingMatchDetails() } }
        // The assertion's order puts the nearer match first.
        assertEquals(listOf(near, further), matches())

        assertEquals("Liked", answer { LikePresenter(view, me, near).callUserLike() })
        TestSupport.api("AddUserDisLike", "user_id" to me, "partner_id" to further)
        // A like and a dislike both remove a partner from the matches.
        assertEquals("no matches", matches())
        // Liking oneself is refused.
        assertEquals("Partner not found", answer { LikePresenter(view, me, me).callUserLike() })

        // near likes back (mutual); further likes me but I passed; I like far, who does not answer.
        assertEquals("It's a match", answer { LikePresenter(view, near, me).callUserLike() })
        TestSupport.api("AddUserLike", "user_id" to further, "partner_id" to me)
        TestSupport.api("AddUserLike", "user_id" to me, "partner_id" to far)
        // Only the pair where both sides liked each other is returned.
        assertEquals(listOf(near), answer { ChatPresenter(view, me).callChatDetails() })
    }
}
