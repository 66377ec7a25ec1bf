// Stand-in for the maker's diagnostics library: the runner of the checkers.
package org.nortador.diagnostics

interface Checker

class DiagnosticsRunner(val checkers: List<Checker>)
