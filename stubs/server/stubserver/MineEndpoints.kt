// Stand-in backend: the endpoints of issue 12's jobs, computed from the server's state (seed.json "mine").
package stubserver

object MineEndpoints {

    fun register(s: StubServer) {
    }
}
