/*
 * Logs a caught exception and maps it to the throwable a caller should surface. Only exceptions
 * outside the two known kinds are replaced.
 */
package com.lansavik.foundation.extension

import co.touchlab.kermit.BaseLogger
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import java.util.concurrent.CancellationException

fun Exception.handleServiceException(logger: Logger): Throwable {
    return when (this) {
        is CancellationException -> {
            // Cancellation is logged only at debug level and is returned unchanged rather than
            // wrapped as an error.
            logger.d { "Service job cancelled: ${this.message}" }
            this
        }

        is ServiceErrorException -> {
            logger.e(this) { "Error service" }
            this
        }

        else -> {
            logger.e(this) { "Error service" }
            // Any other exception becomes UnknownError with the original kept as cause, so its
            // class name shows in the message brackets.
            ServiceErrorException(ServiceError.UnknownError, e = this)
        }
    }
}
