/*
 * Holds one message's AI summary and can build it from raw JSON text.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The AI summary of one message.
 */
@Serializable
data class AiEmailSummary(
    val summary: String,
) {
    companion object {
        /**
         * Unknown keys are skipped, so extra fields in the text do not make create return null.
         */
        private val lenientJson = Json { ignoreUnknownKeys = true }

        /**
         * Decodes a summary from JSON text, or returns null when the text is not one.
         */
        fun create(json: String): AiEmailSummary? =
            runCatching { lenientJson.decodeFromString(serializer(), json) }.getOrNull()
    }
}
