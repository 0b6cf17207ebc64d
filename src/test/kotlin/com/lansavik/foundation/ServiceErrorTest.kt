/*
 * Tests the error handling that jobs share: the message of ServiceErrorException, how
 * handleServiceException passes some errors through and wraps others, how HTTP statuses map to
 * ServiceError, how the business code is parsed from a body, and BizGate's shared blocked code.
 */
package com.lansavik.foundation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.service.base.job.normalizeBiz494CodeKmm
import com.lansavik.foundation.service.base.job.parseBizCodeKmm
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.session.BizGate
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame

class ServiceErrorTest {
    private val logger = Logger.withTag("test")

    @Test
    fun messageNamesErrorCauseAndText() {
        // The message reads "An <error> has occurred. [<cause class>] <text> ", with empty
        // brackets when there is no cause and always a trailing space.
        assertEquals("An NotFound has occurred. [] gone ", ServiceErrorException(ServiceError.NotFound, "gone").message)
        assertEquals(
            "An LLMError has occurred. [IllegalStateException] bad ",
            ServiceErrorException(ServiceError.LLMError, message = "bad", e = IllegalStateException()).message,
        )
    }

    @Test
    fun handleServiceExceptionPassesCancellationAndServiceErrorsAndWrapsTheRest() {
        val cancel = CancellationException("stop")
        // Cancellation comes back as the very same instance, and so does a ServiceErrorException.
        assertSame(cancel, cancel.handleServiceException(logger))
        val serviceError = ServiceErrorException(ServiceError.NotFound)
        assertSame(serviceError, serviceError.handleServiceException(logger))
        val io = java.io.IOException("down")
        // Any other throwable is wrapped as UnknownError, with the original kept as the cause.
        val wrapped = io.handleServiceException(logger) as ServiceErrorException
        assertEquals(ServiceError.UnknownError, wrapped.error)
        assertSame(io, wrapped.cause)
    }

    @Test
    fun statusMapsToError() {
        // throwError always throws; 494 on its own, with no body code, maps to UnknownError,
        // unlike the BizBlocked path in ErrorPathsTest, which reads the body.
        mapOf(
            HttpStatusCode.Unauthorized to ServiceError.Unauthorized,
            HttpStatusCode.InternalServerError to ServiceError.InternalServerError,
            HttpStatusCode.ServiceUnavailable to ServiceError.ServiceUnavailable,
            HttpStatusCode(494, "Blocked") to ServiceError.UnknownError,
        ).forEach { (status, error) ->
            assertEquals(error, assertFailsWith<ServiceErrorException> { status.throwError() }.error)
        }
    }

    @Test
    fun bizCodeIsParsedFromJsonObjectsOnlyAnd494CountsAs711() {
        // A code comes only from a JSON object whose code is a number; null, text that is not
        // JSON, and a code that is not numeric all give null.
        assertNull(parseBizCodeKmm(null))
        assertNull(parseBizCodeKmm("not json"))
        assertNull(parseBizCodeKmm("""{"code":"abc"}"""))
        assertEquals(712, parseBizCodeKmm("""{"code":712,"message":"blocked"}"""))
        // 494 is normalised to 711, other codes pass through unchanged, and null stays null.
        assertEquals(711, normalizeBiz494CodeKmm(494))
        assertEquals(712, normalizeBiz494CodeKmm(712))
        assertNull(normalizeBiz494CodeKmm(null))
    }

    @Test
    fun bizGateHoldsReportedCodeUntilCleared() {
        // report stores the code in BizGate's shared blockedCode until clear resets it; clearing
        // at the end keeps other tests from seeing a block.
        BizGate.report(712)
        assertEquals(712, BizGate.blockedCode.value)
        BizGate.clear()
        assertNull(BizGate.blockedCode.value)
    }
}
