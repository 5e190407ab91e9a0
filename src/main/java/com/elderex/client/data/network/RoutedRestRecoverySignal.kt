package com.elderex.client.data.network

/** Shared signal that a routed REST call recovered, read by the health monitor. */
class RoutedRestRecoverySignal
