// Stands in for the Bukkit API: the state of a sign block, its 4 lines.
package org.bukkit.block;

public class Sign {
    private final String[] lines;

    public Sign(String[] lines) {
        this.lines = lines;
    }

    public String[] getLines() {
        return lines;
    }
}
