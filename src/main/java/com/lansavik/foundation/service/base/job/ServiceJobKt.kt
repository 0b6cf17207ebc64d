package com.lansavik.foundation.service.base.job

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.session.BizGate

import de.jensklingenberg.ktorfit.Response

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Always throws. A 494 whose body code, after normalizing, falls in 710..713 is reported to
 * BizGate and thrown as BizBlocked. Anything else falls through to the status mapping.
 */
suspend fun <T> Response<T>.throwError(): Nothing {
    if (status.value == 494) {
        // Read the error body; coroutine cancellation must still propagate
        val body = runCatching {
            (errorBody() as? HttpResponse)?.bodyAsText()
        }.onFailure {
            if (it is CancellationException) throw it
        }.getOrNull()
        val rawCode = parseBizCodeKmm(body)
        val code = normalizeBiz494CodeKmm(rawCode)
        if (code != null && code in 710..713) {
            BizGate.report(code)
            throw ServiceErrorException(
                error = ServiceError.BizBlocked,
                message = "biz block $code",
                code = code
            )
        }
    }
    return status.throwError()
}

@JvmName("throwErrorOf")
suspend fun <T> throwError(response: Response<T>): Nothing = response.throwError()

/**
 * A body code of 494 counts as 711. For example, {"code":494} is blocked with bizCode 711. Other
 * values, null included, pass through unchanged.
 */
fun normalizeBiz494CodeKmm(code: Int?): Int? = when (code) {
    494 -> 711
    else -> code
}

/**
 * A null, blank or non-JSON body, a non-object root, or a non-integer "code" all yield null, so
 * the 494 is then mapped by status alone.
 */
fun parseBizCodeKmm(body: String?): Int? {
    if (body.isNullOrBlank()) return null
    return try {
        val obj = Json.parseToJsonElement(body).jsonObject
        obj["code"]?.jsonPrimitive?.intOrNull
    } catch (_: Exception) {
        null
    }
}

/**
 * Only 401, 500 and 503 get their own error. Every other status, including an unmatched 494,
 * becomes UnknownError.
 */
fun HttpStatusCode.throwError(): Nothing = when (this) {
    HttpStatusCode.Unauthorized -> {
        throw ServiceErrorException(ServiceError.Unauthorized, toString())
    }
    HttpStatusCode.InternalServerError -> {
        throw ServiceErrorException(ServiceError.InternalServerError, toString())
    }
    HttpStatusCode.ServiceUnavailable -> {
        throw ServiceErrorException(ServiceError.ServiceUnavailable, toString())
    }
    else -> {
        throw ServiceErrorException(ServiceError.UnknownError, toString())
    }
}
