/*
 * Reads the service's prompt list and binds each prompt to a supported model, falling back to the
 * default one.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

/**
 * The service's prompt list, each prompt naming the model it runs on.
 */
@Serializable
data class AiPromptModelInfo(
    val prompts: List<AiPromptInfo> = emptyList(),
) {
    /**
     * Binds each prompt to its named model when that one is supported, else to the default
     * supported model; a prompt with neither is dropped.
     */
    fun createModel(supportedModels: List<AiModelName>): List<AiPromptModel> {
        // Only the first model marked default counts; with none marked, a prompt whose model is
        // unsupported is dropped.
        val defaultModel = supportedModels.firstOrNull { it.isDefault }
        return prompts.mapNotNull { prompt ->
            val model = supportedModels.firstOrNull { it.modelName == prompt.modelName } ?: defaultModel
            // For example, a prompt naming a model absent from supportedModels takes the default;
            // with no default, mapNotNull skips it.
            model?.let { AiPromptModel(prompt.name, it) }
        }
    }
}

@Serializable
data class AiPromptInfo(
    val name: String,
    val modelName: String? = null,
)

data class AiPromptModel(
    val name: String,
    val model: AiModelName,
)
