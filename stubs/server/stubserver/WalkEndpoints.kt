// Stand-in backend: the endpoints of issue 11's jobs, computed from the server's state (seed.json "walk").
package stubserver

object WalkEndpoints {

    fun register(s: StubServer) {
    }
}
