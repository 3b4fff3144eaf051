package app.solvevel.com.ui.destinations

import com.ramcosta.composedestinations.spec.DestinationSpec

/**
 * A [DestinationSpec] whose navigation arguments are of a concrete type.
 *
 * @param T The type of the destination's argument.
 */

interface TypedDestination<T> : DestinationSpec<T>
