/*
 * Wraps a string collector so that each CardFields value emitted forwards only its "cardBio"
 * string.
 */
package pdb.app.user.irl

import kotlinx.coroutines.flow.FlowCollector
import unnamed.CardFields

class BioCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<CardFields> {

    override suspend fun emit(value: CardFields) {
        collector.emit(value.getString("cardBio"))
    }
}
