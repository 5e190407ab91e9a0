/*
 * Lists the two routing modes: single binding or explicit device.
 */
package com.elderex.client.data.auth

enum class AccountDeviceRouteMode { SINGLE_BINDING, EXPLICIT_DEVICE }
