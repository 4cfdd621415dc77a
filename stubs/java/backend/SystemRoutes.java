package backend;

/** 见 SeedServer */
final class SystemRoutes {

	static void install(SeedServer s) throws Exception {
	}
}
