/*
 * Declares a Playlist class with no fields or methods.
 */
package SelmeVel.media;

public class Playlist
{
}
