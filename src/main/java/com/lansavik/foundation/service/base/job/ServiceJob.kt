/*
 * Runs a job against the mail service and turns failed responses into ServiceErrorException. A
 * caller invokes execute, which runs the subclass's executeInternal; that opens clients through
 * createKtorfit, each recorded in clients, and execute's finally block closes them all whether it
 * returns or throws. For a failed response, throwError reads a 494 body for a business code,
 * reports a code in 710..713 to BizGate, and otherwise maps the HTTP status to a ServiceError.
 */
package com.lansavik.foundation.service.base.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.session.BizGate

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Base of the service jobs: execute runs executeInternal and rethrows any failure through
 * handleServiceException. serviceUrl must end with "/", since the APIs append their paths to it.
 */
abstract class ServiceJob<P, R>(
    private val serviceUrl: String,
    protected val logger: Logger,
    private val appInfo: AppInfo,
    private val outputLanguage: String? = null,
) {
    /**
     * Clients opened by createKtorfit that execute has not closed yet; every access locks the list
     * itself.
     */
    private val clients = mutableListOf<HttpClient>()

    /**
     * Returns executeInternal's result unchanged, null included.
     */
    suspend fun execute(credential: ServiceCredential, params: P): R? {
        try {
            return executeInternal(credential, params)
        } catch (e: Exception) {
            // Coroutine cancellation is an Exception too, so it also passes through
            // handleServiceException, and whatever that returns is thrown in place of e.
            throw e.handleServiceException(logger)
        } finally {
            // Runs on success and failure alike, so no client outlives the call; clearing lets the
            // next execute start with an empty list.
            synchronized(clients) {
                clients.forEach { it.close() }
                clients.clear()
            }
        }
    }

    /**
     * Subclasses open their services here through createKtorfit, so the clients they open are
     * closed by execute.
     */
    protected abstract suspend fun executeInternal(credential: ServiceCredential, params: P): R?

    /**
     * A Ktorfit for serviceUrl whose client sends the bearer token, the app's User-Agent and,
     * when given, the output language. The client is closed when execute returns.
     */
    protected fun createKtorfit(credential: ServiceCredential): Ktorfit {
        // CIO engine with a lenient Json: unknown keys in a response are skipped instead of
        // failing decoding.
        val client = HttpClient(CIO) {
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
            // defaultRequest adds these headers to every request this client sends.
            defaultRequest {
                header(HttpHeaders.Authorization, "Bearer ${credential.accessToken}")
                header(HttpHeaders.UserAgent, "${appInfo.name}/${appInfo.version}")
                // With outputLanguage null no Accept-Language header is added at all.
                outputLanguage?.let { header(HttpHeaders.AcceptLanguage, it) }
            }
        }
        // Recorded before the Ktorfit is built, so execute's finally closes it even if a later
        // step fails.
        synchronized(clients) { clients.add(client) }
        // The API paths are appended to serviceUrl, for example serviceUrl plus api/v1/ai/models.
        return Ktorfit.Builder().baseUrl(serviceUrl).httpClient(client).build()
    }
}

/**
 * Always throws. A 494 whose body code, after normalizing, falls in 710..713 is reported to
 * BizGate and thrown as BizBlocked. Anything else falls through to the status mapping.
 */
suspend fun <T> Response<T>.throwError(): Nothing {
    // Only 494 bodies are inspected; every other status goes straight to the status mapping.
    if (status.value == 494) {
        // Read the error body; coroutine cancellation must still propagate
        val body = runCatching {
            (errorBody() as? HttpResponse)?.bodyAsText()
        }.onFailure {
            // Any other read failure leaves body null, so no code is parsed and the status mapping
            // decides.
            if (it is CancellationException) throw it
        }.getOrNull()
        val rawCode = parseBizCodeKmm(body)
        val code = normalizeBiz494CodeKmm(rawCode)
        // For example, a body of {"code":712} gives 712, which is in range, so BizGate gets 712
        // and BizBlocked carries code 712; {"code":700} falls through and ends as UnknownError.
        if (code != null && code in 710..713) {
            // Reported before the throw, so BizGate learns of the block even if the caller catches
            // the exception.
            BizGate.report(code)
            throw ServiceErrorException(
                error = ServiceError.BizBlocked,
                message = "biz block $code",
                code = code
            )
        }
    }
    // Reached for every status other than 494, and for a 494 whose code is missing or outside
    // 710..713.
    return status.throwError()
}

/**
 * Both this and the extension would compile to a static throwError taking a Response, so the
 * distinct JVM name avoids the clash.
 */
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
        // An object or array under "code" makes jsonPrimitive throw, which the catch turns into
        // null; a JSON null gives null.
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
        // Each message is the status's toString, its value and description, for example "401
        // Unauthorized".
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
