package com.lansavik.foundation.service.base.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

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
    private val clients = mutableListOf<HttpClient>()

    suspend fun execute(credential: ServiceCredential, params: P): R? {
        try {
            return executeInternal(credential, params)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        } finally {
            synchronized(clients) {
                clients.forEach { it.close() }
                clients.clear()
            }
        }
    }

    protected abstract suspend fun executeInternal(credential: ServiceCredential, params: P): R?

    /**
     * A Ktorfit for serviceUrl whose client sends the bearer token, the app's User-Agent and,
     * when given, the output language. The client is closed when execute returns.
     */
    protected fun createKtorfit(credential: ServiceCredential): Ktorfit {
        val client = HttpClient(CIO) {
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
            defaultRequest {
                header(HttpHeaders.Authorization, "Bearer ${credential.accessToken}")
                header(HttpHeaders.UserAgent, "${appInfo.name}/${appInfo.version}")
                outputLanguage?.let { header(HttpHeaders.AcceptLanguage, it) }
            }
        }
        synchronized(clients) { clients.add(client) }
        return Ktorfit.Builder().baseUrl(serviceUrl).httpClient(client).build()
    }
}
