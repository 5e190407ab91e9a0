/*
 * Declares three chart band constants, whose ordinals follow the order input, output, cache.
 */
package com.elderex.client.ui.theme

enum class ChartBand { INPUT, OUTPUT, CACHE }
