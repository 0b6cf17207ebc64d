package com.lansavik.foundation

import backend.MailServiceStandIn
import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiPromptInfo
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.model.ai.AiProvider
import com.lansavik.foundation.model.ai.FeedbackType
import com.lansavik.foundation.model.browse.BrowseQueryParams
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.browse.BrowseRange
import com.lansavik.foundation.model.browse.BrowserMode
import com.lansavik.foundation.model.customercontact.CustomerContactEmail
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.model.customercontact.CustomerContactSimpleUser
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import com.lansavik.foundation.service.ai.job.JobAiGetBatchSummary
import com.lansavik.foundation.service.ai.job.JobAiGetFeedback
import com.lansavik.foundation.service.ai.job.JobAiGetSummary
import com.lansavik.foundation.service.ai.job.JobGetAiPromptModel
import com.lansavik.foundation.service.ai.job.JobGetSupportedModels
import com.lansavik.foundation.service.mailbox.job.JobGetAliases
import com.lansavik.foundation.service.mailbox.job.JobGetMailboxInfo
import com.lansavik.foundation.service.mailbox.job.JobSearchGAL
import com.lansavik.foundation.service.pubcontact.job.find.JobBrowseFindPublicUser
import com.lansavik.foundation.service.pubcontact.job.find.JobFindByEmailCustomerUser
import com.lansavik.foundation.service.usersettings.job.JobGetUserSettings
import com.lansavik.foundation.service.usersettings.job.JobUpdateUserSettings
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

/**
 * Shared across the package; credential's token is the key under which seededStandIn signs in Ann.
 */
val logger = Logger.withTag("test")
val appInfo = AppInfo("foundation-test", "1.0")
val credential = ServiceCredential("token-ann")
/**
 * The CalDAV user and password that seededStandIn registers, used for basic auth by the calendar
 * tests and the example.
 */
val davCredential = DavCredential("ann", "dav-secret")

/** A stand-in seeded with one account and the data the jobs read. */
fun seededStandIn() = MailServiceStandIn().apply {
    accounts[credential.accessToken] = OfficeMailMailbox("ann@corp.test", "Ann")
    directory += listOf(OfficeMailRecipient("bob@corp.test", "Bob"), OfficeMailRecipient("carol@corp.test", "Carol"))
    messages["m1"] = "Lunch moved to noon. Bring the slides."
    messages["m2"] = "Budget approved! Details follow."
    feedback["summary" to "m1"] = AiEmailFeedback("m1", "helpful")
    // Provider text differs in case, and GOOGLE still becomes Google; the third entry has no name,
    // so JobGetSupportedModels drops it.
    models += listOf(
        AiModelInfo("openai", "small", "Small", isActive = false),
        AiModelInfo("GOOGLE", "large", "Large", isActive = true),
        AiModelInfo("openai", null, "Nameless", isActive = false),
    )
    // reply names a model that is not in models, so the default fallback is exercised.
    prompts = AiPromptModelInfo(listOf(AiPromptInfo("summary", "small"), AiPromptInfo("reply", "retired")))
    // Each contact lists an unrelated address first, so lookups must search all of a contact's
    // emails to find the second.
    contacts += listOf("Bob" to "bob@corp.test", "Carol" to "carol@corp.test", "Dan" to "dan@corp.test").map { (name, email) ->
        CustomerContactListUser(listOf(CustomerContactEmail("other@corp.test"), CustomerContactEmail(email)), name, "$name.png")
    }
    settings["ann@corp.test"] = UserSettings("en", "UTC", "Ann")
    davUsers[davCredential.username] = davCredential.password
    // Two invitations let the calendar tests check that answering one leaves the other in place.
    notifications["invite-1"] = MailServiceStandIn.Invitation("uid-1", "Team calendar")
    notifications["invite-2"] = MailServiceStandIn.Invitation("uid-2", "Holidays")
}

class ServiceJobsTest {
    private val server = seededStandIn()
    private val url = server.baseUrl

    @AfterTest
    fun stop() = server.close()

    @Test
    fun summaryOfKnownMessageAndNullForUnknown() = runBlocking {
        val job = JobAiGetSummary(url, "en", logger, appInfo)
        assertEquals(false to AiEmailSummary("Lunch moved to noon."), job.execute(credential, JobAiGetSummary.Param("m1")))
        // An unknown id is answered with body code 404, which the job turns into null.
        assertNull(job.execute(credential, JobAiGetSummary.Param("unknown")))
    }

    @Test
    fun batchSummarySkipsUnknownIds() = runBlocking {
        val result = JobAiGetBatchSummary(url, "en", logger, appInfo).execute(credential, listOf("m1", "unknown", "m2"))
        assertEquals(listOf("m1" to AiEmailSummary("Lunch moved to noon."), "m2" to AiEmailSummary("Budget approved!")), result)
    }

