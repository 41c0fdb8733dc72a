package nl.evnofen.exchanger.task;

/**
 * A unit of work that can be started on its own or by a controlling task.
 */
public interface ExchangeTask
{
	String getTaskDescription();

	void execute();
}
