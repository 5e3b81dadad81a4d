// Stand-in server (replacement for the app's HTTP backend): a success answer that carries a msg besides its data.
package stubserver;

public final class Ok {
	public final String msg;
	public final Object data;

	public Ok(String msg, Object data) {
		this.msg = msg;
		this.data = data;
	}
}
