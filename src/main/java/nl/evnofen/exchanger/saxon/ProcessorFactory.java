package nl.evnofen.exchanger.saxon;

import net.sf.saxon.s9api.Processor;

public class ProcessorFactory {
	
	private static Processor PROCESSOR;
	
	private ProcessorFactory() {		
	}
	
	/**
	 * One Processor is shared by all callers. It is created on first use, with licensed features
	 * requested.
	 */
	public static Processor getInstance() {
		if(PROCESSOR == null) {
			PROCESSOR = new Processor(true);
		}
		return PROCESSOR;
	}

}
