/*
 * Callback that receives a question, the resource ids of its two answers, and a Runnable for each
 * answer.
 */
package info.zenromex.theotown.theotownmod.map.components;

public interface QuestionListener {
	void ask(int questionResourceId, int yesResourceId, int noResourceId, Runnable yesComputation, Runnable noComputation);
}
