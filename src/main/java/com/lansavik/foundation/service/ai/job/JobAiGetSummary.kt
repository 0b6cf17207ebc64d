/*
 * Requests the summary of a message, times the call, and maps the code inside the reply body to
 * one of four outcomes. A failed HTTP response goes to throwError, and a missing body raises
 * IOException. Body code 404 returns null. Code 900 returns Pair(true, null), which the log calls
 * processing. Code 500 raises LLMError. Any other code returns Pair(false, data), or raises
 * NoDataError when the data is absent. The Boolean is therefore true only for code 900, and its
 * summary is then always null.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.service.base.job.throwError
import kotlin.time.measureTimedValue

class JobAiGetSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobAiGetSummary.Param, Pair<Boolean, AiEmailSummary?>>(
    serviceUrl,
    logger,
    appInfo,
    outputLanguage,
) {

    data class Param(
        val messageId: String,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Pair<Boolean, AiEmailSummary?>? {
        val service = createService(credential)
        /**
         * Only the request itself is timed; the duration is used solely in the log lines for codes
         * 900 and 500.
         */
        val (response, measureTime) = measureTimedValue {
            service.getSummary(
                messageId = params.messageId
            )
        }

        if (!response.isSuccessful) {
            response.throwError()
        } else {
            val serviceResponse = response.body()
                ?: throw ServiceErrorException(
                    ServiceError.IOException,
                    response.toString()
                )
            // Returning null here differs from returning a Pair: the caller receives no flag at
            // all and cannot tell this case apart from a finished summary by the Boolean.
            if (serviceResponse.code == 404) {
                return null
            } else if (serviceResponse.code == 900) {
                logger.i { "LLM - Summary processing for message id ${params.messageId} (code : ${serviceResponse.code}), measureTime = $measureTime" }
                return Pair(true, null)
            } else if (serviceResponse.code == 500) {
                logger.i { "LLM - Error Summary processing for message id ${params.messageId} (code : ${serviceResponse.code}), measureTime = $measureTime" }
                throw ServiceErrorException(ServiceError.LLMError, response.toString())
            } else {
                return Pair(false, serviceResponse.responseData
                    ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString()))
            }
        }
    }

}
