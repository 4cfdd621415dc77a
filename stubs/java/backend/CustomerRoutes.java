package backend;

/** 见 SeedServer */
final class CustomerRoutes {

	static void install(SeedServer s) throws Exception {
	}
}
