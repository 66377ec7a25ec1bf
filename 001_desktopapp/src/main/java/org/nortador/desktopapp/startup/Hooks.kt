package org.nortador.desktopapp.startup

/** A task that the app sets going at start. */
interface Hook

class HookComposite(val hooks: List<Hook>)
