/*
 * Declares an empty interface with no members for callers to use.
 */
package org.nortador.desktopapp.view.wrapper

interface DesktopWrapper
