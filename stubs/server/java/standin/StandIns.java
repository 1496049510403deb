/*
 * Starts the two stand-in servers: AppServer for the app's own server (sign-in and membership
 * billing, MyNetworkUnit) and ObjectStore for the cloud object store (OSS, MyCouldUnit).
 *
 * System properties: standin.server.port (default 5000) and standin.oss.port (default 5001),
 * 0 = any free port; standin.dir (default target/standin) holds server/accounts.properties and
 * the objects under oss/. It prints the values for the app's properties cherish.server and
 * cherish.oss and runs until it is stopped.
 */
package standin;

import java.io.File;

public class StandIns {

	public static void main(String[] args) throws Exception {
		File dir = new File(System.getProperty("standin.dir", "target/standin"));
		AppServer app = AppServer.start(Integer.parseInt(System.getProperty("standin.server.port", "5000")),
				new File(dir, "server"));
		ObjectStore oss = ObjectStore.start(Integer.parseInt(System.getProperty("standin.oss.port", "5001")),
				new File(dir, "oss"));
		System.out.println("app server stand-in: -Dcherish.server=" + app.url());
		System.out.println("object store stand-in: -Dcherish.oss=" + oss.url());
		System.out.println("data in " + dir.getAbsolutePath());
		Thread.currentThread().join();
	}
}
