// Stand-in for androidx.lifecycle.compose.ExperimentalLifecycleComposeApi (absent from the served lifecycle-runtime-compose 2.8.7).
package androidx.lifecycle.compose

/** Marks lifecycle-compose API that needs opting in. */
@RequiresOptIn(message = "This lifecycle-compose API is experimental.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ExperimentalLifecycleComposeApi
