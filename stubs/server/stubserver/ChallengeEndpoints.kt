// Stand-in backend: the endpoints of issue 10's jobs, computed from the server's state (seed.json "challenge").
package stubserver

object ChallengeEndpoints {

    fun register(s: StubServer) {
    }
}
