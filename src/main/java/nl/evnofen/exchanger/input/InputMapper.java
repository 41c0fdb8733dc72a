/*
 * Turns an input file into a validated intermediate data model. The constructor reads the input
 * settings once and picks one format: CSV, JSON or plain XML. map then converts or reads the file
 * into XML, applies the mapping stylesheet, and validates the result against the schema. Each
 * stage is wrapped in process-log start and complete messages. Between stages, the raw XML and the
 * data model are written out through the DataLogger.
 */
package nl.evnofen.exchanger.input;

import java.nio.charset.Charset;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.input.convert.CsvToXmlConverter;
import nl.evnofen.exchanger.input.convert.JsonToXmlConverter;
import nl.evnofen.exchanger.io.DocumentReader;
import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.logging.DataLogger;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;

import org.apache.commons.configuration2.Configuration;

public class InputMapper {

    private static final ProcessLogger PROCESS_LOGGER = ProcessLogManager.getLogger(InputMapper.class);

    private DataLogger dataLogger = DataLogger.getInstance();

    private DocumentReader reader = new DocumentReader();

    private DocumentStyler styler = new DocumentStyler();
    /**
     * Built once in the constructor from input.schema and reused for every map call.
     */
    private DocumentValidator validator;

    /**
     * Only the converter for the configured format is created and the other stays null. map checks
     * the same flags, so a null converter is never called.
     */
    private CsvToXmlConverter csvConverter;
    private JsonToXmlConverter jsonConverter;

    private String mappingPath;

    private Charset encoding;

    private boolean csv;
    private boolean json;

	/**
	 * new mapper for input files with given configuration.
	 *
	 * @param configuration configuration
	 */
	public InputMapper(Configuration configuration) {
        mappingPath = configuration.getString("input.mapping");

        // Charset.forName throws when the name is unknown. This charset is passed to the CSV
        // converter and the XML reader but not to the JSON converter.
        encoding = Charset.forName(configuration.getString("input.encoding"));

        csv = configuration.getBoolean("input.csv", false);
        json = configuration.getBoolean("input.json", false);

        // Both flags set is rejected here; with neither set, the input is read as XML.
        if (csv && json) {
            throw new RuntimeException("Invalid configuration, input type can't be CSV and JSON at the same time");
        }

        if (csv) {
            // The delimiter falls back to a comma when input.csv.delimiter is absent.
            char delimiter = configuration.get(Character.class, "input.csv.delimiter", ',');

            csvConverter = new CsvToXmlConverter(delimiter);
        } else if (json) {
            jsonConverter = new JsonToXmlConverter();
        }

        String schemaPath = configuration.getString("input.schema");
        validator = new DocumentValidator(schemaPath);
    }

	/**
	 * Map input document to data model.
	 *
	 * @param inputPath input document to map
	 *
	 * @return mapped data model
	 */
	public XdmNode map(String inputPath) {
        XdmNode input;
        if (csv) {
            input = convertCsvFileToXml(inputPath);
        } else if (json) {
            input = convertJsonFileToXml(inputPath);
        } else {
            input = readXmlFile(inputPath);
        }
        // Written before the transformation, so the converted input is on record even if mapping
        // or validation fails afterwards.
        dataLogger.write(input, "input-xml.xml");

        XdmNode dataModel = transformToIntermediateDataModel(input);
        dataLogger.write(dataModel, "data-model.xml");

        // The model has already been written to data-model.xml above, whatever the validator does
        // with it.
        validateIntermediateDataModel(dataModel);

        return dataModel;
    }

    private XdmNode convertCsvFileToXml(String inputPath) {
        String message = "converting input CSV file to XML";
        PROCESS_LOGGER.start(message);

        XdmNode input = csvConverter.convert(inputPath, encoding);

        PROCESS_LOGGER.complete(message);

        return input;
    }

    private XdmNode convertJsonFileToXml(String inputPath) {
        String message = "converting input JSON file to XML";
        PROCESS_LOGGER.start(message);

        XdmNode input = jsonConverter.convert(inputPath);

        PROCESS_LOGGER.complete(message);

        return input;
    }

    private XdmNode readXmlFile(String inputPath) {
        String message = "reading input XML file";
        PROCESS_LOGGER.start(message);

        XdmNode input = reader.read(inputPath, encoding);

        PROCESS_LOGGER.complete(message);

        return input;
    }

    private XdmNode transformToIntermediateDataModel(XdmNode input) {
        String message = "converting input to intermediate data model";
        PROCESS_LOGGER.start(message);

        XdmNode dataModel = styler.transform(input, mappingPath);

        PROCESS_LOGGER.complete(message);

        return dataModel;
    }

    private void validateIntermediateDataModel(XdmNode dataModel) {
        String message = "validating intermediate data model";
        PROCESS_LOGGER.start(message);

        validator.validate(dataModel);

        PROCESS_LOGGER.complete(message);
    }

}
