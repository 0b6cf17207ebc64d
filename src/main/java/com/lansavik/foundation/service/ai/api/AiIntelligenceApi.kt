/*
 * Declares the AI calls: single and batch summaries, feedback of each type for a message, the
 * prompt list and the supported models. Each returns a Ktorfit Response around one of three body
 * shapes.
 */
package com.lansavik.foundation.service.ai.api

import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import com.lansavik.foundation.service.pubcontact.model.ApiData
import com.lansavik.foundation.service.pubcontact.model.ApiResponse

import de.jensklingenberg.ktorfit.Response

/**
 * The AI API of the mail service, under "api/v1/ai".
 */
interface AiIntelligenceApi {
    suspend fun getSummary(messageId: String): Response<ApiResponse<AiEmailSummary>>
    /**
     * Its body is ApiBase, whose results are read item by item rather than as one typed list.
     */
    suspend fun getBatchSummary(content: String): Response<ApiBase>
    suspend fun getSummaryFeedback(messageId: String): Response<ApiResponse<AiEmailFeedback>>
    suspend fun getExtractionFeedback(messageId: String): Response<ApiResponse<AiEmailFeedback>>
    suspend fun getSignatureFeedback(messageId: String): Response<ApiResponse<AiEmailFeedback>>
    /**
     * These two answer ApiData, which holds the data alone with no code.
     */
    suspend fun getPromptModels(): Response<ApiData<AiPromptModelInfo>>
    suspend fun getSupportedModels(): Response<ApiData<List<AiModelInfo>>>
}
