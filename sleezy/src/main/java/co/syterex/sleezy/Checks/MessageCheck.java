/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package co.syterex.sleezy.Checks;

public class MessageCheck {
}
