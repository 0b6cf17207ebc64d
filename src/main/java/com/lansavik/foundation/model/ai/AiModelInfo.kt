package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

/**
 * A model as the service lists it.
 */
@Serializable
data class AiModelInfo(
    val provider: String? = null,
    val modelName: String? = null,
    val displayName: String? = null,
    val isActive: Boolean = false,
)
