package pdb.app.community

import unnamed.ClickCallback

/**
 * Returns null for every input, whatever its type.
 */
object NullPageKey : ClickCallback {
  override fun invoke(value: Any?) = null
}
