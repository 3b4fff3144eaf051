/*
 * Category fields are read-only except isLocked, which callers can change.
 */
package app.solvevel.com.domain.models

interface Category {
    val id: Int
    val index: Int
    val name: String
    val type: String
    var isLocked: Boolean
}
