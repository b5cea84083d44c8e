package rux.bom.val;

/**
 * A point of a validation stage (timing or numeric), driven by ValidationGui through these calls.
 */
public abstract class ValidationPointGUI
{
	/*
	 * Starts capturing this point
	 */
	public abstract void start();

	/*
	 * Hint shown while this point is captured
	 */
	public abstract String getHint();

	/*
	 * Captured value as "qtnRef=>value", or null when there is none
	 */
	public abstract String capture();

	/*
	 * Shows the label of this point
	 */
	public abstract void activateLabel();

	/*
	 * Hides the label of this point
	 */
	public abstract void hideLabel();

	/*
	 * Clears the captured value
	 */
	public abstract void reset();

	/*
	 * Hides the capturing widget of this point
	 */
	public abstract void hidePoint();
}
