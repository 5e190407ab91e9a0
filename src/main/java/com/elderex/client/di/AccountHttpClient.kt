package com.elderex.client.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Qualifier for the HTTP client used for account requests. */
@Qualifier @Retention(AnnotationRetention.BINARY) annotation class AccountHttpClient
