// Stand-in backend: the endpoints of issue 8's jobs, computed from the server's state (seed.json "health").
package stubserver

object HealthEndpoints {

    fun register(s: StubServer) {
    }
}
