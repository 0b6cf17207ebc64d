/*
 * Unit tests of small rules that need no server: string extensions, AI provider lookup, binding
 * prompts to models, decoding summaries, and the scheduled email manager that has nothing behind
 * it.
 */
package com.lansavik.foundation

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.extension.hashString64Bit
import com.lansavik.foundation.extension.isOrgSharedAccountEmail
import com.lansavik.foundation.extension.trimToNull
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiPromptInfo
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.model.ai.AiProvider
import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.model.schedulesend.ScheduledEmailOperationStatus
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest
import com.lansavik.foundation.service.schedulesend.manager.NoScheduledEmailManagerImpl
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RulesTest {

    @Test
    fun stringExtensions() {
        // An address shaped like ou_12_34_ab9 counts as an org shared account, the same shape
        // starting with user_ does not, and null gives false rather than an error.
        assertTrue("ou_12_34_ab9@corp.test".isOrgSharedAccountEmail())
        assertFalse("user_12_34_ab9@corp.test".isOrgSharedAccountEmail())
        assertFalse(null.isOrgSharedAccountEmail())
        // trimToNull trims both ends and gives null when only whitespace was there.
        assertEquals("a b", "  a b ".trimToNull())
        assertNull("   ".trimToNull())
        // The 64-bit hash of "foobar" is pinned to a fixed value, so any change to the hashing
        // fails here; null hashes to 0.
        assertEquals(0x85944171f73967e8UL.toLong(), "foobar".hashString64Bit())
        assertEquals(0L, null.hashString64Bit())
    }

    @Test
    fun providerMatchesIgnoringCaseAndFallsBackToUnknown() {
        // Names match ignoring case; an unknown name and null both give Unknown rather than
        // throwing.
        assertEquals(AiProvider.OpenAI, AiProvider.of("OPENAI"))
        assertEquals(AiProvider.Unknown, AiProvider.of("mistral"))
        assertEquals(AiProvider.Unknown, AiProvider.of(null))
    }

    @Test
    fun promptsBindToNamedModelElseDefaultElseDropped() {
        val small = AiModelName(AiProvider.OpenAI, "small", "Small", isDefault = false)
        val large = AiModelName(AiProvider.Google, "large", "Large", isDefault = true)
        // summary names small and binds to it; reply names a model that is not offered and falls
        // back to large, the one marked isDefault.
        val info = AiPromptModelInfo(listOf(AiPromptInfo("summary", "small"), AiPromptInfo("reply", "retired")))
        assertEquals(
            listOf(AiPromptModel("summary", small), AiPromptModel("reply", large)),
            info.createModel(listOf(small, large)),
        )
        // With no default model offered, the reply prompt whose model is missing is dropped
        // instead of bound.
        assertEquals(listOf(AiPromptModel("summary", small)), info.createModel(listOf(small)))
    }

    @Test
    fun summaryDecodesOrGivesNull() {
        // Unknown keys such as extra are ignored, and a JSON object without summary gives null
        // instead of throwing.
        assertEquals(AiEmailSummary("Lunch moved."), AiEmailSummary.create("""{"summary":"Lunch moved.","extra":1}"""))
        assertNull(AiEmailSummary.create("""{"text":"no summary"}"""))
    }

    @Test
    fun noScheduledEmailManagerFailsAndAnswersEmpty() = runBlocking {
        // The manager is used without construction and has no store: writes report FAILED, reads
        // of one email throw NotFound, and the list and counts are empty.
        val manager = NoScheduledEmailManagerImpl
        listOf(
            manager.createEmail(CreateScheduledEmailRequest(ByteArray(0), 0L)),
            manager.updateEmail("1", UpdateScheduledEmailRequest(0L)),
            manager.deleteEmail("1"),
        ).forEach { assertEquals(ScheduledEmailOperationStatus.FAILED, it.status) }
        // The empty result echoes the query's two numbers, 20 and 10, with a total of 0.
        assertEquals(ScheduledEmailListResult(emptyList(), 0, 20, 10), manager.getEmailList(ScheduledEmailListQuery(20, 10)))
        assertEquals(ServiceError.NotFound, assertFailsWith<ServiceErrorException> { manager.getEmail("1") }.error)
        assertEquals(ServiceError.NotFound, assertFailsWith<ServiceErrorException> { manager.downloadEmlFile("1") }.error)
        assertEquals(EmailStatusCounts(0, 0, 0, 0, 0), manager.getEmailStatusCounts())
    }
}
