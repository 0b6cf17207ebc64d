/*
 * Checks how jobs turn error statuses and business codes in the body into results or
 * ServiceErrorException. Each test runs against a throwaway embedded CIO server that gives every
 * call one fixed status and JSON body. answering starts that server, passes its base URL to the
 * test and always stops it afterwards, so no two tests share a server or a port.
 */
package com.lansavik.foundation

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.service.ai.job.JobAiGetSummary
import com.lansavik.foundation.service.mailbox.job.JobGetAliases
import com.lansavik.foundation.service.mailbox.job.JobGetMailboxInfo
import com.lansavik.foundation.session.BizGate
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/**
 * Error statuses and body codes, each answered by a small server of the test's own.
 */
class ErrorPathsTest {

    private fun answering(status: Int, body: String, test: suspend (url: String) -> Unit) {
        // Port 0 lets the system pick a free port, which is read back from resolvedConnectors once
        // the server has started.
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            // Every request, whatever its path or method, gets the same reply, so one helper can
            // stand in for any job's endpoint.
            intercept(ApplicationCallPipeline.Call) { call.respondText(body, ContentType.Application.Json, HttpStatusCode.fromValue(status)) }
        }.start()
        try {
            // The URL ends with "/" to match the form of serviceUrl that the jobs take elsewhere,
            // such as MailServiceStandIn.baseUrl.
            runBlocking { test("http://127.0.0.1:${server.resolvedConnectors().first().port}/") }
        } finally {
            // Stopping in finally frees the port even when an assertion inside test throws; a zero
            // grace period and timeout end the server at once.
            server.stop(0, 0)
        }
    }

    /**
     * BizGate keeps its blocked code in shared state, so the test clears it first and last and no
     * other test sees 711.
     */
    @Test
    fun bizBlockIsReportedToBizGate() = answering(494, """{"code":711}""") { url ->
        BizGate.clear()
        val error = assertFailsWith<ServiceErrorException> { JobGetMailboxInfo(url, logger, appInfo).execute(credential, Unit) }
        // A 494 status whose body code is 711 comes out as BizBlocked, with 711 kept as the
        // exception's code.
        assertEquals(ServiceError.BizBlocked to 711, error.error to error.code)
        assertEquals(711, BizGate.blockedCode.value)
        BizGate.clear()
    }

    @Test
    fun status422IsValidateFailed() = answering(422, "{}") { url ->
        val error = assertFailsWith<ServiceErrorException> { JobGetAliases(url, logger, appInfo).execute(credential, Unit) }
        // A 422 status maps to ValidateFailed even though the body {} has no code.
        assertEquals(ServiceError.ValidateFailed, error.error)
    }

    /**
     * Code 900 in a 200 body gives true with no summary instead of an error; a ready summary comes
     * back with false, as ServiceJobsTest shows.
     */
    @Test
    fun summaryCode900IsProcessing() = answering(200, """{"code":900}""") { url ->
        assertEquals(true to null, JobAiGetSummary(url, "en", logger, appInfo).execute(credential, JobAiGetSummary.Param("m1")))
    }

    @Test
    fun summaryCode500IsLlmError() = answering(200, """{"code":500}""") { url ->
        val error = assertFailsWith<ServiceErrorException> {
            JobAiGetSummary(url, "en", logger, appInfo).execute(credential, JobAiGetSummary.Param("m1"))
        }
        // A body code of 500 under a 200 status becomes LLMError, not InternalServerError.
        assertEquals(ServiceError.LLMError, error.error)
    }
}
