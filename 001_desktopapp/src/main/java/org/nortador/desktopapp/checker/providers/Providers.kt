/*
 * Supplies the diagnostics library's provider interfaces from desktop app sources. System facts
 * come from stage config, localization and stored device data, and user facts from connection and
 * login state. Remote and dongle facts come from USB remote info, and proxy facts from
 * GetProxyConfiguration.
 */
package org.nortador.desktopapp.checker.providers

import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.diagnostics.checkers.DongleProvider
import org.nortador.diagnostics.checkers.RCUProvider
import org.nortador.diagnostics.checkers.SystemProvider
import org.nortador.diagnostics.checkers.UserProvider
import org.nortador.diagnostics.network.ProxyConfigurationProvider
import org.nortador.sharedui.viewmodels.usecases.ObserveConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase

class OriginSystemProvider(
    stageConfig: StageConfig,
    localizationService: LocalizationService,
    deviceDataDao: DeviceDataDao,
) : SystemProvider

class OriginUserProvider(
    observeConnectionState: ObserveConnectionStateUseCase,
    observeLoginState: ObserveLoginStateUseCase,
) : UserProvider

class OriginRCUProvider(usbRemoteInfoProvider: USBRemoteInfoProvider) : RCUProvider

/**
 * Unlike the remote unit provider above, this one also takes the dongle connection state stream
 * alongside the USB remote info.
 */
class OriginDongleProvider(
    observeState: ObserveDongleConnectionStateUseCase,
    usbRemoteInfoProvider: USBRemoteInfoProvider,
) : DongleProvider

/**
 * Proxy facts come from GetProxyConfiguration, whose result is also what the HTTP client engines
 * are given.
 */
class OriginProxyConfigurationProvider(getProxyConfiguration: GetProxyConfiguration) : ProxyConfigurationProvider
