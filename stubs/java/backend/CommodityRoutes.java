package backend;

/** 见 SeedServer */
final class CommodityRoutes {

	static void install(SeedServer s) throws Exception {
	}
}
