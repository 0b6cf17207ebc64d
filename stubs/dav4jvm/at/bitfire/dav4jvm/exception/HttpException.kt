// Stand-in for the forked dav4jvm library, which no registry reachable here serves.
package at.bitfire.dav4jvm.exception

/**
 * A DAV request was answered with a non-2xx status.
 */
class HttpException(
    val code: Int,
    message: String,
) : Exception(message)
