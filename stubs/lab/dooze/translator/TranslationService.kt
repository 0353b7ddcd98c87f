/*
 * Stands in for the online translation service that the translator sheet calls (not part of this
 * project, not here). There is no translation engine: the text comes back as it was given, with
 * the language asked for, so the sheet's flow (ask, wait, show) runs as it would.
 */
package lab.dooze.translator

object TranslationService {
    class Translation(val text: String, val language: String)

    suspend fun translate(text: String, language: String): Translation = Translation(text, language)
}
