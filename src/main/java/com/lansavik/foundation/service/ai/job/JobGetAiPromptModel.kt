/*
 * Fetches the available prompt models from the AI service and builds them with `createModel`,
 * passing along the model list given at construction. A call creates the API from the credential,
 * requests the prompt models, and sorts the response into one of three outcomes. A successful
 * response with data returns the built list. A successful response without data throws
 * `NoDataError`. A failed response goes to `throwError`.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.service.base.job.throwError

internal class JobGetAiPromptModel(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
    private val supportedModels: List<AiModelName>,
) : Job<Unit, List<AiPromptModel>>(serviceUrl, logger, appInfo, outputLanguage) {

    /**
     * The parameter type is `Unit` because the request sends no input. A new API service is built
     * from the credential on each call, so credentials are never cached here.
     */
    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): List<AiPromptModel> {
        val apiService = createService(credential)
        val response = apiService.getPromptModels()
        return if (response.isSuccessful) {
            val result: AiPromptModelInfo? = response.body()?.data
            if (result != null) {
                // `supportedModels` is fixed when the job is constructed, so every call uses the
                // same list.
                return result.createModel(supportedModels)
            } else {
                throw ServiceErrorException(
                    error = ServiceError.NoDataError,
                    message = response.toString(),
                )
            }
        } else {
            response.throwError()
        }
    }
}
