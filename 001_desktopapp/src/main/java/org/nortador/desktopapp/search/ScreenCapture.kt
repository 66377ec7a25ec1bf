/*
 * Screen capture pieces: a capture class built on the solo capture helper and host OS, and a use
 * case built on the REST client.
 */
package org.nortador.desktopapp.search

import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.HostOS
import org.nortador.solouihelper.SoloScreenCaptureHelper

class ScreenCaptureImpl(soloScreenCaptureHelper: SoloScreenCaptureHelper, hostOS: HostOS)

class ScreenCaptureUseCaseImpl(
    nortadorRestServicesClient: NortadorRestServicesClient,
    val localLanguageCode: () -> String,
)
