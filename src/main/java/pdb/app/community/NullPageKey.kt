/*
 * Key function that maps every value, including null, to null.
 */
package pdb.app.community

object NullPageKey : (Any?) -> Any? {
  override fun invoke(value: Any?) = null
}
