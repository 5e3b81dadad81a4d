// Stand-in server (replacement for the app's HTTP backend): one endpoint handler, chosen by "App/Class".
package stubserver;

public interface Handler {
	/** Returns the envelope's data (Map, List or a scalar), or an {@link Ok} to send a msg too. */
	Object handle(Req q) throws Fail;
}
