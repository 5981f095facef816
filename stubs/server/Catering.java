package server;

/** Backend stand-in: Restaurants, menus, delivery addresses, orders and their payment, and the staff side of orders. */
final class Catering {

	private Catering() {
	}

	static void register() {
	}
}
