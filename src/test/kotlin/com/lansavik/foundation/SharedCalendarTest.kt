package com.lansavik.foundation

import com.lansavik.foundation.service.calcarddav.job.JobResponseSharedCalendar
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.basicAuth
import io.ktor.http.Url
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class SharedCalendarTest {
    private val server = seededStandIn()
    private val client = HttpClient(CIO) { defaultRequest { basicAuth(davCredential.username, davCredential.password) } }

    @AfterTest
    fun stop() {
        client.close()
        server.close()
    }

    private fun reply(notification: String, uid: String, accept: Boolean) = runBlocking {
        JobResponseSharedCalendar(logger, appInfo, Url(server.notificationUrl(notification)), uid, accept, "Thanks")
            .execute(davCredential, client)
    }

    @Test
    fun acceptCreatesCalendarAndRemovesNotification() {
        val location = "${server.baseUrl}dav/calendars/uid-1/"
        assertEquals(Triple(true, location, 201), reply("invite-1", "uid-1", accept = true))
        assertEquals(mapOf("dav/calendars/uid-1/" to "Team calendar"), server.calendars)
        assertEquals(setOf("invite-2"), server.notifications.keys)
    }

    @Test
    fun declineSucceedsWithoutLocation() {
        // Declining gives 204 with no Location and creates no calendar, yet the answered
        // notification is still removed.
        assertEquals(Triple(true, null, 204), reply("invite-2", "uid-2", accept = false))
        assertEquals(emptyMap(), server.calendars)
        assertEquals(setOf("invite-1"), server.notifications.keys)
    }

    @Test
    fun unknownNotificationFailsAndDeletesNothing() {
        // An unknown notification gives 404 and false, and both seeded notifications remain.
        assertEquals(Triple(false, null, 404), reply("invite-9", "uid-1", accept = true))
        assertEquals(setOf("invite-1", "invite-2"), server.notifications.keys)
    }
}
