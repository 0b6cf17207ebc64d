package com.lansavik.foundation.model.ai

/**
 * A model the app may use; isDefault marks the one taken when nothing else is named.
 */
data class AiModelName(
    val provider: AiProvider,
    val modelName: String?,
    val displayName: String?,
    val isDefault: Boolean,
)
