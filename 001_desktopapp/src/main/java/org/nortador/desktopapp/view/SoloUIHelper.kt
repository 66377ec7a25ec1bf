/*
 * The desktop SoloUIHelper, built on the solouihelper one and the application name.
 */
package org.nortador.desktopapp.view

import org.nortador.sharedui.viewmodels.usecases.GetApplicationName

class SoloUIHelper(soloUIHelper: org.nortador.solouihelper.SoloUIHelper, getApplicationName: GetApplicationName)
