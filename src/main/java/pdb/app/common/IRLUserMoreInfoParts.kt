/*
 * Decides from remote config whether to show the more-info parts, and reads a per-user flag
 * recording that they were shown.
 */
package pdb.app.common

import unnamed.Prefs
import unnamed.RemoteConfig

/** The "more about me" parts of a chat header: whether to show them, and whose were shown. */
object IRLUserMoreInfoParts {
    fun shouldShow(userContext: UserContext): Boolean = !RemoteConfig.getBoolean("hideIrlMoreInfo")

    fun hasShown(userId: String): Boolean = Prefs.getBoolean("irlMoreInfoShown_$userId")
}
