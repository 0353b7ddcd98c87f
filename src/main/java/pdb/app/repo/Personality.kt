package pdb.app.repo

/** A personality type of a typing system ("Four Letter" for the MBTI types). */
data class Personality(val id: String, val personality: String, val system: String, val icon: String) : java.io.Serializable
