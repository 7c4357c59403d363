/*
 * Plain holders: ConfigRequest is the fetchVersion body, VersionInfo mirrors the update dialog's
 * parameters, all nullable, and MineMenuItem pairs a menu label with an image resource.
 */
package com.datamodel.bean

class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

/** Posted when the user has signed in. */
class LoginEvent

class MineMenuItem(val name: String, val img: Int)

class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
