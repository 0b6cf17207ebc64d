/*
 * Fetches the AI service's model catalogue and turns it into `AiModelName` values. The same
 * response handling applies as for prompt models: a failed response goes to `throwError`, and a
 * successful one with a missing body or data throws `NoDataError` carrying the response text.
 * Otherwise `mapToSupportedModels` keeps each entry that has a usable name. It resolves the
 * provider through `AiProvider.of` and reports `isActive` as `isDefault`.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiProvider
import com.lansavik.foundation.service.base.job.throwError

internal class JobGetSupportedModels(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<Unit, List<AiModelName>>(serviceUrl, logger, appInfo, outputLanguage) {

    /**
     * Each call creates a fresh API service from the given credential; the parameter type is
     * `Unit` because the request takes no input.
     */
    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): List<AiModelName> {
        val apiService = createService(credential)
        val response = apiService.getSupportedModels()
        return if (response.isSuccessful) {
            val result: List<AiModelInfo>? = response.body()?.data
            if (result != null) {
                // An empty list is valid and yields an empty result; only null data counts as
                // missing.
                return mapToSupportedModels(result)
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

    // Entries without a model name are skipped.
    private fun mapToSupportedModels(modelInfoList: List<AiModelInfo>): List<AiModelName> {
        return modelInfoList.mapNotNull { modelInfo: AiModelInfo ->
            val modelName = modelInfo.modelName
            // Empty names are dropped as well as null ones. For example, entries named null, empty
            // and "m1" produce a one-element list holding "m1".
            if (modelName.isNullOrEmpty()) {
                null
            } else {
                // Field order follows the input, so filtering keeps the service's ordering of the
                // remaining models.
                AiModelName(
                    provider = AiProvider.of(modelInfo.provider),
                    modelName = modelInfo.modelName,
                    displayName = modelInfo.displayName,
                    isDefault = modelInfo.isActive,
                )
            }
        }
    }
}
