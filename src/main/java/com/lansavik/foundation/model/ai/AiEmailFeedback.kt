package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

/**
 * The feedback given on one AI result of a message.
 */
@Serializable
data class AiEmailFeedback(
    val messageId: String,
    val feedback: String,
)
