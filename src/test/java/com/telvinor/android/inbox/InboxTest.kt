/*
 * Tests the unread count of the inbox, shown as a badge on the sidebar entry and as a marker in
 * the home header. The badge helper reads the badge as the user would see it. The tests change the
 * stored messages directly through TakeawayInboxDataSource and then start the app or open the side
 * menu to show how the count follows them.
 */
package com.telvinor.android.inbox

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.AppTest
import com.telvinor.android.R
import com.telvinor.android.activity.content.inbox.InboxActivity
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource
import com.telvinor.android.ui.widget.sidebar.SidebarItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.concurrent.TimeUnit

class InboxTest : AppTest() {

    /**
     * Opens the drawer and waits two seconds for the count to load, then returns the badge text,
     * or "" when the badge is not visible.
     */
    private fun badge(home: com.telvinor.android.activity.RestaurantListActivity): String {
        home.openDrawer()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val badge = home.sidebar.view!!.findViewById<SidebarItem>(R.id.sidebarInbox).accessoryView as TextView
        return if (badge.visibility == android.view.View.VISIBLE) badge.text.toString() else ""
    }

    @Test
    fun theWelcomeMessageIsListedReadAndCountedOnce() {
        val home = startApp()
        // A fresh start already holds one unread welcome message.
        assertEquals("1", badge(home))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.headerBlueBalls).visibility)
        home.sidebar.view!!.findViewById<ViewGroup>(R.id.sidebarInbox).getChildAt(0).performClick()
        // The inbox is built from the intent that the sidebar tap started.
        val inbox = Robolectric.buildActivity(InboxActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = inbox.findViewById<RecyclerView>(R.id.inboxListView)
        idleUntil { list.childCount > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        // Waits four seconds after the tap, so the opened message's text can appear on screen.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertTrue(texts(inbox.window.decorView).any { it.contains("Welcome") })

        // A new home screen reads the stored state again. The message is now read, so the badge
        // and header marker are hidden, but it is still stored.
        val again = startApp()
        assertEquals("", badge(again))
        assertEquals(View.GONE, again.findViewById<View>(R.id.headerBlueBalls).visibility)
        assertEquals(1, TakeawayInboxDataSource(inbox).messages.size)
    }

    @Test
    fun onlyUnreadMessagesAreCounted() {
        val source = TakeawayInboxDataSource(dataset)
        // A factory, so each store gets a new unread message object.
        val message = { TakeawayMessage(-1, Calendar.getInstance(), false, "Your order is on its way", "Order", "", false) }
        source.storeMessage(message())
        // storeMessage returns the new message's id, which is used to read the message back and
        // mark it read.
        source.storeMessage(message()).let { id -> source.markRead(source.getMessageById(id)) }
        // The count is 2: the unread welcome message plus the one of the two new messages that was
        // not marked read.
        assertEquals("2", badge(startApp()))
    }

    @Test
    fun openingTheSideMenuRefreshesTheUnreadCount() {
        val home = startApp()
        // Stored after the home screen has already loaded its count.
        TakeawayInboxDataSource(dataset).storeMessage(TakeawayMessage(-1, Calendar.getInstance(), false, "Your order is on its way", "Order", "", false))
        openSideMenu(home)
        val badge = home.sidebar.view!!.findViewById<SidebarItem>(R.id.sidebarInbox).accessoryView as TextView
        // Opening the side menu recounts: the welcome message plus the new one.
        assertEquals("2", badge.text.toString())
    }
}
