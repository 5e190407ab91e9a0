/*
 * On dispose, tells the view model the device page is no longer visible.
 */
package com.elderex.client.ui.account

import androidx.compose.runtime.DisposableEffectResult

internal class DeviceSelectionDevicePageDisposable(
    private val vm: AccountDevicesViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        vm.setDevicePageVisible(false)
    }
}
