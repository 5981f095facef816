package server;

/** Backend stand-in: Log-in, rights, avatars and the repair counts of the 平台 tab. */
final class Accounts {

	private Accounts() {
	}

	static void register() {
	}
}
