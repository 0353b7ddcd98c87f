/*
 * Forwards the "cardBio" string of each emitted UserInfo to the wrapped collector; any other value
 * type fails the cast.
 */
package pdb.app.user.setting

import kotlinx.coroutines.flow.FlowCollector
import unnamed.UserInfo

class BioCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        collector.emit((value as UserInfo).getString("cardBio"))
    }
}
