// Stands in for the Bukkit API: a configuration read and written as YAML (see FileConfiguration).
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
