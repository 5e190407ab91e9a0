/*
 * Hilt module that builds the lifecycle event repository from the relay source and cursor store.
 */
package com.elderex.client.di

import com.elderex.client.data.network.RelayLifecycleEventsSource
import com.elderex.client.data.repository.LifecycleEventCursorStore
import com.elderex.client.data.repository.LifecycleEventRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object LifecycleEventModule {
    @Provides @Singleton
    fun provideLifecycleEventRepository(
        source: RelayLifecycleEventsSource,
        cursor: LifecycleEventCursorStore,
    ): LifecycleEventRepository =
        LifecycleEventRepository(source, cursor)
}
