/*
 * Wires push delivery into the Hilt singleton graph: PushPlatform is bound to a Firebase-backed
 * implementation, and the registration manager receives that same platform together with account
 * sessions, the account API, notification settings and a coroutine scope. The message handler is
 * built from notification settings, the lifecycle event repository and the notification
 * dispatcher. Every binding here is singleton-scoped, so the graph creates each at most once.
 */
package com.elderex.client.di

import android.content.Context
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.notifications.LifecycleNotificationDispatcher
import com.elderex.client.notifications.push.FirebasePushPlatform
import com.elderex.client.notifications.push.PushMessageHandler
import com.elderex.client.notifications.push.PushPlatform
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

/** Push delivery: the platform SDK, this install's registration, and the handler of wake hints. */
@Module
@InstallIn(SingletonComponent::class)
object PushModule {
    /**
     * Binding the interface lets PushRegistrationManager depend on PushPlatform alone; the
     * qualifier supplies the application Context, which suits a singleton that outlives any
     * activity.
     */
    @Provides @Singleton
    fun providePushPlatform(@ApplicationContext context: Context): PushPlatform = FirebasePushPlatform(context)

    @Provides @Singleton
    fun providePushRegistrationManager(
        @ApplicationContext context: Context,
        platform: PushPlatform,
        accountSessions: AccountSessionManager,
        api: AccountApi,
        settings: NotificationSettings,
        scope: CoroutineScope,
    ): PushRegistrationManager = PushRegistrationManager(context, platform, accountSessions, api, settings, scope)

    @Provides @Singleton
    fun providePushMessageHandler(
        settings: NotificationSettings,
        events: LifecycleEventRepository,
        dispatcher: LifecycleNotificationDispatcher,
    ): PushMessageHandler = PushMessageHandler(settings, events, dispatcher)
}
