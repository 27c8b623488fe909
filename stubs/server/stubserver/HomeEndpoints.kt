// Stand-in backend: the endpoints of issue 5's jobs, computed from the server's state (seed.json "home").
package stubserver

object HomeEndpoints {

    fun register(s: StubServer) {
    }
}
