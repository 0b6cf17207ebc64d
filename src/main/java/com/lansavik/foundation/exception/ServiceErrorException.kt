package com.lansavik.foundation.exception

/**
 * The message reads "An <error> has occurred. [<cause class>] <message> ". The brackets stay empty
 * when there is no cause.
 */
class ServiceErrorException(
    val error: ServiceError = ServiceError.UnknownError,
    message: String = "",
    e: Exception? = null,
    val code: Int? = null,
) : Exception(
    "An $error has occurred. " + "[" +
            (e?.let { ex ->
                ex::class.simpleName
            } ?: "") +
            "] $message ", e
)
