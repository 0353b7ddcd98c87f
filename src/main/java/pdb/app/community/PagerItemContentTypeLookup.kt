package pdb.app.community

import unnamed.ClickCallback

class PagerItemContentTypeLookup(
  private val contentType: ClickCallback,
  private val items: List<Any?>,
) : ClickCallback {
  /**
   * Value must be a Number indexing items; toInt truncates fractions.
   */
  override fun invoke(value: Any?): Any? = invoke((value as Number).toInt())

  fun invoke(page: Int): Any? = contentType.invoke(items[page])
}
