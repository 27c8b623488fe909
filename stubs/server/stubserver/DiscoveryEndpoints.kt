// Stand-in backend: the endpoints of issue 7's jobs, computed from the server's state (seed.json "discovery").
package stubserver

object DiscoveryEndpoints {

    fun register(s: StubServer) {
    }
}
