/*
 * Annotation marking destinations of a Compose Destinations graph nested inside OuterNavGraph.
 */
package app.solvevel.com.ui.navigation.destinations

import com.ramcosta.composedestinations.annotation.NavGraph

@OuterNavGraph
@NavGraph
annotation class InnerNavGraph(val start : Boolean = false)
