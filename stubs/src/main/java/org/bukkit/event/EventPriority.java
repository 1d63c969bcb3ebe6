// Stands in for the Bukkit API: the order of a listener's event method among the others.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW, HIGH and HIGHEST.
     */
    NORMAL, MONITOR
}
