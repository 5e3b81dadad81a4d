// Stand-in server (replacement for the app's HTTP backend): a refused request, answered with status "1" and msg.
package stubserver;

public class Fail extends Exception {
	public Fail(String msg) {
		super(msg);
	}
}
