/*
 * Stateless singleton click handler that calls Router.toExploreBoard when invoked.
 */
package pdb.app.community

import pdb.app.base.router.Router

object OpenExploreBoardAction : () -> Unit {
    fun openExploreBoard() {
        Router.toExploreBoard()
    }

    override fun invoke() {
        openExploreBoard()
    }
}
