package example;

import com.ralvotia.pluginsystem.Configuration;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.Logger;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.PluginInfo;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.Server;
import com.ralvotia.pluginsystem.TaskScheduler;
import com.ralvotia.pluginsystem.events.JoinEvent;

/**
 * Example plugin: greets each joining player with the greeting of its configuration, counts the
 * joins in that configuration, answers /greet and announces the count every few minutes.
 */
public class ExamplePlugin extends PluginJava implements EventsListener {
	private Configuration config;
	private Logger logger;

	@Override
	public void onEnable() {
		logger = PluginInfo.getLogger(this);
		// config.txt in the jar holds the defaults; saveDefault copies it to plugins/ExamplePlugin/
		config = PluginInfo.getConfiguration("config", this);
		config.saveDefault();
		PluginInfo.registerListener(this, this);
		// "/greet a b" in chat runs this with args {"a", "b"}; the sender is the player
		PluginInfo.registerCommand("greet", (sender, args) -> sender.sendMessage(config.getString("greeting") + " " + String.join(" ", args)), this);
		// The server ticks 20 times a second
		int period = Math.max(1, config.getInteger("announce-minutes") * 60 * 20);
		new TaskScheduler() {
			@Override
			public void run() {
				Server.broadcast(config.getInteger("joins") + " joins so far");
			}
		}.runTimer(this, period, period);
		logger.log("Greeting players with \"" + config.getString("greeting") + "\"");
	}

	@Override
	public void onDisable() {
		logger.log("Counted " + config.getInteger("joins") + " joins");
	}

	@Override
	public void onJoin(JoinEvent event) {
		// set writes the configuration file at once
		config.set("joins", config.getInteger("joins") + 1);
		Players.getPlayer(event.getPlayer()).sendMessage(config.getString("greeting") + ", " + event.getPlayer());
	}
}
