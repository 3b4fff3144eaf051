// Stand-in for androidx.tv (tv-foundation), which is not served here: only the members this app calls.
package androidx.tv.foundation

/** Marks TV foundation API that needs an opt-in, as the real marker does. */
@RequiresOptIn(message = "This tv-foundation API is experimental.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ExperimentalTvFoundationApi
