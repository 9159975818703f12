/*
 * Doubly linked list node carrying a name and a byte array.
 */
package unnamed;

public final class CacheEntry {
	public String name;
	public byte[] data;

	public CacheEntry prev;
	public CacheEntry next;
}
