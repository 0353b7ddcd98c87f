package unnamed

/** What a bottom-sheet dialog asks of the fragment that hosts it. */
interface SheetHost {
    fun isDraggable(): Boolean
    fun onSheetHidden()
}
