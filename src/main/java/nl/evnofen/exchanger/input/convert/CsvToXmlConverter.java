/*
 * Streams each row parsed by opencsv straight into a Saxon tree builder, without an intermediate
 * XML string. The delimiter given at construction is used for every file this instance converts.
 */
package nl.evnofen.exchanger.input.convert;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.xml.stream.XMLStreamException;

import net.sf.saxon.s9api.BuildingStreamWriter;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.io.DocumentReaderInputStream;
import nl.evnofen.exchanger.saxon.ProcessorFactory;

/**
 * create XML document from CSV file: {@code <csv><record><field>…</field>…</record>…</csv>}, in
 * file order, the header row included.
 */
public class CsvToXmlConverter {

	private char delimiter;

	public CsvToXmlConverter(char delimiter) {
		this.delimiter = delimiter;
	}

	public XdmNode convert(String csvFilePath, Charset encoding) {
		// Closing the CSVReader closes the reader and the file stream under it, also when a row
		// fails.
		try (CSVReader reader = new CSVReader(new InputStreamReader(DocumentReaderInputStream.open(csvFilePath), encoding), delimiter)) {
			BuildingStreamWriter writer = ProcessorFactory.getInstance().newDocumentBuilder().newBuildingStreamWriter();
			writer.writeStartDocument();
			writer.writeStartElement("csv");
			// Each String[] is one row split by the delimiter; "number;name" gives two field
			// elements, and an empty file gives only an empty csv element.
			for (String[] record : reader) {
				writer.writeStartElement("record");
				for (String field : record) {
					writer.writeStartElement("field");
					// writeCharacters escapes markup such as & and <, so field text cannot break
					// the tree.
					writer.writeCharacters(field);
					writer.writeEndElement();
				}
				writer.writeEndElement();
			}
			writer.writeEndElement();
			writer.writeEndDocument();
			// The result is the document node, whose only child is csv; it is read only after
			// writeEndDocument.
			return writer.getDocumentNode();
		} catch (IOException | XMLStreamException | SaxonApiException e) {
			// I/O, parse and build errors become unchecked, so callers never get a partial
			// document.
			throw new RuntimeException(e);
		}
	}

}
