/*
 * The server address is published through a system property before any test runs, then cleared
 * before the server closes. Tests read server, but only before() sets it, and reading it before
 * then throws.
 */
package pdb.app.stub

import org.junit.rules.ExternalResource
import unnamed.ApiClient

/** A class rule that starts the server stand-in and points the app at it (the setting ApiClient.BASE_URL_SETTING). */
class TestServer : ExternalResource() {
    lateinit var server: ServerStub
        private set

    override fun before() {
        server = ServerStub.start().also { System.setProperty(ApiClient.BASE_URL_SETTING, it.baseUrl) }
    }

    override fun after() {
        System.clearProperty(ApiClient.BASE_URL_SETTING)
        server.close()
    }
}
