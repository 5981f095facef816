package server;

/** Backend stand-in: Market and lost-and-found items, their pictures, checks and uploads. */
final class Market {

	private Market() {
	}

	static void register() {
	}
}
