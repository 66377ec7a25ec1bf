/*
 * Koin definition creating a CopyScreenCaptureTextImpl, with no constructor arguments and nothing
 * resolved from the container.
 */
package org.nortador.desktopapp

import org.koin.core.definition.Definition
import org.nortador.desktopapp.view.javafx.adapters.CopyScreenCaptureTextImpl

val copyScreenCaptureTextDefinition: Definition<CopyScreenCaptureTextImpl> = {
    CopyScreenCaptureTextImpl()
}
