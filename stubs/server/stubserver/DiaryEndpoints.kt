// Stand-in backend: the endpoints of issue 9's jobs, computed from the server's state (seed.json "diary").
package stubserver

object DiaryEndpoints {

    fun register(s: StubServer) {
    }
}
