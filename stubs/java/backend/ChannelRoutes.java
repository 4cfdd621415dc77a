package backend;

/** 见 SeedServer */
final class ChannelRoutes {

	static void install(SeedServer s) throws Exception {
	}
}
