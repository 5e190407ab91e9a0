/*
 * Qualifier annotation, kept in class files, for telling apart injected bindings of one type.
 */
package com.elderex.client.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier @Retention(AnnotationRetention.BINARY) annotation class DefaultDispatcher
