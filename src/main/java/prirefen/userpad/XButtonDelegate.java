package prirefen.userpad;

/**
 * Receives what every XButton does: the messages it sends, the pop-over clicks it asks about, and
 * the click sound. One delegate serves all buttons through XButton.delegate.
 */
public interface XButtonDelegate {
	void sendMessage(XButton sender);

	/** Returns 0 to let the sender's pop-over open, anything else to keep it in. */
	int popOverClick(XButton sender);

	void playSound();
}
