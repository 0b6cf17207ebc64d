// Stand-in for the forked dav4jvm library, which no registry reachable here serves.
package at.bitfire.dav4jvm

import io.ktor.client.statement.HttpResponse

/**
 * Receives the response of a successful DAV request.
 */
fun interface ResponseCallback {
    suspend fun onResponse(response: HttpResponse)
}
