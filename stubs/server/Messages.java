package server;

/** Backend stand-in: The user's messages. */
final class Messages {

	private Messages() {
	}

	static void register() {
	}
}
