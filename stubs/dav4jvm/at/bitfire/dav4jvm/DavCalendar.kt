// Stand-in for the forked dav4jvm library, which no registry reachable here serves.
package at.bitfire.dav4jvm

import at.bitfire.dav4jvm.exception.HttpException
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Url
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import nl.adaptivity.xmlutil.newWriter
import nl.adaptivity.xmlutil.startTag
import nl.adaptivity.xmlutil.writeSimpleElement
import nl.adaptivity.xmlutil.xmlStreaming

/**
 * A CalDAV collection at location, reached through client.
 */
class DavCalendar(
    private val client: HttpClient,
    private val location: Url,
) {

    /**
     * POSTs a CalendarServer invite-reply to location, accepting or declining the invitation
     * inviteId.
     */
    suspend fun responseShareCalendar(inviteId: String, accept: Boolean, summary: String?, callback: ResponseCallback) {
        val response = client.post(location) {
            contentType(ContentType.Application.Xml)
            setBody(inviteReply(inviteId, accept, summary))
        }
        checkStatus(response)
        callback.onResponse(response)
    }

    suspend fun deleteNotification(url: Url, callback: ResponseCallback) {
        val response = client.delete(url)
        checkStatus(response)
        callback.onResponse(response)
    }

    /**
     * Every non-2xx status throws a plain HttpException in this stub, whereas dav4jvm's status
     * check throws dedicated HttpException subclasses for statuses such as 401, 403 and 404, so
     * callers catching those subclasses never see them here.
     */
    private fun checkStatus(response: HttpResponse) {
        if (!response.status.isSuccess()) throw HttpException(response.status.value, response.status.toString())
    }

    private fun inviteReply(inviteId: String, accept: Boolean, summary: String?): String {
        val out = StringBuilder()
        val writer = xmlStreaming.newWriter(out, repairNamespaces = true)
        writer.startTag(NS_CALENDARSERVER, "invite-reply", "CS") {
            namespaceAttr("CS", NS_CALENDARSERVER)
            namespaceAttr("D", NS_DAV)
            writeSimpleElement(NS_DAV, "href", "D", location.toString())
            startTag(NS_CALENDARSERVER, if (accept) "invite-accepted" else "invite-declined", "CS") {}
            startTag(NS_CALENDARSERVER, "hosturl", "CS") {
                writeSimpleElement(NS_DAV, "href", "D", location.encodedPath)
            }
            writeSimpleElement(NS_CALENDARSERVER, "in-reply-to", "CS", inviteId)
            summary?.let { writeSimpleElement(NS_CALENDARSERVER, "summary", "CS", it) }
        }
        writer.close()
        return out.toString()
    }

    private companion object {
        const val NS_DAV = "DAV:"
        const val NS_CALENDARSERVER = "http://calendarserver.org/ns/"
    }
}
