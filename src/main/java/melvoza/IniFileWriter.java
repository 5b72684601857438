package melvoza;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects settings and writes them, on write(), as plain key=value lines in UTF-8, replacing the
 * file. IniFileReader reads them back.
 */
public class IniFileWriter {

	private String fileName;
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public IniFileWriter(String fileName) {
		this.fileName = fileName;
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public void write() {
		StringBuilder out = new StringBuilder();
		for(Map.Entry<String, String> entry : values.entrySet()){
			out.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		try {
			Files.writeString(Path.of(fileName), out, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
	}
}
