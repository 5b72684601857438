package melvoza;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a settings file of plain key=value lines in UTF-8. The key ends at the first '=' and the
 * value is the rest of the line, exactly as written. A missing file reads as one without keys.
 */
public class IniFileReader {

	private Map<String, String> values = new HashMap<String, String>();

	public IniFileReader(String fileName) {
		File file = new File(fileName);
		if(!file.exists()){
			return;
		}
		try {
			for(String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)){
				int sep = line.indexOf('=');
				if(sep > 0){
					values.put(line.substring(0, sep), line.substring(sep + 1));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the key, or the whole file, is absent.
	 */
	public String getValue(String key) {
		return values.get(key);
	}

	public void close() {
	}
}
