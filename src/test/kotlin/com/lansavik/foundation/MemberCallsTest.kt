package com.lansavik.foundation

import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.model.mailbox.OfficeMailIpCheck
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import com.lansavik.foundation.service.mailbox.job.Job
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/**
 * The member calls no job wraps, through _MailboxApiImpl as the mailbox Job creates it.
 */
class MemberCallsTest {
    private val server = seededStandIn()

    @AfterTest
    fun stop() = server.close()

    /**
     * executeInternal only invokes the lambda on createService's result, so any sequence of member
     * calls runs under the job's own credential handling.
     */
    private class MemberCalls(url: String) : Job<suspend MailboxApi.() -> Unit, Unit>(url, logger, appInfo) {
        override suspend fun executeInternal(credential: ServiceCredential, params: suspend MailboxApi.() -> Unit) =
            createService(credential).params()
    }

    private fun member(calls: suspend MailboxApi.() -> Unit) {
        runBlocking { MemberCalls(server.baseUrl).execute(credential, calls) }
    }

    /**
     * reified T selects the serializer, and the encoded text is sent as a JSON body to the raw API
     * methods.
     */
    private inline fun <reified T> json(value: T) = TextContent(Json.encodeToString(value), ContentType.Application.Json)

    @Test
    fun aliasCreateUpdateDelete() = member {
        val created = createAlias(json(OfficeMailAlias(0, "sales"))).body()!!
        assertEquals(created, server.aliases[created.id])
        assertEquals(OfficeMailAlias(created.id, "help"), updateAlias(created.id, json(OfficeMailAlias(0, "help"))).body())
        // An id that does not exist is answered 404, and the call returns a response with that
        // code instead of throwing.
        assertEquals(404, updateAlias(created.id + 100, json(OfficeMailAlias(0, "x"))).code)
        deleteAlias(created.id)
        assertEquals(emptyMap(), server.aliases)
    }

    @Test
    fun forwardCreateReadUpdateDelete() = member {
        createForwardRule(json(OfficeMailForwardInternal("bob@corp.test")))
        // The single forward record reads back exactly as it was created.
        assertEquals(OfficeMailForwardInternal("bob@corp.test"), getForwardRules().body())
        updateForwardRule(json(OfficeMailForwardInternal("carol@corp.test", keepCopy = false)))
        // Delete returns the removed record, which shows that the update replaced the whole rule,
        // keepCopy included.
        assertEquals(OfficeMailForwardInternal("carol@corp.test", false), deleteForwardRule().body())
        // Once the only forward record is deleted, reading it gives 404.
        assertEquals(404, getForwardRules().code)
    }

    @Test
    fun filtersReorderUpdateDelete() = member {
        val spam = createFilterRule(json(OfficeMailFilterInternal(0, "spam"))).body()!!
        val news = createFilterRule(json(OfficeMailFilterInternal(0, "news"))).body()!!
        assertEquals(listOf("spam", "news"), getFilterRules().body()!!.map { it.name })
        // The body must hold exactly the stored ids, in their new order, so news gets 0 and spam
        // 1; any other set of ids is answered 422.
        assertEquals(HttpStatusCode.NoContent, reorderFilterRule(json(listOf(news.id, spam.id))).status)
        // An update keeps the stored sortOrder, so renaming spam to junk leaves it after news.
        updateFilterRule(spam.id, json(OfficeMailFilterInternal(0, "junk")))
        assertEquals(listOf("news", "junk"), getFilterRules().body()!!.map { it.name })
        deleteFilterRule(news.id)
        assertEquals(listOf("junk"), getFilterRules().body()!!.map { it.name })
    }

    @Test
    fun aclFindListUpdateDelete() = member {
        val bob = createAccessControlList(json(OfficeMailAclInternal(0, "bob", 1, "read"))).body()!!
        val team = createAccessControlList(json(OfficeMailAclInternal(0, "team", 2, "write"))).body()!!
        // A lookup by name returns a single entry, and an unknown name gives 404.
        assertEquals(bob, findAccessControlList("bob").body())
        assertEquals(404, findAccessControlList("nobody").code)
        // Called with an id, the lookup goes to acl/{id}, which answers a list.
        assertEquals(listOf(team), findAccessControlList(team.id).body())
        assertEquals(listOf(team), getAccessControlList(2).body())
        // A type of 2 keeps only team; null applies no filter and lists every entry in insertion
        // order.
        assertEquals(listOf(bob, team), getAccessControlList(null).body())
        // The update replaces the whole entry, so copying bob keeps his other fields while rights
        // change.
        assertEquals("read,write", updateAccessControlList(bob.id, json(bob.copy(rights = "read,write"))).body()!!.rights)
        deleteAccessControlList(bob.id)
        assertEquals(listOf(team), getAccessControlList(null).body())
    }

    @Test
    fun vacationCreateReadUpdateDelete() = member {
        createVacation(json(OfficeMailVacationInternal("Away", "Back Monday")))
        updateVacation(json(OfficeMailVacationInternal("Away", "Back Tuesday")))
        assertEquals(OfficeMailVacationInternal("Away", "Back Tuesday"), getVacation().body())
        deleteVacation()
        assertNull(server.vacation)
    }

    @Test
    fun appPasswordChanged() = member {
        assertEquals(HttpStatusCode.NoContent, changeAppPassword(json(mapOf("password" to "s3cret"))).status)
        assertEquals("s3cret", server.appPassword)
    }

    @Test
    fun ipCheckJudgesCallerAgainstAllowList() = member {
        assertEquals(false, Json.decodeFromString<OfficeMailIpCheck>(checkIpAllowed().bodyAsText()).allowed)
        server.allowedIps += "127.0.0.1"
        assertEquals(OfficeMailIpCheck("127.0.0.1", true, "in allow-list"), Json.decodeFromString(checkIpAllowed().bodyAsText()))
    }
}
