/*
 * Exposes a UserConfigs flow as a flow of default tab keys by collecting the source through
 * DefaultTabCollector on each collect.
 */
package pdb.app.community

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class DefaultTabFlow(val source: Flow<UserConfigs>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(DefaultTabCollector(collector))
    }
}