    @Test
    fun feedbackByTypeAndNullWhenNone() = runBlocking {
        val job = JobAiGetFeedback(url, logger, appInfo, "en")
        assertEquals(AiEmailFeedback("m1", "helpful"), job.execute(credential, JobAiGetFeedback.Param(FeedbackType.Summary, "m1")))
        assertNull(job.execute(credential, JobAiGetFeedback.Param(FeedbackType.Extraction, "m1")))
    }

    @Test
    fun supportedModelsDropNamelessEntriesAndBindPrompts() = runBlocking {
        // isActive becomes isDefault, and the nameless model is dropped, leaving two of the three
        // seeded entries.
        val supported = JobGetSupportedModels(url, logger, appInfo, "en").execute(credential, Unit)!!
        val small = AiModelName(AiProvider.OpenAI, "small", "Small", isDefault = false)
        val large = AiModelName(AiProvider.Google, "large", "Large", isDefault = true)
        assertEquals(listOf(small, large), supported)
        // The prompts are bound against the supported models, by the same rule as createModel in
        // RulesTest: reply falls back to large.
        assertEquals(
            listOf(AiPromptModel("summary", small), AiPromptModel("reply", large)),
            JobGetAiPromptModel(url, logger, appInfo, "en", supported).execute(credential, Unit),
        )
    }

    @Test
    fun mailboxInfoOfSignedInUserAndUnauthorizedWithoutToken() = runBlocking {
        val job = JobGetMailboxInfo(url, logger, appInfo)
        assertEquals(OfficeMailMailbox("ann@corp.test", "Ann"), job.execute(credential, Unit))
        val error = assertFailsWith<ServiceErrorException> { job.execute(ServiceCredential(""), Unit) }
        assertEquals(ServiceError.Unauthorized, error.error)
    }

    @Test
    fun aliasesListed() = runBlocking {
        // The alias is put straight into the server's map, bypassing its id counter, so id 7 is
        // known in advance.
        server.aliases[7] = OfficeMailAlias(7, "sales")
        assertEquals(listOf(OfficeMailAlias(7, "sales")), JobGetAliases(url, logger, appInfo).execute(credential, Unit))
    }

    @Test
    fun searchFindsRecipientsAndNoMatchIsEmpty() = runBlocking {
        val job = JobSearchGAL(url, logger, appInfo)
        assertEquals(listOf(OfficeMailRecipient("bob@corp.test", "Bob")), job.execute(credential, "BOB"))
        assertEquals(emptyList(), job.execute(credential, "zed"))
    }

    @Test
    fun browsePagesAndBlankQueryMakesNoCall() = runBlocking {
        val job = JobBrowseFindPublicUser(url, logger, appInfo)
        fun params(mode: BrowserMode, query: String, skip: Int) =
            JobBrowseFindPublicUser.Param(BrowseQueryParams(mode, query, BrowseRange(skip), limit = 2))
        // With a limit of 2 over three contacts, skip 0 gives Bob and Carol with more to come, and
        // skip 2 gives Dan and no more.
        val first = job.execute(credential, params(BrowserMode.All, "", 0))!!
        assertEquals(listOf("Bob", "Carol") to true, first.items.map { it.person } to first.hasMore)
        val last = job.execute(credential, params(BrowserMode.All, "", 2))!!
        assertEquals(listOf("Dan") to false, last.items.map { it.person } to last.hasMore)
        // A call with this token would be answered 401.
        val blank = job.execute(ServiceCredential("no-such-token"), params(BrowserMode.Query, " ", 0))!!
        assertEquals(emptyList(), blank.items)
    }

    @Test
    fun findByEmailIgnoresCaseAndKeepsStoredAddress() = runBlocking {
        // The query differs in case from the stored address, and the result carries the stored
        // lowercase address.
        assertEquals(
            listOf(CustomerContactSimpleUser("carol@corp.test", "Carol", "Carol.png")),
            JobFindByEmailCustomerUser(url, logger, appInfo).execute(credential, "Carol@Corp.TEST"),
        )
    }

    @Test
    fun userSettingsReadAndUpdateOnlyGivenFields() = runBlocking {
        assertEquals(UserSettings("en", "UTC", "Ann"), JobGetUserSettings(url, logger, appInfo).execute(credential, "ann@corp.test"))
        val updated = JobUpdateUserSettings(url, logger, appInfo)
            .execute(credential, "ann@corp.test" to UserSettingsUpdateRequest(signature = "Ann B."))
        assertEquals(UserSettings("en", "UTC", "Ann B."), updated)
        assertEquals(updated, server.settings["ann@corp.test"])
    }
}
