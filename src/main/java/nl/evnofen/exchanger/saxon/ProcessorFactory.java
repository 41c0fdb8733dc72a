package nl.evnofen.exchanger.saxon;

import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.OccurrenceIndicator;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SequenceType;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmValue;

public class ProcessorFactory {
	
	private static Processor PROCESSOR;
	
	private ProcessorFactory() {		
	}
	
	/**
	 * One Processor is shared by all callers. It is created on first use, with licensed features
	 * requested. Stylesheets can call XsltUtils.getLastDateOfPeriod in the namespace
	 * "java:nl.evnofen.exchanger.saxon.XsltUtils".
	 */
	public static Processor getInstance() {
		if(PROCESSOR == null) {
			PROCESSOR = new Processor(true);
			PROCESSOR.registerExtensionFunction(new ExtensionFunction() {
				public QName getName() {
					return new QName("java:nl.evnofen.exchanger.saxon.XsltUtils", "getLastDateOfPeriod");
				}

				public SequenceType[] getArgumentTypes() {
					return new SequenceType[] { SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE) };
				}

				public XdmValue call(XdmValue[] arguments) {
					return new XdmAtomicValue(XsltUtils.getLastDateOfPeriod(arguments[0].itemAt(0).getStringValue()));
				}
			});
		}
		return PROCESSOR;
	}

}
