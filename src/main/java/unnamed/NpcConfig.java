package unnamed;

import java.util.Hashtable;

/**
 * An NPC's settings from config_npc_<id>.str, one "key=value" entry a line. A missing key reads
 * as "".
 */
public final class NpcConfig {


	private final Hashtable values = new Hashtable();


	public NpcConfig(String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			// eq > 0 skips lines without '=' and lines starting with it, so no empty key is
			// stored. A repeated key keeps its last value.
			if (eq > 0)
				values.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
		}
	}

	public final String get(String key) {
		String value = (String)values.get(key);
		return value == null ? "" : value;
	}

}
