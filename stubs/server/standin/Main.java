// Starts the stand-ins for the game server (port 7779) and the publisher's web server (port 7780,
// serving stubs/server/www). The ports and the folder are settings: -Dstandin.port,
// -Dstandin.webPort, -Dstandin.www. A line typed as "title|text" is sent to every connected client
// as a server message; an empty line stops both.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class Main {
	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("standin.port", 7779);
		int webPort = Integer.getInteger("standin.webPort", 7780);
		File www = new File(System.getProperty("standin.www", "stubs/server/www"));
		GameServer game = new GameServer(port);
		WebServer web = new WebServer(webPort, www);
		System.out.println("game server on 127.0.0.1:" + port + ", web server on 127.0.0.1:" + webPort + " serving " + www);
		System.out.println("type title|text to send a server message, an empty line to stop");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.isEmpty()) {
			int bar = line.indexOf('|');
			game.broadcastMessage(bar < 0 ? "Server" : line.substring(0, bar), line.substring(bar + 1));
		}
		if (line == null) {
			// no console: serve until the process is stopped
			Thread.currentThread().join();
		}
		game.stop();
		web.stop();
	}
}
