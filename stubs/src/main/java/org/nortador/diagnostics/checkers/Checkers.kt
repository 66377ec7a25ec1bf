// Stand-in for the maker's diagnostics library: its checkers and the providers they read.
package org.nortador.diagnostics.checkers

import org.nortador.diagnostics.Checker
import org.nortador.diagnostics.network.ProxyConfigurationProvider

interface SystemProvider

interface UserProvider

interface DongleProvider

interface RCUProvider

class SystemDetailsChecker(systemProvider: SystemProvider) : Checker

class NortadorWhitelistChecker(proxyProvider: ProxyConfigurationProvider) : Checker

class AWSWhitelistChecker(proxyProvider: ProxyConfigurationProvider) : Checker

class SpeedChecker(timeoutMillis: Long, sampleMillis: Long, proxyProvider: ProxyConfigurationProvider) : Checker

class NortadorUserChecker(userProvider: UserProvider) : Checker

class DongleChecker(dongleProvider: DongleProvider) : Checker

class RCUChecker(rcuProvider: RCUProvider) : Checker
