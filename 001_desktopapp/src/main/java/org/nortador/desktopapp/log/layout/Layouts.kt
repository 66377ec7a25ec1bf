/*
 * Declares the two log layouts, each run in a given coroutine scope and built from device data,
 * login state and stage config. Only AppLogLayout also takes the ClientCore.
 */
package org.nortador.desktopapp.log.layout

import kotlinx.coroutines.CoroutineScope
import org.nortador.core.ClientCore
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase

class AppLogLayout(
    coroutineScope: CoroutineScope,
    clientCore: ClientCore,
    getDeviceData: DeviceDataDao,
    getLoginState: ObserveLoginStateUseCase,
    stageConfig: StageConfig,
)

class MetricsLogLayout(
    coroutineScope: CoroutineScope,
    getDeviceData: DeviceDataDao,
    getLoginState: ObserveLoginStateUseCase,
    stageConfig: StageConfig,
)
