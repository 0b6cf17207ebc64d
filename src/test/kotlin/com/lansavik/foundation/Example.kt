package com.lansavik.foundation

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import com.lansavik.foundation.service.ai.job.JobAiGetBatchSummary
import com.lansavik.foundation.service.ai.job.JobGetSupportedModels
import com.lansavik.foundation.service.calcarddav.job.JobResponseSharedCalendar
import com.lansavik.foundation.service.mailbox.job.JobGetMailboxInfo
import com.lansavik.foundation.service.mailbox.job.JobSearchGAL
import com.lansavik.foundation.service.pubcontact.job.find.JobFindByEmailCustomerUser
import com.lansavik.foundation.service.usersettings.job.JobUpdateUserSettings
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.basicAuth
import io.ktor.http.Url
import kotlinx.coroutines.runBlocking

/**
 * Starts the mail service stand-in, runs a few jobs against it and prints their results.
 */
fun main() = runBlocking {
    // Only warnings and worse are logged, so job logging does not bury the printed results.
    Logger.setMinSeverity(Severity.Warn)
    seededStandIn().use { server ->
        val url = server.baseUrl
        println("Mailbox: ${JobGetMailboxInfo(url, logger, appInfo).execute(credential, Unit)}")
        println("Directory search 'car': ${JobSearchGAL(url, logger, appInfo).execute(credential, "car")}")
        println("Summaries: ${JobAiGetBatchSummary(url, "en", logger, appInfo).execute(credential, listOf("m1", "m2", "m3"))}")
        println("Models: ${JobGetSupportedModels(url, logger, appInfo, "en").execute(credential, Unit)}")
        println("Contact: ${JobFindByEmailCustomerUser(url, logger, appInfo).execute(credential, "DAN@corp.test")}")
        val update = "ann@corp.test" to UserSettingsUpdateRequest(language = "de")
        println("Settings: ${JobUpdateUserSettings(url, logger, appInfo).execute(credential, update)}")
        // The CalDAV job takes a client that carries the DavCredential's basic auth.
        HttpClient(CIO) { defaultRequest { basicAuth(davCredential.username, davCredential.password) } }.use { client ->
            val reply = JobResponseSharedCalendar(logger, appInfo, Url(server.notificationUrl("invite-1")), "uid-1", true, "Thanks")
            // invite-1 and uid-1 match a seeded invitation, so accepting it creates the calendar
            // and prints the job's result triple.
            println("Calendar invitation accepted: ${reply.execute(davCredential, client)}")
        }
    }
}
