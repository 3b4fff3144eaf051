/*
 * The outcome of a password check: whether it passed, plus its message.
 */
package app.solvevel.com.ui.settings

data class ValidationResult(val isValid: Boolean, val message: String)
