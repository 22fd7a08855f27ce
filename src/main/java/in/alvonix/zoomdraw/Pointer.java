package in.alvonix.zoomdraw;

/**
 * A touch pointer: its current and last position and its pointer id.
 */
public class Pointer {
	public float x, y, lastX, lastY;
	public int id;

	public Pointer(float x, float y, int id) {
		// A new pointer starts with its last position equal to its current one, so its first
		// movement delta is zero.
		this.x = this.lastX = x;
		this.y = this.lastY = y;
		this.id = id;
	}

	public void update(float x, float y) {
		lastX = this.x;
		lastY = this.y;
		this.x = x;
		this.y = y;
	}

	/**
	 * Copies every field, the id included.
	 */
	public void set(Pointer p) {
		x = p.x;
		y = p.y;
		lastX = p.lastX;
		lastY = p.lastY;
		id = p.id;
	}
}
