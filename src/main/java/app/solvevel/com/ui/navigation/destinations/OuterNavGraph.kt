/*
 * Annotation marking destinations of the top-level Compose Destinations navigation graph.
 */
package app.solvevel.com.ui.navigation.destinations

import com.ramcosta.composedestinations.annotation.NavGraph

@NavGraph
annotation class OuterNavGraph(val start : Boolean = false)
