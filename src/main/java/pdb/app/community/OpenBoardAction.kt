/*
 * Click handler that passes the board id to the view model, then routes to that board; the cast
 * throws unless item is a BoardItem.
 */
package pdb.app.community

import pdb.app.base.router.Router
import unnamed.BoardItem
import unnamed.TabItem

class OpenBoardAction(
    val compose: HomeCommunityTabCompose,
    val item: TabItem,
) : () -> Unit {
    fun openBoard() {
        compose.viewModel.onBoardClick((item as BoardItem).id)
        Router.toBoard(item.id)
    }

    override fun invoke() {
        openBoard()
    }
}
