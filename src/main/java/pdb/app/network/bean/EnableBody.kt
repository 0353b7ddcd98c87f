/*
 * A request body that carries one boolean enable flag.
 */
package pdb.app.network.bean

class EnableBody(val enable: Boolean)
