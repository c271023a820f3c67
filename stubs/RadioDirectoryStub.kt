/*
 * Stand-in for the internet radio directory. TODO: data agent.
 */
package stubs

class RadioDirectoryStub {
    val baseUrl: String = TODO()
    fun stop(): Unit = TODO()
}
