/*
 * Three kinds of AI result; the enum carries no other data.
 */
package com.lansavik.foundation.model.ai

/**
 * The AI result a feedback is about.
 */
enum class FeedbackType {
    Summary,
    Extraction,
    Signature,
}
