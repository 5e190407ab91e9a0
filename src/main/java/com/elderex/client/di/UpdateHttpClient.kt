package com.elderex.client.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Qualifier for the HTTP client used for update downloads and connection probes. */
@Qualifier @Retention(AnnotationRetention.BINARY) annotation class UpdateHttpClient
