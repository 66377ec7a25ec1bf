// Stand-in for the maker's sound recorder library: the macOS permission helpers are not rebuilt.
package org.nortador.soundrecorder.permissions.mac

class GetMacOSVersion

/** Without the native helper no permission is known to be granted. */
class GetPermissionStatus {
    operator fun invoke(): Boolean = false
}

class RequestAccessForPermissionType
