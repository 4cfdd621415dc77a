package backend;

/** 见 SeedServer */
final class OrderRoutes {

	static void install(SeedServer s) throws Exception {
	}
}
