package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration file of a certain plugin, stored as
 * key=value lines in the plugin's data folder
 */
public class Configuration {
	private String name;
	private PluginJava plugin;
	private Map <String, String> data;
	private Map <String, String> dataDefault;
	private ArrayList <String> rawDefault;
	private File location;
	protected Configuration(String name, PluginJava plugin) {
		this.name = name;
		this.plugin = plugin;
		data = new HashMap<>();
		dataDefault = new HashMap<>();
		location = Component.pluginLoader.getDataFolder(plugin);
		load(true);
	}
	private void load(boolean loadDef) {
		if(location == null ||!Component.pluginLoader.isEnabled(plugin)) {
			throw new IllegalStateException("Cannot read configuration as plugin is disabled or not loaded");
		}
		//Load the plugin default file
		if(loadDef) {
			rawDefault = Component.pluginLoader.readDefault(name, plugin);
			if(rawDefault != null) {
				try {
					for(String line: rawDefault) {
						//Skip comments
						if(!line.startsWith("#")) {
							//No multiline accepted
							if(line.contains("=")) {
								String[] split = line.split("=", 2);
								String key = split[0].trim();
								String val = split[1].trim();
								dataDefault.put(key, val);
							}
						}
					}
				}catch(Exception e) {
					throw new IllegalStateException("Cannot read default configuration file", e);
				}
			}
		}
		//Load plugin file
		File file = new File(location.getPath() + File.separator + name.replaceAll("[\\\\/:*?\"<>|]", "") + ".txt");
		if(file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				while((line = reader.readLine()) != null) {
					//Skip comments and empty
					if(!line.startsWith("#") && !line.isEmpty()) {
						//No multiline accepted
						if(line.contains("=")) {
							String[] split = line.split("=", 2);
							String key = split[0].trim();
							String val = split[1].trim();
							data.put(key, val);
						}
					}
				}
				reader.close();
			}catch(Exception e) {
				throw new IllegalStateException("Cannot read configuration file", e);
			}
		}
	}
	/**
	 * Copies the default configuration for the
	 * plugin into its folder, unless the file
	 * already exists
	 */
	public void saveDefault() {
		if(location == null || !Component.pluginLoader.isEnabled(plugin)) {
			throw new IllegalStateException("Cannot save default configuration as plugin is disabled or not loaded");
		}else if(rawDefault == null) {
			throw new IllegalStateException("Cannot save default configuration as it does not exist or could not be read");
		}else {
			//Save the plugin default file if possible
			if(!location.exists()) {
				location.mkdir();
			}
			File file = new File(location.getPath() + File.separator + name.replaceAll("[\\\\/:*?\"<>|]", "") + ".txt");
			if(!file.exists()) {
				try {
					BufferedWriter writer = new BufferedWriter(new FileWriter(file));
					for(String line: rawDefault) {
						writer.write(line);
						writer.newLine();
					}
					writer.close();
				}catch(Exception e) {
					throw new IllegalStateException("Cannot default save configuration file", e);
				}
			}
		}
	}
	/**
	 * Saves the contents of the configuration, merged with
	 * the defaults, into a file in the plugin's data folder
	 */
	public void save() {
		if(location == null || !Component.pluginLoader.isEnabled(plugin)) {
			throw new IllegalStateException("Cannot save configuration as plugin is disabled or not loaded");
		}else {
			if(!location.exists()) {
				location.mkdir();
			}
			//Overwrite that file
			File file = new File(location.getPath() + File.separator + name.replaceAll("[\\\\/:*?\"<>|]", "") + ".txt");
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				Map <String, String> merge = new HashMap<>();
				merge.putAll(dataDefault);
				merge.putAll(data);
				for(Map.Entry<String, String> entry: merge.entrySet()) {
					writer.write(entry.getKey() + "=" + entry.getValue());
					writer.newLine();
				}
				writer.close();
			}catch(Exception e) {
				throw new IllegalStateException("Cannot save configuration file", e);
			}
		}
	}
	/**
	 * Discards the current values and reads them again
	 * from the configuration file
	 */
	public void reload() {
		data.clear();
		load(false);
	}
	/**
	 * Updates a value in the configuration and saves it
	 * to the data file. A null value removes the key
	 * @param key Key name of the value
	 * @param value Value to store in the key
	 */
	public void set(String key, String value) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			if(value != null) {
				data.put(key.replaceAll("=", ""), value);
			}else {
				data.remove(key.replaceAll("=", ""));
			}
		}
		save();
	}
	/**
	 * Updates a value in the configuration and saves it
	 * to the data file
	 * @param key Key name of the value
	 * @param value Value to store in the key
	 */
	public void set(String key, boolean value) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			data.put(key.replaceAll("=", ""), String.valueOf(value));
		}
		save();
	}
	/**
	 * Updates a value in the configuration and saves it
	 * to the data file
	 * @param key Key name of the value
	 * @param value Value to store in the key
	 */
	public void set(String key, int value) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			data.put(key.replaceAll("=", ""), String.valueOf(value));
		}
		save();
	}
	/**
	 * Updates a value in the configuration and saves it
	 * to the data file
	 * @param key Key name of the value
	 * @param value Value to store in the key
	 */
	public void set(String key, long value) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			data.put(key.replaceAll("=", ""), String.valueOf(value));
		}
		save();
	}
	/**
	 * Updates a value in the configuration and saves it
	 * to the data file
	 * @param key Key name of the value
	 * @param value Value to store in the key
	 */
	public void set(String key, float value) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			data.put(key.replaceAll("=", ""), String.valueOf(value));
		}
		save();
	}
	/**
	 * Updates a value in the configuration and saves it
	 * to the data file
	 * @param key Key name of the value
	 * @param value Value to store in the key
	 */
	public void set(String key, double value) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			data.put(key.replaceAll("=", ""), String.valueOf(value));
		}
		save();
	}
	private String getOrDefault(String key) {
		String value = data.get(key);
		if(value != null) {
			return value;
		}else {
			return dataDefault.get(key);
		}
	}
	/**
	 * Loads a value and treats it as a string
	 * @param key Key name of the value
	 * @return String value of the key, or null if it does not exist
	 */
	public String getString(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			return getOrDefault(key.replaceAll("=", ""));
		}
	}
	/**
	 * Loads a value and treats it as a boolean
	 * @param key Key name of the value
	 * @return Boolean value of the key, or false if it does not exist
	 */
	public boolean getBoolean(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			String value = getOrDefault(key.replaceAll("=", ""));
			if(value != null) {
				return Boolean.parseBoolean(value);
			}else {
				return false;
			}
		}
	}
	/**
	 * Loads a value and treats it as a signed integer
	 * @param key Key name of the value
	 * @return Integer value of the key, or 0 if it does not exist or is not a number
	 */
	public int getInteger(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			String value = getOrDefault(key.replaceAll("=", ""));
			if(value != null) {
				try {
					return Integer.parseInt(value);
				}catch(NumberFormatException e) {

				}
			}
			return 0;
		}
	}
	/**
	 * Loads a value and treats it as a signed long integer
	 * @param key Key name of the value
	 * @return Long value of the key, or 0 if it does not exist or is not a number
	 */
	public long getLong(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			String value = getOrDefault(key.replaceAll("=", ""));
			if(value != null) {
				try {
					return Long.parseLong(value);
				}catch(NumberFormatException e) {

				}
			}
			return 0L;
		}
	}
	/**
	 * Loads a value and treats it as a floating point number
	 * @param key Key name of the value
	 * @return Float value of the key, or 0.0f if it does not exist or is not a number
	 */
	public float getFloat(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			String value = getOrDefault(key.replaceAll("=", ""));
			if(value != null) {
				try {
					return Float.parseFloat(value);
				}catch(NumberFormatException e) {

				}
			}
			return 0.0f;
		}
	}
	/**
	 * Loads a value and treats it as a double value
	 * @param key Key name of the value
	 * @return Double value of the key, or 0.0d if it does not exist or is not a number
	 */
	public double getDouble(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			String value = getOrDefault(key.replaceAll("=", ""));
			if(value != null) {
				try {
					return Double.parseDouble(value);
				}catch(NumberFormatException e) {

				}
			}
			return 0.0d;
		}
	}
	/**
	 * Loads all the key names from memory to an array.
	 * @return Array of key names (Strings)
	 */
	public String[] getKeys() {
		//Create an array and combine sets
		Map<String, String> merge = new HashMap<>();
		merge.putAll(dataDefault);
		merge.putAll(data);
		String[] keys = new String[merge.entrySet().size()];
		int count = 0;
		for(Map.Entry<String, String> entry: merge.entrySet()) {
			keys[count] = entry.getKey();
			count++;
		}
		return keys;
	}
	/**
	 * Checks if a key is set
	 * @param key Key name of the value
	 * @return true if value is set, or false if it does not exist
	 */
	public boolean isSet(String key) {
		if(key == null) {
			throw new IllegalArgumentException("key cannot be null");
		}else {
			Map<String, String> merge = new HashMap<>();
			merge.putAll(dataDefault);
			merge.putAll(data);
			return merge.get(key.replaceAll("=", "")) != null;
		}
	}
}
