/*
 * Maps each UserConfigs to its community default tab and emits it downstream, emitting null when
 * communityConfig is missing.
 */
package pdb.app.community

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class DefaultTabCollector(val collector: FlowCollector<String?>) : FlowCollector<UserConfigs> {
    override suspend fun emit(value: UserConfigs) {
        val defaultTab = value.communityConfig?.defaultTab
        collector.emit(defaultTab)
    }
}
