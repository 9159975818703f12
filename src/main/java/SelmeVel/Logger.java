/*
 * Empty class that declares no fields or methods at all.
 */
package SelmeVel;

public class Logger {
}
