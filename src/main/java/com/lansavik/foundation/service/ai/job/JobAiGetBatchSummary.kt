/*
 * Fetches AI summaries for a batch of input strings in one request and turns the per-item results
 * into pairs of message id and parsed summary. executeInternal joins the inputs, times the call
 * made through the service from createService, then reads the response envelope. A non-successful
 * HTTP response goes to throwError, an envelope code of 404 yields an empty list, and a code of
 * 500 or a missing results array raises ServiceErrorException. Each item that fails to parse is
 * logged and skipped, so the result can be shorter than the input.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import de.jensklingenberg.ktorfit.Response
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.time.measureTime

/**
 * The input type is the list of strings to summarise, and the output keeps only the items that
 * parsed successfully, keyed by their message id.
 */
class JobAiGetBatchSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<List<String>, List<Pair<String, AiEmailSummary>>>(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: List<String>
    ): List<Pair<String, AiEmailSummary>> {
        val service: AiIntelligenceApi = createService(credential)
        val response: Response<ApiBase>
        // Example: ["a", "b"] is sent as "a b", and an empty list sends an empty string.
        val content = params.joinToString(" ")

        // The measured duration is used only in log messages.
        val duration = measureTime {
            response = service.getBatchSummary(content)
        }

        if (response.isSuccessful) {
            val apiBase = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )

            // The envelope code is checked separately from the HTTP status, so a 404 inside a
            // successful response means no summaries rather than a failure.
            if (apiBase.code == 404) {
                logger.i { "LLM - No batch summaries found, measureTime = $duration, params = [$params]" }
                return emptyList()
            }

            if (apiBase.code == 500) {
                logger.i { "LLM - Error in batch summary processing (code : ${apiBase.code}), measureTime = $duration, params = [$params]" }
                throw ServiceErrorException(ServiceError.LLMError, response.toString())
            }


            val apiData = apiBase.responseData
            // A null responseData or a null results array is treated as a NoDataError.
            val resultsArray = apiData?.results ?: throw ServiceErrorException(
                ServiceError.NoDataError,
                response.toString()
            )

            val summaries = mutableListOf<Pair<String, AiEmailSummary>>()

            resultsArray.forEach { resultElement ->
                try {
                    // jsonObject throws if the element is not a JSON object, and the outer catch
                    // logs that and moves on to the next item.
                    val resultObj = resultElement.jsonObject
                    // A missing message_id falls back to "unknown", so several pairs in the result
                    // can share that key.
                    val messageId = resultObj["message_id"]?.jsonPrimitive?.content ?: "unknown"
                    val status = resultObj["status"]?.jsonPrimitive?.content ?: "unknown"

                    when (status) {
                        "success" -> {
                            try {
                                val dataElement = resultObj["data"]
                                if (dataElement != null) {
                                    // The data element is serialised back to JSON text for
                                    // AiEmailSummary.create, and a null result is dropped without
                                    // logging.
                                    val summary = AiEmailSummary.create(dataElement.toString())
                                    if (summary != null) {
                                        summaries.add(Pair(messageId, summary))
                                    }
                                } else {
                                    logger.w { "LLM [summary]- No data field in successful batch item for message $messageId" }
                                }
                            } catch (e: Exception) {
                                logger.w { "LLM [summary] - Failed to parse summary data for message $messageId: ${e.message}" }
                            }
                        }

                        "error" -> {
                            // Error items are only logged at verbose level and are not added to
                            // the result.
                            val errorInfo = resultObj["error"]?.jsonObject
                            val errorType = errorInfo?.get("type")?.jsonPrimitive?.content ?: "unknown"
                            val errorMessage =
                                errorInfo?.get("message")?.jsonPrimitive?.content ?: "unknown error"
                            logger.v { "LLM [summary] - Batch item error for message $messageId: $errorType - $errorMessage" }
                        }

                        else -> {
                            logger.w { "LLM [summary] - Unknown status '$status' for message $messageId" }
                        }
                    }
                } catch (e: Exception) {
                    logger.w { "LLM - Error processing batch item: ${e.message}, params = [$params]" }
                }
            }

            logger.v { "LLM - Batch summary retrieved ${summaries.size} summaries out of ${resultsArray.size} requested, measureTime = $duration" }
            return summaries
        } else {
            // Any non-successful HTTP response is handed to throwError.
            response.throwError()
        }
    }
}
