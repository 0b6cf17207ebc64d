/*
 * Fetches the stored feedback of one kind for a message and turns the service reply into a result
 * or an exception. A service is built from the credential, the feedback type picks which endpoint
 * is called, and the reply is checked in layers. A failed HTTP response goes to throwError. A
 * successful one with no body raises IOException, and a body code of 404 yields null. Otherwise
 * the body's data is returned, or NoDataError is raised when it is absent.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.FeedbackType
import com.lansavik.foundation.service.base.job.throwError

class JobAiGetFeedback(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<JobAiGetFeedback.Param, AiEmailFeedback>(
    serviceUrl,
    logger,
    appInfo,
    outputLanguage,
) {

    data class Param(
        val feedbackType: FeedbackType,
        val messageId: String,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): AiEmailFeedback? {
        val service = createService(credential)
        /**
         * Used as an expression, this when must cover every FeedbackType, so a new type will not
         * compile until it gets its own endpoint branch here.
         */
        val response = when (params.feedbackType) {
            FeedbackType.Summary -> service.getSummaryFeedback(params.messageId)
            FeedbackType.Extraction -> service.getExtractionFeedback(params.messageId)
            FeedbackType.Signature -> service.getSignatureFeedback(params.messageId)
        }
        if (!response.isSuccessful) {
            response.throwError()
        } else {
            val serviceResponse = response.body()
                ?: throw ServiceErrorException(
                    ServiceError.IOException,
                    response.toString()
                )
            // This 404 is the code inside the reply body, not the HTTP status, which was already
            // successful; null tells the caller there is no feedback rather than raising an error.
            if (serviceResponse.code == 404) return null
            return serviceResponse.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        }
    }

}
