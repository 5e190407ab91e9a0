package com.elderex.client.notifications.push

import android.content.Context
import com.google.firebase.FirebaseOptions

/**
 * The Firebase project push talks to. The values are the string resources a Firebase config file
 * turns into; a build without one leaves them blank and push reports NOT_CONFIGURED.
 */
data class FcmConfig(
    val applicationId: String,
    val projectId: String,
    val apiKey: String,
    val senderId: String,
) {
    fun isComplete(): Boolean = listOf(applicationId, projectId, apiKey, senderId).none(String::isBlank)

    fun options(): FirebaseOptions = FirebaseOptions.Builder()
        .setApplicationId(applicationId)
        .setProjectId(projectId)
        .setApiKey(apiKey)
        .setGcmSenderId(senderId)
        .build()

    companion object {
        /** Looked up by name, so a build without the resources still compiles and starts. */
        fun from(context: Context): FcmConfig {
            fun string(name: String): String {
                val id = context.resources.getIdentifier(name, "string", context.packageName)
                return if (id == 0) "" else context.getString(id)
            }
            return FcmConfig(string("google_app_id"), string("project_id"), string("google_api_key"), string("gcm_defaultSenderId"))
        }
    }
}
