/*
 * Declares an empty WelcomeScreen class with no members or behaviour.
 */
package app.solvevel.com.ui.welcome

class WelcomeScreen
