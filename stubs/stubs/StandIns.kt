// Starts the stand-ins that the app needs under Robolectric: the identity provider and the print
// server on localhost (the ports that res/raw/environments.json names), the device's key store and
// a browser.
package stubs

object StandIns {
    val defaultUser = StubUser("jdoe", "Jane", "Doe")

    lateinit var identityProvider: IdentityProviderStub
        private set
    lateinit var printServer: PrintServerStub

    fun start(user: StubUser = defaultUser) {
        stop()
        identityProvider = IdentityProviderStub(user).also { it.start() }
        printServer = PrintServerStub(identityProvider).also { it.start() }
        AndroidKeyStoreStandIn.install()
        BrowserStandIn.install()
    }

    fun stop() {
        if (::printServer.isInitialized) printServer.stop()
        if (::identityProvider.isInitialized) identityProvider.stop()
    }
}
