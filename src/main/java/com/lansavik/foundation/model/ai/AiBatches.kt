package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * The batch summary's result items, each read on its own by JobAiGetBatchSummary.
 */
@Serializable
data class AiBatches(
    val results: JsonArray? = null,
)
