/*
 * Sends a reply accepting or declining a shared-calendar invitation found at a notification URL,
 * and reports three things: whether the server answered with a success status, the Location
 * header, and the status code. The reply callback records these into local variables. The
 * notification itself is deleted only after a successful reply, and a failed delete doesn't change
 * the result.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.ResponseCallback
import at.bitfire.dav4jvm.exception.HttpException

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Url
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException

class JobResponseSharedCalendar(
    logger: Logger,
    appInfo: AppInfo,
    private val notificationUrl: Url,
    private val createIn: String,
    private val accept: Boolean,
    private val comment: String?,
) : Job(logger, appInfo) {

    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient
    ): Triple<Boolean, String?, Int?> {
        var success = false
        var location: String? = null
        var statusCode: Int? = null
        val davCollection = DavCalendar(client, notificationUrl)
        // No-op callback, used only for the notification delete, whose response is ignored.
        val callback = ResponseCallback { }
        try {
            // createIn is passed as the invite id and comment as the summary.
            davCollection.responseShareCalendar(
                inviteId = createIn,
                accept = accept,
                summary = comment,
                callback = object : ResponseCallback {
                    override suspend fun onResponse(response: HttpResponse) {
                        println("calendar accept response : ${response.status}")
                        success = response.status.isSuccess()
                        location = response.headers["location"]
                        statusCode = response.status.value
                    }
                })
        } catch (e: Exception) {
            // Rethrows cancellation so the coroutine stops instead of being logged as a failed
            // reply.
            if (e is CancellationException) throw e
            // An HTTP error keeps its code, so a rejected reply returns (false, null, code). Other
            // failures leave the code null.
            if (e is HttpException) statusCode = e.code
            logger.e(e) { "calendar share calendar response error : ${e.message}" }
        }
        if (success)
            try {
                davCollection.deleteNotification(notificationUrl, callback)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                logger.w(e) { "calendar notification delete error : ${e.message}" }
            }
        return Triple(success, location, statusCode)
    }

}
