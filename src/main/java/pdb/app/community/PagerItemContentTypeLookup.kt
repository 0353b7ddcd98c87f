/*
 * Maps a page index to the contentType of the item at that index, converting a Number argument to
 * Int first.
 */
package pdb.app.community

class PagerItemContentTypeLookup(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Any?) -> Any? {
  override fun invoke(value: Any?): Any? = invoke((value as Number).toInt())

  fun invoke(page: Int): Any? = contentType.invoke(items[page])
}
