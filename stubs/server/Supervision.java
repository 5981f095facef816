package server;

/** Backend stand-in: Service-supervision posts, photos, replies, praise and the staff actions on them. */
final class Supervision {

	private Supervision() {
	}

	static void register() {
	}
}
