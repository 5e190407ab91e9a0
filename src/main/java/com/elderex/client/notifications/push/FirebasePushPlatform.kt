package com.elderex.client.notifications.push

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

/** [PushPlatform] over Firebase Cloud Messaging, initialized by hand from [FcmConfig]. */
class FirebasePushPlatform(private val context: Context) : PushPlatform {
    override fun initialize(): PushAvailability =
        initializePush(
            FcmConfig.from(context),
            googlePlayServicesAvailable = {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            },
            // A second call finds the default app already there and keeps it.
            initializeFirebase = { config ->
                if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context, config.options())
            },
        )

    override suspend fun fetchToken(): String = FirebaseMessaging.getInstance().token.await()

    override suspend fun deleteToken() {
        FirebaseMessaging.getInstance().deleteToken().await()
    }
}
