/*
 * Names the AI providers, and of maps any provider name onto one of them.
 */
package com.lansavik.foundation.model.ai

enum class AiProvider {
    OpenAI,
    Anthropic,
    Google,
    Unknown;

    companion object {
        /**
         * Matches the name ignoring case; null and unknown names give Unknown.
         */
        fun of(name: String?): AiProvider =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: Unknown
    }
}
