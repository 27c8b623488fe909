// Stand-in backend: the endpoints of issue 6's jobs, computed from the server's state (seed.json "community").
package stubserver

object CommunityEndpoints {

    fun register(s: StubServer) {
    }
}
