/*
 * Converts a fixed-column text listing into a tab-separated text file and an XML file. main reads
 * the whole input and walks its lines. It groups consecutive lines that share the same
 * six-character number into one record and hands each finished record to appendRecord, which
 * writes it to both builders. The record in progress is held in lastLine and content, so a record
 * is written only when a different number appears or after the loop ends.
 */
package melvoza.parse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class F80Parser {

	public static void main(String[] args) {

		try (InputStream is = new FileInputStream("src/main/resources/GZDMF84M.TXT")) {
			byte[] byteArray = IOUtils.toByteArray(is);
			String input = new String(byteArray);

			StringBuilder textbuild = new StringBuilder();
			StringBuilder xmlbuild = new StringBuilder();

			xmlbuild.append("<zerlegungUnstrukturiert><block>");

			// Each of \r and \n is its own delimiter and empty tokens are dropped, so blank lines
			// never reach the loop.
			StringTokenizer tok = new StringTokenizer(input, "\r\n");
			String lastLine = "";
			String content = "";
			int counter = 0;
			while (tok.hasMoreElements()) {
				System.out.println(counter);
				String line = tok.nextToken();
				if (line.length() >= 24) {
					String head = line.substring(0, 24);
					// Only lines whose columns 8 to 10 are blank count as records. Other lines are
					// skipped without closing the current record, so a record's lines may have
					// such lines between them.
					if (head.substring(8, 11).equals("   ")) {
						String lineNumber = head.substring(11, 17);
						String lineContent = line.substring(24);
						// A repeated number continues the record. For example, two lines numbered
						// 000120 with texts A and B become "A###br###B".
						if (lineNumber.equals(lastLine)) {
							content += "###br###" + lineContent;
						} else {
							if (!lastLine.isEmpty()) {
								appendRecord(textbuild, xmlbuild, lastLine, content);
							}
							content = lineContent;
						}
						lastLine = lineNumber;
					}
				}
				counter++;
			}
			
			// Flushes the last record, which no number change inside the loop would write. Input
			// with no record lines yields only the XML wrapper and an empty text file.
			if (!lastLine.isEmpty()) {
				appendRecord(textbuild, xmlbuild, lastLine, content);
			}
			xmlbuild.append("</block>\r\n</zerlegungUnstrukturiert>");

			FileUtils.writeStringToFile(new File("f80-raw.txt"), textbuild.toString(), "utf-8");
			FileUtils.writeStringToFile(new File("f80-raw.xml"), xmlbuild.toString(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one record, its number with its joined text, to both outputs.
	 */
	private static void appendRecord(StringBuilder textbuild, StringBuilder xmlbuild, String number, String content) {
		textbuild.append(number + "\t" + content + "\r\n");
		int varCount = 0;
		// Counts every '$' in the joined text. Halving with integer division turns 4 dollars into
		// 2 datenpunkte entries and 3 into 1.
		int pos = content.indexOf("$");
		while (pos >= 0) {
			varCount++;
			pos = content.indexOf("$", pos + 1);
		}
		// '&' is escaped first so the '&' inside the later &lt; and &gt; entities is not escaped
		// again.
		xmlbuild.append("<zeile>" 
				+ "<nummer>" + number + "</nummer>" 
				+ "<textinhalt>" + content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</textinhalt>\r\n");
		varCount /= 2;
		for(int i = 0 ; i < varCount ; i++) {
			xmlbuild.append(
				"<datenpunkte>" +
			   	"<bezeichnung>" + "id_" + i + "</bezeichnung>" +
			   	"<wert>" + "wert_" + i + "</wert>" +
				"</datenpunkte>\r\n"
			);
		}
		xmlbuild.append("</zeile>\r\n");
	}
}
