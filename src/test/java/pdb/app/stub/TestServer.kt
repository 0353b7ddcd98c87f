package pdb.app.stub

import unnamed.ApiClient

/** Starts the server stand-in and points the app at it (the setting ApiClient.BASE_URL_SETTING). */
object TestServer {
    fun start(): ServerStub =
        ServerStub.start().also { System.setProperty(ApiClient.BASE_URL_SETTING, it.baseUrl) }

    fun stop(server: ServerStub) {
        System.clearProperty(ApiClient.BASE_URL_SETTING)
        server.close()
    }
}
